/*
 * Sets up the app process. attachBaseContext turns off push auto-init. onCreate then starts the
 * SDKs, installs the RxJava error handler and the router, and only when the stored
 * private-protocol agreement is true, marks the app initialized and runs InitManager. initSdks
 * fixes the order of SDK setup: it runs initModules between the analytics Config and UMConfigure.
 * It also configures screen adaptation, which is height-based by default and width-based for a
 * listed set of activities. A static receiver registers the WeChat app id each time it fires while
 * wxApi is non-null.
 */
package com.baijiahulian.maodou;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.common.Config;
import com.ixtavan.ei.common.config.AppConfig;
import com.ixtavan.ei.common.http.ApiInterceptor;
import com.ixtavan.ei.config.ConfigManager;
import com.ixtavan.lib.log.Logger2;
import com.baijiahulian.maodou.activity.newyear.NewYearEditActivity;
import com.baijiahulian.maodou.activity.newyear.NewYearEventActivity;
import com.baijiahulian.maodou.activity.newyear.NewYearWorkActivity;
import com.baijiahulian.maodou.camera.base.CameraManager;
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity;
import com.baijiahulian.maodou.common_share.WeChatApiHolder;
import com.baijiahulian.maodou.common_share.b.ShareChannel;
import com.baijiahulian.maodou.debug.wxapi.WXEntryActivity;
import com.baijiahulian.maodou.debug.wxapi.WXPayEntryActivity;
import com.baijiahulian.maodou.res.common.ResManager;
import com.baijiahulian.maodou.rnlib.RNShareTransferActivity;
import com.baijiahulian.maodou.widget.common.AppContextHolder;
import com.baijiahulian.maodou.ui.MaodouLovePoemStudyReportWebViewActivity;
import com.baijiahulian.maodou.ui.PayWebViewActivity;
import com.baijiahulian.maodou.ui.StudyReportWebViewActivity;
import com.baijiahulian.maodou.ui.VerificationRouteActivity;
import com.baijiahulian.maodou.ui.VerticalScreenWebViewActivity;
import com.baijiahulian.maodou.ui.transfer_introduction.NewInviteActivity;
import com.baijiahulian.maodou.utils.InitManager;
import com.baijiahulian.maodou.voice.QuestionVoiceManager;
import com.baijiahulian.pay.sdk.third.alipay.AlipayActivity;
import com.baijiahulian.pay.sdk.third.wx.WeixinPayActivity;
import com.channel.reader.helper.ChannelReader;
import com.facebook.soloader.SoLoader;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mmkv.MMKV;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.plugins.RxJavaPlugins;
import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.external.ExternalAdaptInfo;
import me.jessyan.autosize.onAdaptListener;
import me.jessyan.autosize.utils.ScreenUtils;

