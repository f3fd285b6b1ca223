/*
 * Hosts the works screen and its edit mode: a WorksFragment is added into the container, while
 * this activity switches the toolbar between edit and normal states and tells EditViewModel
 * through setEditMode. The selected-works LiveData from EditViewModel is copied into workList, and
 * workList decides whether the delete button is active. Confirming the routed delete dialog sends
 * the selected ids to CourseViewModel.deleteWork. On success the screen leaves edit mode and
 * reports it with setDeleteSuccess. Background music plays while the activity is resumed and stops
 * on pause, when the media player is also released.
 */
package com.baijiahulian.maodou.works

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.VolcReportConstants as EventReporter
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.BtnOnClickListener
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToastOnTop
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.course.viewmodel.CourseViewModel
import com.baijiahulian.maodou.data.vo.WorksDetails
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_works.*

class WorksActivity : BaseMvvmActivity<CourseViewModel>() {
    // Activity-scoped and created by the default factory. mViewModel, by contrast, comes from the
    // factory that getViewModelFactory returns.
    private val editViewModel: EditViewModel by viewModels()

    // Latest selection, replaced on every emission of the selected-works LiveData. Its ids form
    // the delete request.
    private var workList = mutableListOf<WorksDetails>()

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    override fun getLayout(): Int {
        return R.layout.activity_works
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initListener()
        createFragment()
        // This enables the delete button when works are selected and disables it when none are. It
        // is also disabled when edit mode starts with an empty selection, or when a delete is confirmed.
        editViewModel.getSelectedWorks().observe(this, Observer {
            workList = it
            if (workList.isNotEmpty()) {
                workEditDeleteBtn.isEnabled = true
                workEditDeleteBtn.setBackgroundResource(R.drawable.work_delete)
            } else {
                workEditDeleteBtn.isEnabled = false
                workEditDeleteBtn.setBackgroundResource(R.drawable.work_delete_gray)
            }
            XLog.debug("BaseActivity", "workList $workList")
        })
        EventReporter.report("poetry_enrer_my_composition_page")
    }

    private fun initListener() {
        commonBack.setOnClickListenerWithEffect {
            onBackPressed()
        }

        workEditBtn.setOnClickListenerWithEffect {
            workEditBtn.visibility = View.GONE
            workEditCancelBtn.visibility = View.VISIBLE
            workEditDeleteBtn.visibility = View.VISIBLE
            // The observer runs only when the selection emits, so the button state has to be set
            // here when edit mode opens with nothing selected.
            if (workList.isEmpty()) {
                workEditDeleteBtn.isEnabled = false
                workEditDeleteBtn.setBackgroundResource(R.drawable.work_delete_gray)
            }
            editViewModel.setEditMode(true)
        }

        workEditCancelBtn.setOnClickListenerWithEffect {
            workEditBtn.visibility = View.VISIBLE
            workEditCancelBtn.visibility = View.GONE
            workEditDeleteBtn.visibility = View.GONE
            editViewModel.setEditMode(false)
            // The list is emptied locally, so a later delete tap can't send ids picked before the
            // cancel.
            workList.clear()
        }

        workEditDeleteBtn.setOnClickListenerWithEffect {
            showDeleteDialog()
        }
    }

    private fun showDeleteDialog() {
        // The dialog is built by ARouter from its route path and cast to
        // CommonStyleDialogFragment; the "delete_work" string picks its style. The left button
        // confirms the deletion and the right one only dismisses.
        val b = ARouter.getInstance()
            .build("/commonui/CommonStyleDialogFragment")
            .withString("style", "delete_work")
            .navigation(this) as CommonStyleDialogFragment

        b.btnOnClickListener = object : BtnOnClickListener {
            override fun onLeftClick(view: View?) {
                super.onLeftClick(view)
                //删除
                workEditDeleteBtn.isEnabled = false
                workEditDeleteBtn.setBackgroundResource(R.drawable.work_delete_gray)
                // The ids are joined with commas, so selected works with ids 3 and 7 give "3,7".
                // The work runs on the io thread with callbacks on the main thread, and the
                // subscription is added to compositeDisposable.
                mViewModel.deleteWork(workList.joinToString(",") { it.id.toString() })
                    .ioToMain().subscribe(Consumer {
                        showToastOnTop(getString(R.string.work_delete_success))
                        workEditBtn.visibility = View.VISIBLE
                        workEditCancelBtn.visibility = View.GONE
                        workEditDeleteBtn.visibility = View.GONE
                        editViewModel.setDeleteSuccess(true)
                    }, Consumer {
                        XLog.debug("BaseActivity", "DELETE WORK ERROR : ${it.stackTraceToString()}")
                        showToastOnTop(getString(R.string.work_delete_failed))
                        // After a failure the button comes back only if works are still selected,
                        // so an emptied selection stays disabled.
                        if (workList.isNotEmpty()) {
                            workEditDeleteBtn.isEnabled = true
                            workEditDeleteBtn.setBackgroundResource(R.drawable.work_delete)
                        }
                    }, Action {
                        //no-op
                    })
                    .addTo(compositeDisposable)
                // The dialog closes at once, without waiting for the request; the result is shown
                // by toast.
                b.dismiss()
            }

            override fun onRightClick(view: View?) {
                super.onRightClick(view)
                b.dismiss()
            }
        }
        b.show(supportFragmentManager, "CommonStyleDialogFragment")
    }

    /**
     * 页面重新进入时，音乐继续播放
     */
    override fun onResume() {
        super.onResume()

        playBgMusic(true)
    }

    /**
     * 页面退出时，停止当前播放的音乐
     */
    override fun onPause() {
        super.onPause()

        playBgMusic(false)
        // The player is released after the music stops, so nothing keeps playing while the screen
        // is hidden.
        MediaUtil.releasePlayer()
    }

    private fun createFragment() {
        supportFragmentManager.beginTransaction()
            .add(R.id.container, WorksFragment.newInstance(), "WorksFragment")
            .commit()
    }


    // Shows or hides the loading overlay. Showing it loads the Lottie animation from the "images"
    // assets folder and "lottie_loading.json" before playing it, and hiding it cancels the
    // animation.
    fun showLoadingView(isShow: Boolean) {
        if (isShow) {
            loadingCl.visibility = View.VISIBLE
            loadingAv.setImageAssetsFolder("images")
            loadingAv.setAnimation("lottie_loading.json")
            loadingAv.playAnimOnViewWithoutSystemScaleValue(loadingAv)
        } else {
            loadingCl.visibility = View.GONE
            loadingAv.cancelAnimation()
        }

    }
}
