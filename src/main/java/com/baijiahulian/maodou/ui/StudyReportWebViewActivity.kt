package com.baijiahulian.maodou.ui

import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.baijiahulian.maodou.ui.manager.CourseManager
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.baijiahulian.maodou.viewmodel.PayViewModel
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_common_webview.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The study report as a web page (/ui/StudyReportWebViewActivity), in the app's web container. The
 * report screen opens it with the session name, where the child came from, the activity, the
 * course progress, whether it is the experience course and the first course finished: it asks the
 * server for the report of the current course and shows the report page of the web host with
 * them. A page handed in whole ("report_url", the stage reports the server routes to) is shown as
 * it is. Back on the first page asks, once a day, whether to leave.
 */
open class StudyReportWebViewActivity : PayWebViewActivity<PayViewModel>() {

    companion object {
        const val KEY_REPORT_URL = "report_url"
        private const val TAG = "StudyReportWebViewActivity"
    }

    private val reportViewModel: CourseDataViewModel by lazy {
        ViewModelProvider(this, ViewModelFactoryHolder.getFactory()).get(CourseDataViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // a whole page is loaded as the web container loads its own url
        intent.getStringExtra(KEY_REPORT_URL)?.let { intent.putExtra("url", it) }
        super.onCreate(savedInstanceState)
        if (intent.getStringExtra(KEY_REPORT_URL).isNullOrEmpty()) {
            loadReport()
        }
    }

    private fun loadReport() {
        mStatusLayoutManager?.showLoading()
        reportViewModel.getStudyReportId(CourseManager.instance.courseId).ioToMain().subscribe({
            mStatusLayoutManager?.showContent()
            webView.loadUrl(reportUrl(it.reportId))
        }, {
            XLog.d(TAG, "getStudyReportId error $it")
            mStatusLayoutManager?.showNetworkError()
        }).addTo(compositeDisposable)
    }

    override fun onNetworkRetry() {
        loadReport()
    }

    private fun reportUrl(reportId: Int): String =
        Uri.parse("${webHost()}/${Constants.Html_study_report}").buildUpon()
            .appendQueryParameter("reportId", reportId.toString())
            .appendQueryParameter("courseId", CourseManager.instance.courseId.toString())
            .appendQueryParameter("uid", AuthManager.instance.userId)
            .appendQueryParameter("sessionName", intent.getStringExtra("course_session_name") ?: "")
            .appendQueryParameter("from", intent.getStringExtra("from") ?: "")
            .appendQueryParameter("activityId", intent.getIntExtra("activity_id", 0).toString())
            .appendQueryParameter("progress", intent.getIntExtra("course_progress", 100).toString())
            .appendQueryParameter("isExp", if (intent.getBooleanExtra("course_is_exp", false)) "1" else "0")
            .appendQueryParameter("firstCourseId", intent.getIntExtra("course_first_id", 0).toString())
            .build().toString()

    /** The web host of the API host's environment; the setting maodou.webUrl points it elsewhere. */
    private fun webHost(): String = System.getProperty("maodou.webUrl") ?: when (BackendEnv.instance.apiUrl) {
        BackendEnv.POEM_TEST, BackendEnv.POEM_DEVELOP -> BackendEnv.TEST
        BackendEnv.POEM_BETA -> BackendEnv.BETA
        else -> BackendEnv.ONLINE
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            super.onBackPressed()
            return
        }
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        if (ConfigManager.instance.getStudyReportStainTime() == today) {
            finish()
            return
        }
        ConfigManager.instance.setStudyReportStainTime(today)
        retainDialog().show(supportFragmentManager, "StudyReportRetainDialog")
    }

    /** The server's retain popup when it sends one, else the plain question. */
    private fun retainDialog(): BaseDialogFragment<*> {
        val popup = ConfigManager.instance.getPopWindowMap()["studyReportRetain"]
            ?: return ARouter.getInstance().build("/dialog/StageStudyReportRetainDialog")
                .navigation(this) as BaseDialogFragment<*>
        return ARouter.getInstance().build("/dialog/StudyReportCommonRetainDialog")
            .withSerializable("can_buy_bean", CommonRouteDialogBean.CONVERTER.convert(popup))
            .navigation(this) as BaseDialogFragment<*>
    }
}
