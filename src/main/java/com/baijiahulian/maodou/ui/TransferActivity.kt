/*
 * Starts a mini-program share built from an optional InviteInfo extra, then closes when the user
 * returns. The first onResume sets hasJump and shares. Any later onResume sees hasJump and
 * finishes.
 */
package com.baijiahulian.maodou.ui

import android.os.Bundle
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common_share.helper.ShareHelper
import com.baijiahulian.maodou.learntools.model.InviteInfo

class TransferActivity : BaseActivity() {
    private var hasJump = false
    /**
     * This default is used when the "invite_info" extra is absent, so the share still runs with
     * its default fields.
     */
    private var inviteInfo = InviteInfo()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()

    }
    private fun initData() {
        val data = intent?.extras?.getSerializable("invite_info")
        if (data != null) {
            // The cast assumes the extra is an InviteInfo; any other Serializable throws
            // ClassCastException.
            inviteInfo = data as InviteInfo
        }
    }
    override fun onResume() {
        super.onResume()
        // Back from the share: close instead of sharing again
        if (hasJump) {
            finish()
            return
        }
        // The flag is set before sharing, so coming back from the share takes the finish branch.
        hasJump = true
        // Builds the query string. For example, userId 42 with a null avatar gives
        // "...&inviteUid=42&avatarUrl=&...".
        var path = "pages/help/help?source=app"
                    .plus("&inviteUid=${AuthManager.instance.userId}")
                    .plus("&avatarUrl=${ AuthManager.instance.userInfo?.avatar ?: "" }")
                    .plus("&sharePicBookName=${inviteInfo.shareShowInfo.picBookName}")
                    .plus("&sharePicBookEnName=${ inviteInfo.shareShowInfo.picBookEnName }")
                    .plus("&shareCover=${inviteInfo.shareShowInfo.cover}")
                    .plus("&sharePicBookId=${inviteInfo.shareShowInfo.picBookId}")
        // The second argument is passed as an empty string; the title and image come from
        // shareContent.
        ShareHelper.shareMiniProgram(inviteInfo.shareShowInfo.shareContent.title, "", inviteInfo.shareShowInfo.shareContent.imageUrl,path )
    }

    override fun getLayout(): Int {
        return R.layout.activity_transfer
    }


}
