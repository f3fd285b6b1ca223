/*
 * Binds the home screen's entrance views, found in rootView, and toggles them from a HomeInfo. The
 * constructor looks up the views and wires click listeners once. Callers then pass each new
 * HomeInfo to controlIsShowView, which sets visibility, stores the bean for the custom-course
 * dialog and finally calls judgeHomePage. As a result, the picture entrance and the back button
 * depend on the logged-in user's role, not on the bean. The custom-course views exist only when
 * the activity is a HomeActivity, which is why they are nullable while the other views are
 * lateinit.
 */
package com.baijiahulian.maodou.home2

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.HomeInfo
import com.baijiahulian.maodou.home.HomeActivity
import com.baijiahulian.maodou.utils.LottiePlayUtils

import java.io.Serializable

class HomeEntranceManager(private val mActivity: FragmentActivity, private val rootView: View) {


    /**
     * Null unless mActivity is a HomeActivity; every use goes through ?. so other hosts skip it.
     */
    private var customCourseRelativeLayout: RelativeLayout? = null
    private var customCourseTextView: TextView? = null
    /**
     * Public listener, set in initListener for any host, that opens the same dialog as
     * customCourseRelativeLayout for callers to attach to their own views.
     */
    var courseCustomViewClickListener: View.OnClickListener? = null
    /**
     * Latest bean from controlIsShowView; starts as a default HomeInfo so showCourseCustomDialog
     * can run before any data arrives.
     */
    private var homeInfo: HomeInfo = HomeInfo()
    private lateinit var courseInformationCl: RelativeLayout
    private lateinit var homeBuyImmediatelyImage: ImageView
    private lateinit var homeBuyImmediatelyName: TextView

    private lateinit var pictureTv: TextView
    private lateinit var pictureLottie: LottieAnimationView
    private lateinit var poemCardTv: TextView
    private lateinit var btnPoemCard: ImageView


    private lateinit var homeBack: View


    /**
     * Order matters: initListener dereferences homeBack, a lateinit set by initView, so swapping
     * the two calls throws UninitializedPropertyAccessException.
     */
    init {
        initView()
        initListener()
        initData()

    }

    /**
     * 控制view是否显示
     */

    fun controlIsShowView(bean: HomeInfo?) {
        //是否显示内容定制
        if (bean?.customCourseStatus == 1) {
            customCourseRelativeLayout?.visibility = View.VISIBLE
        } else {
            customCourseRelativeLayout?.visibility = View.GONE
        }

        if (bean?.courseInformationStatus == 1) {
            courseInformationCl.visibility = View.VISIBLE
        } else {
            courseInformationCl.visibility = View.GONE
        }

        //是否显示立即购买
        val buyInfo = bean?.canBuyInfo
        // A null bean or a null canBuyInfo gives null == 1, which is false, so both buy views are
        // hidden; the same holds for the two checks above.
        if (buyInfo?.canBuy == 1) {
            homeBuyImmediatelyImage.visibility = View.VISIBLE
            homeBuyImmediatelyName.visibility = View.VISIBLE
        } else {
            homeBuyImmediatelyImage.visibility = View.GONE
            homeBuyImmediatelyName.visibility = View.GONE
        }
        // Stored before judgeHomePage so a later dialog open uses this bean's customizeList.
        homeInfo = bean ?: HomeInfo()
        judgeHomePage()
    }


    /**
     * Each true call restarts the Lottie animation from assets and reassigns both click listeners;
     * false only changes visibility.
     */
    private fun showPicture(flag: Boolean) {
        if (flag) {
            pictureTv.visibility = View.VISIBLE
            pictureLottie.visibility = View.VISIBLE
            pictureLottie.let {
                LottiePlayUtils.playLottieAnim(
                        it,
                        "picture/home_entrance_view/home_entrance_view.json",
                        "picture/home_entrance_view/images"
                )
            }
            pictureTv.setOnClickListenerWithoutEffect { goToPictureHome() }
            pictureLottie.setOnClickListenerWithoutEffect { goToPictureHome() }
        } else {
            pictureTv.visibility = View.GONE
            pictureLottie.visibility = View.GONE
        }
    }

    /**
     * 跳转至画一画
     */
    private fun goToPictureHome() {
        // The back button and the picture entrance both come here. The home activity is finished
        // after navigation, so pressing back does not return to it.
        ARouter.getInstance().build("/ui/picturehome")
                .withInt("is_from", 2)
                .navigation(mActivity)

        mActivity.finish()
    }

    private fun initView() {
        if (mActivity is HomeActivity) {
            customCourseRelativeLayout = rootView.findViewById(R.id.customCourseRelativeLayout)
            customCourseTextView = rootView.findViewById(R.id.customCourseTextView)
        }
        courseInformationCl = rootView.findViewById(R.id.courseInformationCl)
        homeBuyImmediatelyName = rootView.findViewById(R.id.homeBuyImmediatelyName)
        homeBuyImmediatelyImage = rootView.findViewById(R.id.homeBuyImmediatelyImage)
        homeBack = rootView.findViewById(R.id.homeBack)

        pictureTv = rootView.findViewById(R.id.pictureTv)
        pictureLottie = rootView.findViewById(R.id.pictureLottie)
        poemCardTv = rootView.findViewById(R.id.poemCardTv)
        btnPoemCard = rootView.findViewById(R.id.btnPoemCard)
    }

    private fun initListener() {

        // Runs after initView, so for hosts other than HomeActivity this is null and no listener
        // is set.
        customCourseRelativeLayout?.let {
            it.setOnClickListenerWithoutEffect {
                showCourseCustomDialog()
            }
        }
        courseCustomViewClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                showCourseCustomDialog()
            }
        }
        homeBack.setOnClickListenerWithoutEffect {
            goToPictureHome()
        }

    }

    private fun initData() {

    }

    /**
     * 根据配置显示返回按钮或画一画入口
     */

    private fun judgeHomePage() {
        // A missing userInfo or a null role counts as 0. For example, role 0 hides back and shows
        // the animated picture entrance, while role 1 shows back and hides both picture views.
        if ((AuthManager.instance.userInfo?.userRole ?: 0) == 0) {
            homeBack.visibility = View.GONE
            pictureLottie.visibility = View.VISIBLE
            pictureTv.visibility = View.VISIBLE
            showPicture(true)
        } else {
            homeBack.visibility = View.VISIBLE
            pictureLottie.visibility = View.GONE
            pictureTv.visibility = View.GONE
        }
    }

    /**
     * 课程定制弹窗
     */
    private fun showCourseCustomDialog() {
        // customizeList is cast to Serializable, so its runtime type must implement that interface
        // or the cast throws ClassCastException. The navigation result is cast to
        // BaseDialogFragment, so the route must resolve to one.
        if (homeInfo.customizeList != null) {
            ARouter.getInstance().build("/dialog/CourseCustomDialogFragment")
                .withSerializable("list_customizeBean", homeInfo.customizeList as Serializable)
                .navigation(mActivity).let {
                    (it as BaseDialogFragment<*>)
                        .show(mActivity.supportFragmentManager, "CourseCustomPreDialogFragment")
                }
        } else {
            // A null list only logs; no dialog opens and the user gets no feedback.
            XLog.instance.debug("HomeLeftEntranceManager", "内容定制弹窗资源为空")
        }
    }
}
