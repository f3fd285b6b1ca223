package com.baijiahulian.maodou.learntools.ui

import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.PictureModel
import com.baijiahulian.maodou.learntools.event.ReadFinishEvent
import com.baijiahulian.maodou.learntools.model.InviteInfo
import com.baijiahulian.maodou.learntools.viewmodel.PictureReadAndReciteViewModel
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * Reads a picture book's pages, the H5 book LearnMainActivity downloaded to
 * picture/<id>/picture_book_web: the whole book, or with isTrialRead its first pages only (the
 * page gets trial=1). The page tells the app through the "maodou" bridge when the reading reached
 * its end: a whole reading tells the home the book was read (ReadFinishEvent) and closes; the end
 * of a trial offers the member invite (invite_info).
 */
class PictureReadActivity : BaseMvvmActivity<PictureReadAndReciteViewModel>() {

    private var pictureModel = PictureModel()
    private var inviteInfo = InviteInfo()
    private var isTrialRead = true

    override fun getLayout(): Int = R.layout.activity_picture_read

    override fun getViewModelFactory() = ViewModelFactoryHolder.getFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (intent.getSerializableExtra("pictureModel") as? PictureModel)?.let { pictureModel = it }
        (intent.getSerializableExtra("invite_info") as? InviteInfo)?.let { inviteInfo = it }
        isTrialRead = intent.getBooleanExtra("isTrialRead", true)
        findViewById<ImageView>(R.id.commonBack).setOnClickListenerWithEffect { finish() }
        val webView = findViewById<WebView>(R.id.readWebView)
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(ReadBridge(), "maodou")
        val page = bookPage()
        XLog.debug(TAG, "read ${pictureModel.id} trial=$isTrialRead page=$page")
        if (page != null) {
            webView.loadUrl("file://${page.absolutePath}?trial=${if (isTrialRead) 1 else 0}")
        }
    }

    /** The book's index.html: the download unpacks it under one folder of the book's pages. */
    fun bookPage(): File? {
        val dir = File(filesDir, "picture${File.separator}${pictureModel.id}${File.separator}picture_book_web")
        return dir.walkTopDown().firstOrNull { it.name == "index.html" }
    }

    /** The end of the pages: a whole reading is done; a trial offers the member invite. */
    fun onReadEnd() {
        if (isTrialRead) {
            val dialog = ARouter.getInstance().build("/dialog/VipInviteDoingFragment")
                .withSerializable("invite_info", inviteInfo)
                .navigation(this) as? BaseDialogFragment<*>
            dialog?.show(supportFragmentManager, "VipInviteDoingFragment")
        } else {
            EventBus.getDefault().post(ReadFinishEvent(pictureModel.id))
            finish()
        }
    }

    inner class ReadBridge {
        @JavascriptInterface
        fun readEnd() {
            runOnUiThread { onReadEnd() }
        }
    }

    companion object {
        const val TAG = "PictureReadActivity"
    }
}
