/*
 * The Application subclass sets global app config and builds the dependency graph before anything
 * else, then configures the account SDK and other process-wide services. attachBaseContext fills
 * AppConfig and passes the component to Skeleton.initialize, so the graph exists before onCreate
 * runs. onCreate then sets the user module's base URL, registers the SDK share listeners,
 * initialises the SDK, loads preferences and installs the crash handler.
 */
package com.baidu.classroom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.baidu.classroom.config.AppPreferences;
import com.baidu.classroom.exception.CrashHandler;
import com.baidu.classroom.usercenter.UserModule;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sapi2.utils.enums.Domain;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.app.BaseApplication;
import com.evrira.doyao.skeleton.config.AppConfig;

public class IkkApp extends BaseApplication {
    public static final String ACTION_SILENT_SHARE = "com.baidu.intent.action.SILENT_SHARE";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // These values are written before Skeleton.initialize, so they are already set when
        // initialisation runs.
        AppConfig.PACKAGE_NAME = "com.baidu.classroom";
        AppConfig.VERSION_CODE = 1;
        AppConfig.VERSION_NAME = "1.0.1";

        Log.d("app", AppConfig.PACKAGE_NAME);

        Skeleton.initialize(createComponent());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A static field assigned in onCreate, after the component was built in attachBaseContext;
        // anything that reads it earlier sees its previous value.
        UserModule.baseUrl = "https://api.school.example";

        registerShareListeners();

        initSapiAccountManager();

        // init Application
        AppPreferences.load(getApplicationContext());

        CrashHandler.getInstance().register(getApplicationContext());

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // commit() writes synchronously, and the "infile" key is cleared on every process start.
        sp.edit().remove("infile").commit();

    }



    /**
     * 创建组件
     *
     * @return 应用组件
     */
    protected AppComponent createComponent() {
        // Only Skeleton.Module is passed in, because build() creates default instances for the
        // other modules. The method is protected, so a subclass can supply a different component.
        return DaggerAppComponent.builder()
                .module(new Skeleton.Module(this))
                .build();
    }



    private void initSapiAccountManager() {
        //更新业务线info
        SapiConfiguration config = new SapiConfiguration.Builder(this)
                .setProductLineInfo("classroom",
                        "YOUR_SAPI_APP_ID",
                        "YOUR_SAPI_SIGN_KEY")
                .setRuntimeEnvironment(Domain.DOMAIN_ONLINE)
                .customActionBar(true).debug(true).build();
        SapiAccountManager.getInstance().init(config);
    }

    private void registerShareListeners() {
        //全局设置 静默分享 监听
        SapiAccountManager.registerSilentShareListener(new SapiAccountManager.SilentShareListener() {
            @Override
            public void onSilentShare() {
                //接收到静默分享账号之后，发送一个ACTION_SILENT_SHARE静默广播
                IkkApp.this.sendBroadcast(new Intent(ACTION_SILENT_SHARE));
                // Unregisters after the first silent share, so later silent shares in this process
                // send no broadcast.
                SapiAccountManager.unregisterSilentShareListener();
            }
        });

        //全局设置 分享 监听，收到分享后重新初始化sdk
        SapiAccountManager.registerReceiveShareListener(new SapiAccountManager.ReceiveShareListener() {
            @Override
            public void onReceiveShare() {
                // Re-runs the same SDK initialisation each time a share is received.
                IkkApp.this.initSapiAccountManager();
            }
        });
    }
}
