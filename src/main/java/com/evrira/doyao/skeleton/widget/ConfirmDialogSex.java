/*
 * Sex picker dialog implemented as an activity and driven entirely through static members. show
 * starts it once, and onResume looks up the views, wires the two choice rows and the confirm view,
 * and restores the check marks from the static sex value. Callers read the choice with getSex and
 * close the dialog with dismiss; onDestroy clears the flags and drops the static view references.
 * The sex value is kept between dialogs because onDestroy does not reset it.
 */
package com.evrira.doyao.skeleton.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrira.doyao.skeleton.R;

/**
 * 此弹窗供选择性别时使用
 */
public class ConfirmDialogSex extends Activity {
  private static ConfirmDialogSex instance;

  private static boolean dismissed = false;

  private static boolean opened = false;

  private static RelativeLayout maleLayout;

  private static RelativeLayout femaleLayout;

  private static ImageView maleCheck;

  private static ImageView femaleCheck;

  private static TextView yesView;

  /**
   * 0 until a choice is made; the male row sets 1 and the female row sets 2.
   */
  private static int sex = 0;

  private static View.OnClickListener yesListener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    if (dismissed) {
      finish();
    }
    instance = this;
    setContentView(R.layout.base_dialog_choose_sex);

  }

  public static void show(Context context) {
    // Repeated calls are dropped until dismiss or onDestroy clears opened.
    if (!opened) {
      opened = true;
      Intent intent = new Intent(context, ConfirmDialogSex.class);
      context.startActivity(intent);
    }
  }

  public static int getSex() {
    return sex;
  }

  /*
   * Dismiss.
   */
  public static void dismiss() {
    dismissed = true;
    opened = false;
    if (instance != null && !instance.isFinishing()) {
      instance.finish();
    }
  }

  /**
   * Set yes Listener.
   */
  public static void setOnClickListener(View.OnClickListener yesl) {
    // May be called before the dialog resumes; the listener is kept here and attached in onResume
    // once yesView exists.
    yesListener = yesl;
    if (yesView != null) {
      yesView.setOnClickListener(yesListener);
    }
  }

  /**
   * 1 for male, 2 for female, any other value clears both checks.
   */
  public static void setSex(int isMale) {
    // While the views are null, before onResume or after onDestroy, only the stored value changes
    // and onResume shows it later.
    sex = isMale;
    if (sex == 1) {
      if (femaleCheck != null) {
        femaleCheck.setImageResource(R.drawable.btn_check_off_normal);
      }
      if (maleCheck != null) {
        maleCheck.setImageResource(R.drawable.btn_check_on_normal);
      }
    } else if (sex == 2) {
      if (femaleCheck != null) {
        femaleCheck.setImageResource(R.drawable.btn_check_on_normal);
      }
      if (maleCheck != null) {
        maleCheck.setImageResource(R.drawable.btn_check_off_normal);
      }
    } else {

      if (femaleCheck != null) {
        femaleCheck.setImageResource(R.drawable.btn_check_off_normal);
      }
      if (maleCheck != null) {
        maleCheck.setImageResource(R.drawable.btn_check_off_normal);
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Views are looked up in onResume rather than onCreate, so they are fetched again each time
    // the dialog returns to the foreground.
    femaleCheck = (ImageView) findViewById(R.id.female_check);
    maleCheck = (ImageView) findViewById(R.id.male_check);
    yesView = (TextView) findViewById(R.id.yes);
    maleLayout = (RelativeLayout) findViewById(R.id.male_l);
    // Row taps update the check marks and sex but do not close the dialog; confirming is left to
    // yesListener.
    maleLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (femaleCheck != null) {
          femaleCheck.setImageResource(R.drawable.btn_check_off_normal);
        }
        if (maleCheck != null) {
          maleCheck.setImageResource(R.drawable.btn_check_on_normal);
        }
        sex = 1;
      }
    });

    femaleLayout = (RelativeLayout) findViewById(R.id.female_l);
    femaleLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (femaleCheck != null) {
          femaleCheck.setImageResource(R.drawable.btn_check_on_normal);
        }
        if (maleCheck != null) {
          maleCheck.setImageResource(R.drawable.btn_check_off_normal);
        }
        sex = 2;
      }
    });
    if (yesView != null) {
      yesView.setOnClickListener(yesListener);
    }
    // Reapplies the stored choice, so a value from setSex or from an earlier dialog is shown when
    // this one appears.
    setSex(sex);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    dismissed = false;
    opened = false;
    instance = null;
    // Nulling the view fields makes later setSex and setOnClickListener calls skip view updates
    // instead of touching a destroyed layout.
    maleLayout = null;
    femaleLayout = null;
    yesView = null;
    maleCheck = null;
    femaleCheck = null;
  }
}
