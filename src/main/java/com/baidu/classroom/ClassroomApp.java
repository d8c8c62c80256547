/*
 * Sets up process-wide services when the application starts. attachBaseContext initializes the
 * ClassroomApi singleton first. onCreate then initializes preferences and the place repository,
 * registers the two account-share listeners, configures the SAPI account manager, and finally
 * configures StatService statistics. The share listeners are registered before initSapi runs, and
 * one of them calls initSapi again whenever the account SDK reports a received share.
 */
package com.baidu.classroom;

import android.content.Context;
import android.content.Intent;

import com.baidu.classroom.moudles.selectschool.data.PlaceRepository;
import com.baidu.mobstat.StatService;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sapi2.utils.enums.Domain;
import com.baidu.skeleton.app.BaseApplication;

public class ClassroomApp extends BaseApplication {
    /**
     * @param base 上下文
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The framework calls attachBaseContext before onCreate, so the API is already initialized
        // when any step in onCreate runs.
        ClassroomApi.getInstance().init(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        AppPreferences.init(getApplicationContext());
        PlaceRepository.getInstance().init(this);
        //注册分享结果通知
        registerShareListeners();
        //初始化sapi
        initSapi();
        //配置数据统计
        configureStatistics();
    }
    private void configureStatistics() {
        StatService.setAppKey("YOUR_STAT_APP_KEY");
        StatService.setAppChannel(this, "Channel", true);
        StatService.setSessionTimeOut(30);
        StatService.setDebugOn(false);
    }

    /**
     * Builds a fixed online-environment configuration and hands it to the account manager. It runs
     * once from onCreate and again on every received share, each time with the same values.
     */
    private void initSapi() {
        SapiConfiguration config = new SapiConfiguration.Builder(this)
                // 集成Android时，一定要设置准确的appid。
                .setProductLineInfo("classroom", "YOUR_APP_ID", "YOUR_APP_SIGN_KEY")
                .setRuntimeEnvironment(Domain.DOMAIN_ONLINE)
                .customActionBar(true)
                .debug(false)
                .build();

        // 账号初始化配置。
        SapiAccountManager.getInstance().init(config);
    }


    /**
     * 注册分享结果通知
     */
    private void registerShareListeners() {
        // The silent-share listener unregisters itself at the end of its callback, so one
        // broadcast is sent per registration.
        SapiAccountManager.registerSilentShareListener(new SapiAccountManager.SilentShareListener() {
            @Override
            public void onSilentShare() {
                // APP可以在该回调中发送广播，对APP的其他Activity分享缓存Cookie等数据。
                sendBroadcast(new Intent("com.baidu.intent.action.SILENT_SHARE"));
                // 请务必在对APP的其他Activity分享完毕缓存Cookie等数据之后，调用SapiAccountManager.unregisterSilentShareListener();
                SapiAccountManager.unregisterSilentShareListener();
            }
        });
        SapiAccountManager.registerReceiveShareListener(new SapiAccountManager.ReceiveShareListener() {
            @Override
            public void onReceiveShare() {
                // APP可以在该回调中更新SDK部分运行时信息（如RuntimeEnvironment和RuntimeDomain），建议APP调用SapiConfiguration.Builder.build()函数生成部分运行时的SapiConfiguration对象，并更新到SDK内执行。
                initSapi();
            }
        });
    }
}
