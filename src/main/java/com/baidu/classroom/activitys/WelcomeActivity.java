/*
 * Shows a splash image, records the running app version, and after a timed delay finishes and
 * opens IntroActivity wrapping a HomeActivity intent. The delay is an alpha animation from 1 to 1,
 * so nothing visibly changes; it serves only as a timer whose end sets animFinished and calls
 * gotoMainActivity. Launches carrying a sub-intent extra wait 1000 ms instead of 3000, and that
 * sub-intent is passed on to the home only when the app navigator accepts it.
 */
package com.baidu.classroom.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.baidu.classroom.R;
import com.baidu.classroom.config.AppPreferences;
import com.evrira.doyao.common.util.DrawableUtil;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.app.AppNavigator;
import com.evrira.doyao.skeleton.app.BaseActivity;
import com.evrira.doyao.skeleton.widget.RecyclableImageView;

/**
 * 启动页面
 */
public class WelcomeActivity extends BaseActivity {
	private static final String EXTRA_SUB_INTENT = "app:sub_intent";

	protected Dialog openingDialog;

	private boolean databaseOk, animFinished, loginFinished;

	/**
	 * The extra is put even when intent is null, so hasExtra still reports it: such a launch gets
	 * the short delay and ends on the plain home.
	 */
	public static Intent actionFromNotification(Context context, AppNavigator.SubIntent intent) {
		return new Intent(context, WelcomeActivity.class)
				.putExtra(EXTRA_SUB_INTENT, intent != null ? intent.toBundle() : null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A relaunch that only brings an already running task forward, with no notification
		// payload, closes the splash instead of replaying it.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 && !getIntent().hasExtra(EXTRA_SUB_INTENT)) {
			finish();
			return;
		}
		setContentView(R.layout.app__activity_welcome);

		PackageInfo info = Skeleton.component().packageInfo();
		String version = info.versionName;
		int versionId = info.versionCode;
		AppPreferences.getInstance().updateRunningVersion(version, versionId);
		RecyclableImageView  lvWelcome = (RecyclableImageView) findViewById(R.id.lv_welcome);
		WindowManager wm = (WindowManager) this.getSystemService( Context.WINDOW_SERVICE );
        // The screen size is the target for a sampled decode, so the splash bitmap is not loaded
        // larger than the display needs.
        int width = wm.getDefaultDisplay().getWidth();
        int height =wm.getDefaultDisplay().getHeight();

		lvWelcome.setImageBitmap(DrawableUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.app__bg_splash, width, height));

		AlphaAnimation alp = new AlphaAnimation(1, 1);
		if (getIntent().hasExtra(EXTRA_SUB_INTENT)) {
			alp.setDuration(1000);
		} else {
			alp.setDuration(3000);
		}
		alp.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animFinished = true;
				gotoMainActivity();
			}
		});
		lvWelcome.setAnimation(alp);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 returning with a logged-in user goes on to the home, and even then only
		// once animFinished is set; any other result closes the splash.
		if (requestCode == 1 && Skeleton.component().userCenterNavigator().checkHasLogin(this)) {
			gotoMainActivity();
		} else {
			finish();
		}
	}

	public void gotoMainActivity() {
		if (animFinished) {
			finish();
			Bundle subIntentBundle = getIntent().getBundleExtra(EXTRA_SUB_INTENT);

			if (subIntentBundle != null) {
				AppNavigator.SubIntent subIntent = AppNavigator.SubIntent.from(subIntentBundle);
				// A sub-intent the navigator rejects falls back to the plain home intent, the same
				// as having no sub-intent.
				if (Skeleton.component().appNavigator().canNavTo(subIntent)) {
					startActivity(IntroActivity.actionView(WelcomeActivity.this, HomeActivity.actionView(this, subIntent.intent)));
				} else {
					startActivity(IntroActivity.actionView(WelcomeActivity.this, HomeActivity.actionView(this)));
				}
			}else {
				startActivity(IntroActivity.actionView(WelcomeActivity.this, HomeActivity.actionView(this)));
			}
		}
	}

}
