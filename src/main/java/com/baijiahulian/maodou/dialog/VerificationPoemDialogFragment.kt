/*
 * A full-screen dialog that asks for a parent check and then runs a follow-up action chosen by the
 * sourceCome argument. The style argument picks one of two checks: a nine-button keypad where
 * three shown numerals must be tapped in order, or a circular control that passes once its
 * progress reaches 96. onViewCreated reads the arguments, wires the close buttons and the check,
 * then reports the opening and plays a clip. A passed check goes to doActionWhenVerifySuccess,
 * which routes, reports, posts EventBus events or calls the listener, and then dismisses. The
 * answerNum and questionNum lists are shared by generateQuestions, checkResult and reset, while
 * onResume, checkAndInstall and installApp form an install path driven by hasGivePermission and
 * the public file field.
 */
package com.baijiahulian.maodou.dialog

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.content.DialogInterface
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.utils.AppInstallUtils
import com.ixtavan.ei.common.utils.FileUriUtil
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.ei.utils.MarketUtils
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.home.HomeActivity
import com.baijiahulian.maodou.home2.RNDemotionManager
import com.baijiahulian.maodou.rnlib.module.LoveReadDownLoadEvent
import com.baijiahulian.maodou.rnlib.module.ParentCenterDelegate
import com.baijiahulian.maodou.utils.AnimUtil
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.TransferAnimListener
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.ProfileViewModel
import com.baijiahulian.maodou.widget.FontTextView
import com.blankj.utilcode.util.AppUtils
import com.growingio.android.sdk.collection.GrowingIO
import com.meituan.android.walle.WalleChannelReader
import com.zyw.horrarndoo.cirqueControlView.CirqueProgressControlViewNew
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.Random

class VerificationPoemDialogFragment : BaseDialogFragment<ProfileViewModel>() {
    companion object {
        const val TAG = "VerificationPoemDialogFragment"
    }