public class MainApplication extends Application {
    /**
     * Set first in onCreate, so code that runs during initialization can reach the Application
     * through it.
     */
    public static MainApplication instance;
    /**
     * Becomes true only when onCreate finds the user's agreement; otherwise it stays false.
     */
    public static boolean initialized = false;
    public static IWXAPI wxApi;
    /**
     * Ignores any broadcast that arrives while wxApi is still null, so a broadcast received before
     * then registers nothing.
     */
    public static BroadcastReceiver wxRegisterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            // 将该app注册到微信
            if (MainApplication.wxApi != null) {
                MainApplication.wxApi.registerApp(ShareChannel.Companion.getAppId());
            }
        }
    };

    /**
     * Used for Config when the packaged channel is empty.
     */
    private static String defaultChannel = "itestt";
    private ActivityLifecycleTracker activityLifecycleCallbacks = new ActivityLifecycleTracker();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // initSdks runs before the agreement check, so Config, the modules, MMKV and AutoSize
        // start whether or not the user has agreed. Only InitManager waits for the agreement.
        initSdks();
        initRxErrorHandler();
        initRouter();
        // Without the agreement, initialized stays false and onCreate does not run InitManager.
        boolean agree = ConfigManager.Companion.getInstance().getPrivateProtocol();
        if (agree) {
            initialized = true;
            InitManager.Companion.getApp().init(instance);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate in the Android lifecycle, so push auto-init is
        // already off before any SDK setup below.
        super.attachBaseContext(base);
        //信鸽开关
        XGPushConfig.setAutoInit(false);
    }

    private void initRouter() {
        //初始化路由
        ARouter.init(this);
    }

    /**
     * 初始化Rx未处理异常 catch 统一处理
     */
    private void initRxErrorHandler() {
        // Once a handler is installed, RxJava passes undeliverable errors here instead of to the
        // thread's uncaught-exception handler. Such errors are then printed and logged, and the
        // process does not crash.
        RxJavaPlugins.setErrorHandler(MainApplication::onRxError);
    }

    private static void onRxError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        Logger2.error("MainApplication", "error -> " + throwable.getMessage());
    }

    private void initSdks() {
        //Activity生命周期回调
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        //React Native加载
        SoLoader.init(this, false /* native exopackage */);
        //大数据统计
        if (TextUtils.isEmpty(ChannelReader.getChannel(this))) {
            // An empty channel falls back to defaultChannel for Config only. UMConfigure below
            // still gets the channel as read.
            Config.INSTANCE.init(this, defaultChannel, 3);
        } else {
            Config.INSTANCE.init(this, ChannelReader.getChannel(this), 3);
        }

        // MMKV is initialized only after initModules returns, so module init code runs before MMKV
        // is ready.
        initModules();

        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", ChannelReader.getChannel(this));

        MMKV.initialize(this);

        // Global adaptation is based on height, with a 375 dp design height. The activities listed
        // below use verticalScreenAdaptInfo instead, whose first argument true makes them
        // width-based at 375 dp.
        AutoSizeConfig.getInstance().setBaseOnWidth(false);
        AutoSizeConfig.getInstance().setDesignHeightInDp(375);
        ExternalAdaptInfo verticalScreenAdaptInfo = new ExternalAdaptInfo(true, 375.0F);
        // A NullPointerException anywhere in this chain is printed, and it also skips installing
        // the adapt listener below.
        try {
            AutoSizeConfig.getInstance().getExternalAdaptManager().setRun(true)
                    .addExternalAdaptInfoOfActivity(AthenaWebViewActivity.class, verticalScreenAdaptInfo)
                    .addExternalAdaptInfoOfActivity(PayWebViewActivity.class, verticalScreenAdaptInfo)
                    .addExternalAdaptInfoOfActivity(VerticalScreenWebViewActivity.class, verticalScreenAdaptInfo)
                    .addExternalAdaptInfoOfActivity(StudyReportWebViewActivity.class, verticalScreenAdaptInfo)
                    .addExternalAdaptInfoOfActivity(MaodouLovePoemStudyReportWebViewActivity.class, verticalScreenAdaptInfo)
                    .addExternalAdaptInfoOfActivity(AlipayActivity.class, verticalScreenAdaptInfo)
                    .addExternalAdaptInfoOfActivity(WeixinPayActivity.class, verticalScreenAdaptInfo)
                    .addExternalAdaptInfoOfActivity(com.baijiahulian.maodou.wxapi.WXEntryActivity.class, verticalScreenAdaptInfo)
                    .addExternalAdaptInfoOfActivity(com.baijiahulian.maodou.wxapi.WXPayEntryActivity.class, verticalScreenAdaptInfo)
                    .addExternalAdaptInfoOfActivity(WXEntryActivity.class, verticalScreenAdaptInfo)
                    .addExternalAdaptInfoOfActivity(WXPayEntryActivity.class, verticalScreenAdaptInfo)
                    .addExternalAdaptInfoOfActivity(NewInviteActivity.class, verticalScreenAdaptInfo)
                    .addExternalAdaptInfoOfActivity(NewInviteActivity.class, verticalScreenAdaptInfo)
                    .addExternalAdaptInfoOfActivity(NewYearEventActivity.class, verticalScreenAdaptInfo)
                    .addExternalAdaptInfoOfActivity(NewYearWorkActivity.class, verticalScreenAdaptInfo)
                    .addExternalAdaptInfoOfActivity(RNShareTransferActivity.class, verticalScreenAdaptInfo)
                    .addExternalAdaptInfoOfActivity(VerificationRouteActivity.class, verticalScreenAdaptInfo)
                    .addExternalAdaptInfoOfActivity(NewYearEditActivity.class, verticalScreenAdaptInfo);
            // Runs before each adaptation and resets the screen size AutoSize uses from
            // ScreenUtils, whose array holds the width at index 0 and the height at index 1.
            AutoSizeConfig.getInstance().setOnAdaptListener(new onAdaptListener() {
                @Override
                public void onAdaptBefore(Object target, Activity activity) {
                    Log.d("AUTOSIZE", "onAdaptBefore activity " + this);
                    // Only a WeixinPayActivity outside the listed screens gets width and height swapped
                    if (activity instanceof PayWebViewActivity ||
                            activity instanceof VerticalScreenWebViewActivity ||
                            activity instanceof StudyReportWebViewActivity ||
                            activity instanceof MaodouLovePoemStudyReportWebViewActivity ||
                            activity instanceof AlipayActivity ||
                            activity instanceof com.baijiahulian.maodou.wxapi.WXEntryActivity ||
                            activity instanceof com.baijiahulian.maodou.wxapi.WXPayEntryActivity ||
                            activity instanceof WXEntryActivity ||
                            activity instanceof WXPayEntryActivity ||
                            activity instanceof NewInviteActivity ||
                            activity instanceof NewInviteActivity ||
                            activity instanceof AthenaWebViewActivity ||
                            activity instanceof NewYearEventActivity ||
                            activity instanceof NewYearWorkActivity ||
                            activity instanceof NewYearEditActivity ||
                            activity instanceof RNShareTransferActivity ||
                            activity instanceof VerificationRouteActivity ||
                            !(activity instanceof WeixinPayActivity)) {
                        // Unswapped: the width comes from index 0 and the height from index 1.
                        AutoSizeConfig.getInstance().setScreenWidth(ScreenUtils.getScreenSize(MainApplication.this)[0]);
                        AutoSizeConfig.getInstance().setScreenHeight(ScreenUtils.getScreenSize(MainApplication.this)[1]);
                    } else {
                        AutoSizeConfig.getInstance().setScreenWidth(ScreenUtils.getScreenSize(MainApplication.this)[1]);
                        AutoSizeConfig.getInstance().setScreenHeight(ScreenUtils.getScreenSize(MainApplication.this)[0]);
                    }
                }

                @Override
                public void onAdaptAfter(Object target, Activity activity) {
                    Log.d("AUTOSIZE", "onAdaptAfter");
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Initializes the app modules in a fixed order. It runs inside initSdks, so it comes before
     * the Rx handler, the router and the agreement check in onCreate.
     */
    private void initModules() {
        WeChatApiHolder.Companion.init(this);

        // The interceptor is added to AppConfig before any of the modules below start.
        AppConfig.INSTANCE.addInterceptor(new ApiInterceptor());
        //base
        ResManager.Companion.getInstance().init(this);  //资源初始化
        AppContextHolder.Companion.getInstance().init(this);  //上下文初始化

        //camera
        CameraManager.Companion.getInstance().init(this);  //普通相机初始化
        ResManager.Companion.getInstance().init(this);

        //widget
        com.baijiahulian.maodou.widget.common.AppContextHolder.Companion.getInstance().init(this); //widget上下文初始化

        QuestionVoiceManager.Companion.getInstance().init(this);
        QuestionVoiceManager.Companion.getInstance().init(this);
    }
}
