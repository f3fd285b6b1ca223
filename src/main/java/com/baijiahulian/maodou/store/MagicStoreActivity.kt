/*
 * Shows how many magic stones the child holds. onCreate makes the back button finish the screen,
 * then asks the view model for the count. When the count arrives it is written into the stones
 * text; on error a failure text is shown instead. The subscription is added to the activity's
 * compositeDisposable, so its lifetime follows that container.
 */
package com.baijiahulian.maodou.store

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.rnlib.viewmodel.DownLoadModelV3
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.widget.FontTextView
import io.reactivex.rxkotlin.addTo

/**
 * 魔法商店 (/store/MagicStoreActivity), from the home's magic-store entry: the magic stones the
 * child holds now, as the server counts them (getCurStoneVal).
 */
class MagicStoreActivity : BaseMvvmActivity<DownLoadModelV3>() {

    override fun getViewModelFactory(): ViewModelProvider.Factory? = ViewModelFactoryHolder.getFactory()

    override fun getLayout(): Int = R.layout.activity_magic_store

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.magicStoreBack).setOnClickListenerWithEffect { finish() }
        val stones = findViewById<FontTextView>(R.id.magicStoreStones)
        // The request runs on every onCreate, so a recreated activity asks the server again.
        mViewModel.getMemoryStoneVal()
            .ioToMain()
            .subscribe({
                // The count fills the format argument of the magic_store_stones string.
                stones.text = getString(R.string.magic_store_stones, it.stoneVal)
            }, {
                XLog.e("MagicStoreActivity", "getMemoryStoneVal error = [$it]")
                stones.setText(R.string.magic_store_failed)
            }).addTo(compositeDisposable)
    }
}
