/*
 * Fullscreen splash screen that routes to login or home. On the first creation in a process it
 * waits 1000 ms, starts the next screen, and finishes 500 ms later. Once the static launched flag
 * is set, later creations navigate and finish at once. The destination is the login screen when no
 * user is logged in and the home screen otherwise, each passed through
 * IntroActivity.wrapWithIntro.
 */
package com.baidu.classroom.activitys.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.classroom.AppPreferences;
import com.baidu.classroom.R;
import com.baidu.classroom.moudles.usercenter.activity.sapi_package.LoginActivity;
import com.baidu.skeleton.account.UserSession;
import com.baidu.skeleton.config.AppPaths;
import com.baidu.skeleton.utils.ImageLoader;
import com.baidu.skeleton.widget.RecyclableImageView;

public class WelcomeActivity extends SuperActivity {

    private static boolean launched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call stays
        // ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.app_activity_welcome);

        AppPreferences.getInstance().initFlag(AppPaths.INTRO_KEY, AppPaths.INTRO_VALUE);
        RecyclableImageView imageView = (RecyclableImageView) findViewById(R.id.lv_welcome);
        ImageLoader.load(this, R.drawable.app_splash).into(imageView);
        if (launched) {
            navigateNext();
            finish();
        } else {
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateNext();
                    findViewById(R.id.lv_welcome).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                }
            }, 1000);
        }
    }

    public void navigateNext() {
        if (!UserSession.getInstance().isLoggedIn()) {
            startActivity(IntroActivity.wrapWithIntro(this, new Intent(this, LoginActivity.class)));
        } else {
            startActivity(IntroActivity.wrapWithIntro(this, HomeActivity.createIntent(this)));
        }
        // Set on every navigation and never cleared, so it lasts for the life of the process.
        launched = true;
        // Applies the fade pair to the startActivity call just made, so it has to follow that
        // call.
        overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
    }

}