    /**
     * Hands the base dialog the shared factory from ViewModelFactoryHolder for this fragment's
     * ProfileViewModel.
     */
    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactoryHolder.getFactory()
    }

    /**
     * Assigned with non-null asserts in initListener, so the layout must contain these views and
     * they cannot be read before onViewCreated.
     */
    private lateinit var downloadProgressLayout: ViewGroup
    private lateinit var downloadProgressBar: ProgressBar
    private lateinit var downloadProgressTv: TextView
    /**
     * Only sourceCome 2 and 3 use it, and they throw a RuntimeException on success if it is still
     * null.
     */
    var verificationRightListener: VerificationRightListener? = null
    /**
     * Chooses the report and clip on open (1, 4, anything else), the report on close (1 only) and
     * the branch taken in doActionWhenVerifySuccess.
     */
    private var sourceCome = 0
    /**
     * 0 sets up the keypad and 1 the circular control; any other value runs neither setup.
     */
    private var style = 0
    /**
     * The package file that installApp opens; when it is null, installApp only dismisses.
     */
    var file: File? = null
    /**
     * Set to true just before the unknown-sources settings screen opens, so that the next onResume
     * retries the install once and then clears it.
     */
    private var hasGivePermission: Boolean = false
    /**
     * goRoute and params are used only by sourceCome 5: an empty route skips navigation, and each
     * map entry becomes a string extra.
     */
    private var goRoute: String = ""
    private var params: HashMap<String, String> = hashMapOf()


    /**
     * Keypad buttons; each one's text must parse as an Int, because its click handler calls toInt
     * on it.
     */
    private val viewIdList = arrayListOf(
        R.id.btn1, R.id.btn2, R.id.btn3,
        R.id.btn4, R.id.btn5, R.id.btn6,
        R.id.btn7, R.id.btn8, R.id.btn9,
    )
    /**
     * Keys cover exactly the 1..9 range that generateQuestions draws from, so every lookup for the
     * question text finds a numeral.
     */
    private val numMap = linkedMapOf(
        1 to "壹",
        2 to "贰",
        3 to "叁",
        4 to "肆",
        5 to "伍",
        6 to "陆",
        7 to "柒",
        8 to "捌",
        9 to "玖"
    )
    /**
     * For sourceCome 1 this is the download URL, for 6 a web URL that must start with http, and
     * for 7 the URL handed to rnDownloadIdiom.
     */
    private var subject_url = ""
    /**
     * Reported as product_page for sourceCome 4 and passed to the pay web page as an extra.
     */
    private var giftName = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_verification_poem_dialog, container, false)

    }

    override fun needFullScreen(): Boolean = true
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A transparent window background lets only the layout's own drawables show around the
        // full-screen content.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        sourceCome = arguments?.getInt("sourceCome") ?: 0
        style = arguments?.getInt("style") ?: 0
        goRoute = arguments?.getString("goRoute") ?: ""
        // A missing goParams argument falls back to an empty map, so sourceCome 5 can still
        // navigate with no extras.
        params = arguments?.getSerializable("goParams") as HashMap<String, String>? ?: hashMapOf()
        subject_url = arguments?.getString("intent_extend_subject_url") ?: ""
        giftName = arguments?.getString("giftName") ?: ""
        XLog.debug("VerificationPoemDialogFragment", "sourceCome:$sourceCome")
        XLog.debug("VerificationPoemDialogFragment", "subject_url: $subject_url")
        XLog.debug("VerificationPoemDialogFragment", "giftName$giftName")
        initListener(view)
        initStyle(view)
        // Only sourceCome 1 and 4 send the open report, and only 4 attaches product_page; every
        // case plays a clip, and 1 plays a different one.
        when (sourceCome) {
            1 -> {
                ReportConstants.report("pop_up_parent_verification_window")
                MediaUtil.playMp3("parent_center_to_start_download_love_read.mp3", 1);
            }
            4 -> {
                // This local map shadows the params field, so the goParams read above is left
                // untouched.
                val params = hashMapOf<String, String>()
                params["product_page"] = giftName
                ReportConstants.report(
                    "pop_up_parent_verification_window",
                    ReportConstants.toParams(params)
                )
                MediaUtil.playMp3("Y16.mp3", 1);
            }
            2, 3 -> {
                MediaUtil.playMp3("Y16.mp3", 1);
            }
            else -> {
                MediaUtil.playMp3("Y16.mp3", 1);
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Releasing the player on every pause stops the clip whenever the dialog leaves the
        // foreground.
        MediaUtil.releasePlayer()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, including those after a passed check, so sourceCome 1 reports a
        // close even after success.
        when (sourceCome) {
            1 -> {
                ReportConstants.report("close_parent_verification")
            }

        }
    }

    /**
     * answerNum holds the three target digits in display order, and questionNum holds the digits
     * tapped so far; checkResult compares them position by position.
     */
    private val answerNum = ArrayList<Int>()
    private val questionNum = ArrayList<Int>()
    /**
     * Keeps drawing from 1..9 into a set until it holds three values, so the digits never repeat;
     * they are shown and expected in the set's iteration order, not the order drawn.
     */
    private fun generateQuestions() {
        // questionNum is not cleared here, so reset clears it before calling this.
        answerNum.clear()
        //生成随机数
        val random = Random()
        val questionList = HashSet<Int>()
        while (true) {
            val rand = random.nextInt(9) + 1
            questionList.add(rand)
            if (questionList.size == 3) {
                break
            }
        }
        answerNum.addAll(questionList)
        view?.findViewById<FontTextView?>(R.id.questionTextView)?.let {
            // For example, answerNum [2, 5, 7] shows 贰伍柒, and the expected taps are 2, 5, then 7.
            it.text = "${numMap[answerNum[0]]}${numMap[answerNum[1]]}${numMap[answerNum[2]]}"
        }


    }

    /**
     * Style 0 shows the keypad and its close button and hides the style 1 layout; style 1 does the
     * reverse, so only circleCloseImg can close it.
     */
    private fun initStyle(view: View) {
        when (style) {
            0 -> {
                view.findViewById<ConstraintLayout>(R.id.verifyFrameLayoutStyle2).visibility = View.GONE
                view.findViewById<FrameLayout>(R.id.containerLayout).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.closeImageBtn).visibility = View.VISIBLE

                for (viewId in viewIdList) {
                    view.findViewById<TextView>(viewId).apply {
                        // 记录点击的数字并校验
                        setOnClickListenerWithoutEffect {
                            // Each tap is appended and then checked at once, so a wrong digit is
                            // caught on the tap that enters it.
                            questionNum.add(text.toString().toInt())
                            checkResult(this)
                        }
                    }
                }

                generateQuestions()
            }
            1 -> {
                view.findViewById<ConstraintLayout>(R.id.verifyFrameLayoutStyle2).visibility = View.VISIBLE
                view.findViewById<FrameLayout>(R.id.containerLayout).visibility = View.GONE
                view.findViewById<ImageView>(R.id.closeImageBtn).visibility = View.GONE
                val cirque = view.findViewById<CirqueProgressControlViewNew>(R.id.cirque)
                cirque.setChangeListener(object : CirqueProgressControlViewNew.a_2 {
                    override fun a(duration: Int, progress: Int) {
                        XLog.debug(
                            TAG,
                            "onProgressChange duration : $duration  progress : $progress"
                        )
                        // Every progress callback at 96 or more runs the success action.
                        if (progress >= 96) {
                            doActionWhenVerifySuccess()
                        }
                    }

                    override fun b(duration: Int, progress: Int) {
                        // A callback with progress below 96 only sends the failure report, and
                        // only for sourceCome 1; the dialog stays open.
                        if (progress < 96) {
                            when (sourceCome) {
                                1 -> {
                                    ReportConstants.report("parent_verification_failed")
                                }
                            }
                        }
                    }
                })
            }

        }
    }

    /**
     * Binds the download views, makes both close buttons dismiss, and shows a test entry only when
     * the signed-in user's phone starts with "122"; that entry opens the personal center route and
     * dismisses.
     */
    private fun initListener(view: View) {
        downloadProgressBar = view.findViewById(R.id.downloadProgressBar)!!
        downloadProgressLayout = view.findViewById(R.id.downloadProgressLayout)!!
        downloadProgressTv = view.findViewById(R.id.downloadProgressTv)!!

        view.findViewById<AppCompatImageView?>(R.id.circleCloseImg)?.let {
            it.setOnClickListenerWithEffect {
                dismiss()
            }

        }


        view.findViewById<ImageView?>(R.id.closeImageBtn)?.let {
            it.setOnClickListenerWithEffect { dismiss() }
        }

        //测试入口，仅对特定用户显示
        val userInfo = AuthManager.instance.userInfo
        userInfo?.phone?.let {
            if (it.startsWith("122")) {
                val viewById = view.findViewById<View>(R.id.testView)
                viewById.visibility = View.VISIBLE
                viewById.setOnClickListener {
                    ARouter.getInstance().build("/course/PersonalCenterActivity")
                        .navigation()
                    dismiss()
                }
            }
        }


    }


    /**
     * Checks each tapped position against answerNum and recolors only the button just tapped: the
     * correct style if every position matches, or the error style at the first mismatch, where the
     * loop stops. With answer [3, 6, 8], taps 3 and 6 both match but leave the check waiting, a
     * third tap of 8 passes, and a third tap of 9 fails.
     */
    private fun checkResult(textView: TextView) {
        val size = questionNum.size
        var agreedCounter = true
        run breaking@ {
            repeat(size) {
                if (answerNum[it] != questionNum[it]) {
                    agreedCounter = false
                    textView.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.color_B04F21
                        )
                    )
                    textView.setBackgroundResource(R.drawable.verification_number_error_bg_poem)
                    return@breaking
                } else {
                    textView.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.color_FEF9F4
                        )
                    )
                    textView.setBackgroundResource(R.drawable.verification_number_right_bg_poem)
                }
            }

        }
        if (!agreedCounter) {
            val containerLayout = requireView().findViewById<FrameLayout>(R.id.containerLayout)!!
            // reset runs only when the shake ends, so the new question appears after the
            // animation.
            AnimUtil.startLeftAndRightShake(containerLayout, listener = object :
                TransferAnimListener {
                override fun onAnimStart() {

                }

                override fun onAnimEnd() {
                    reset()
                }
            })
            when (sourceCome) {
                1 -> {
                    ReportConstants.report("parent_verification_failed")
                }
            }
        } else {
            // Matching taps pass only once all three have been entered.
            if (answerNum.size == questionNum.size) {
                doActionWhenVerifySuccess()

            }
        }
    }

    /**
     * Every branch ends by dismissing, except 2 and 3 with no listener, which throw before
     * reaching dismiss.
     */
    private fun doActionWhenVerifySuccess() {
        XLog.debug("VerificationPoemDialogFragment", "doActionWhenVerifySuccess $sourceCome $subject_url")
        when (sourceCome) {
            4 -> {
                // Reads the same key as subject_url, with an empty default, so it carries the same
                // value.
                val subjectUrl = arguments?.getString("intent_extend_subject_url", "")
                XLog.debug("VerificationPoemDialogFragment", "sourceCome_expand_cate $subjectUrl")

                ARouter.getInstance()
                    .build("/ui/PayWebViewActivity")
                    .withString("page_source", "扩品页面")
                    .withString("url", subjectUrl)
                    .withString(
                        "giftName",
                        giftName
                    ).navigation(requireContext())


                val params = HashMap<String, String>()
                params["product_page"] = giftName
                ReportConstants.report(
                    "parent_verification_successful",
                    ReportConstants.toParams(
                        params
                    )
                )
                dismiss()
            }
            1 -> {
                ReportConstants.report("parent_verification_successful")
                GrowingIO.getInstance()
                    .setPeopleVariable("read_source_of_claim", "毛豆爱古诗引流")
                // Falls back to "testid" when no channel can be read from the installed package.
                val channel: String = WalleChannelReader.getChannel(MainApplication.instance) ?: "testid"
                XLog.debug("VerificationPoemDialogFragment", "channel:$channel")
                val application =
                    MainApplication.instance.applicationContext

                // The market is tried first; a true result is taken as a finished jump, and the
                // install checks below are skipped.
                val result = MarketUtils.isMarketAvailable(channel, application, "com.gaotu.maodou.poetry")
                // The report is fire-and-forget; an error is only printed and does not change the
                // flow.
                mViewModel.reportVerifyParentSuccess(4)
                    .ioToMain()
                    .subscribe({ }, { it.printStackTrace() }, { })
                XLog.debug("VerificationPoemDialogFragment", "jumpToMarketResult:$result")
                if (result) {
                    //跳转市场成功
                    XLog.debug(TAG, "跳转市场")
                    ReportConstants.report("jump_to_the_application_market")
                    dismiss()
                    return
                } else {
                    val appContext = requireContext()
                    val isInstalled =
                        AppInstallUtils.isAppInstalled(appContext, "com.gaotu.maodou.poetry")
                    // An installed app is launched directly, and the event with 0 is posted.
                    if (isInstalled) {
                        XLog.debug(TAG, "已安装")
                        AppUtils.launchApp("com.gaotu.maodou.poetry")
                        EventBus.getDefault()
                            .post(LoveReadDownLoadEvent(0, source = sourceCome))
                        dismiss()
                        return
                    } else {
                        //H5逻辑
                        XLog.debug(TAG, "未安装 端内直接下载H5的渠道包")
                        // Both check layouts are hidden before the download event goes out; an
                        // empty subject_url dismisses without posting.
                        val element = requireView().findViewById<FrameLayout>(R.id.containerLayout)
                        if (element != null) {
                            element.visibility = View.INVISIBLE
                        }
                        requireView().findViewById<ConstraintLayout>(R.id.verifyFrameLayoutStyle2).visibility = View.GONE
                        if (subject_url.isNotEmpty()) {
                            EventBus.getDefault().post(
                                LoveReadDownLoadEvent(
                                    1,
                                    subject_url,
                                    "com.gaotu.maodou.poetry",
                                    sourceCome
                                )
                            )
                            ReportConstants.report("start_download_reading")
                            dismiss()
                        } else {
                            XLog.debug(TAG, "下载链接为空")
                            dismiss()
                        }
                        return
                    }
                }

            }
            2, 3 -> {
                // The elvis throw also fires if verify() itself returns null.
                verificationRightListener?.verify()
                    ?: throw RuntimeException("请注册 verificationRightListener")
                dismiss()
            }
            5 -> {
                if (goRoute.isNotEmpty()) {
                    val postcard = ARouter.getInstance().build(goRoute)
                    for (key in params.keys) {
                        postcard.withString(key, params[key])
                    }
                    postcard.navigation(requireContext())
                }
                dismiss()

            }
            6 -> {
                //横屏的web容器
                if (subject_url.isNotEmpty() && subject_url.startsWith("http"))
                    ARouter.getInstance().build("/ui/LandscapeWebViewActivity")
                        .withString("url", subject_url)
                        .navigation(requireContext())
                dismiss()
            }
            7 -> {
                //跳转RN 成语
                val url = subject_url
                if (url.isNotEmpty()) {
                    val delegate = ParentCenterDelegate()
                    delegate.rnDownloadIdiom(url, sourceCome, requireContext())
                }
                ReportConstants.report("idiom_expands_parental_verification_sucessfully")
                // An app_id of 3 adds a second report that carries the source rule name, with an
                // empty default.
                val appId = arguments?.getInt("app_id", -1) ?: -1
                if (appId == 3) {
                    val sourceRuleName = arguments?.getString("source_rule_name", "") ?: ""
                    ReportConstants.report(
                        "idiom_expanded_course_page_parent_verification_passed",
                        ReportConstants.toParams(mapOf("expansion_page_rule_name" to sourceRuleName))
                    )
                }
                dismiss()

            }
            else -> {
                // For 0 and any unlisted value, the RN intercept map is handled under "parental"
                // and HomeActivity is asked to jump.
                RNDemotionManager.getInstance().handle(
                    ConfigManager.instance.getRNInterceptMap(),
                    "parental"
                )
                EventBus.getDefault().post(HomeActivity.ActiveJump())
                dismiss()
            }
        }

    }

    /**
     * Clears the taps, draws a new question and restores the default background and color on all
     * nine buttons, undoing checkResult's coloring.
     */
    private fun reset() {
        questionNum.clear()
        generateQuestions()
        for (viewId in viewIdList) {
            view?.findViewById<TextView?>(viewId)
                ?.setBackgroundResource(R.drawable.verification_number_bg_poem)
            view?.findViewById<TextView?>(viewId)?.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_B04F21
                )
            )
        }

    }

    override fun onResume() {
        super.onResume()
        XLog.debug(TAG, "onResume hasGivePermission:$hasGivePermission")
        // The flag is consumed once: on O and later the permission is checked again, and on
        // earlier releases the install starts directly.
        if (hasGivePermission) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                checkAndInstall()
            } else {
                installApp()
            }
            hasGivePermission = false
        }
    }

    /**
     * If installs from this app are allowed, installs now; otherwise opens the settings screen for
     * this package and sets the flag, so a return without granting opens the screen again on the
     * next resume.
     */
    private fun checkAndInstall() {
        val canRequestPermission = requireContext().packageManager.canRequestPackageInstalls()
        XLog.debug(TAG, "startDownload: $canRequestPermission")
        if (canRequestPermission) {
            installApp()
        } else {
            val uri = Uri.parse("package:" + requireContext().packageName)
            val intent =
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)
            showToastOnTop("请选择允许安装应用")
            startActivityForResult(intent, 212)
            hasGivePermission = true
        }
    }

    /**
     * Opens file as a package archive in a new task and grants read access to its content URI on N
     * and later. It then posts the event with 0 and dismisses.
     */
    private fun installApp() {
        XLog.debug(TAG, "installApp is called")
        val uri: Uri
        if (file == null) {
            dismiss()
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        uri = FileUriUtil.getUriForFile(
            requireContext(),
            file
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //7.0
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        requireActivity().startActivity(intent)
        EventBus.getDefault().post(LoveReadDownLoadEvent(0, source = sourceCome))
        dismiss()
    }


}
