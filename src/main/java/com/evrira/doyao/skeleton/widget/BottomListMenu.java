/*
 * Bottom menu implemented as an activity: the static show stores the menu list and starts it,
 * onCreate inflates the layout and anchors the window to the screen bottom, and onResume builds a
 * ListView whose rows MenuAdapter reads from the static list. The menu closes through dismiss, the
 * cancel view, a touch released outside the menu, or finish; onDestroy then resets the shared
 * flags. The opened flag makes show ignore calls while a menu is already open.
 */
package com.evrira.doyao.skeleton.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrira.doyao.skeleton.R;

import java.util.ArrayList;

/**
 * 底部弹出菜单
 */
public class BottomListMenu extends Activity {
  /**
   * All state is static, so only one menu can exist at a time; each field is cleared in the current
   * menu's onDestroy.
   */
  private static BottomListMenu instance;

  /**
   * Set by dismiss(); if this is still true when the activity is created, onCreate finishes it at
   * once. It is reset by show() and in onDestroy.
   */
  private static boolean dismissed = false;

  /**
   * True from show until dismiss or onDestroy; while set, show does nothing.
   */
  private static boolean opened = false;

  /**
   * Inflated in onCreate and read by onResume for the list and by dispatchTouchEvent for hit
   * testing.
   */
  private static LinearLayout menuView;

  /**
   * Supplied by show and read by MenuAdapter on every getCount and bindView; it is the caller's
   * own list object.
   */
  private static ArrayList<Menu> menus;

  private LayoutInflater inflater;

  /**
   * One row: its label, its text color and the listener fired when the row is tapped.
   */
  public static class Menu {

    public String name;

    public int color;

    public View.OnClickListener clicklistener;
  }

  /**
   * The Menu adapter.
   */
  public class MenuAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    public MenuAdapter(Context context) {
      this.context = context;
      this.inflater = (LayoutInflater) this.context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
      // A null list gives an empty menu instead of an exception.
      return menus == null ? 0 : menus.size();
    }

    @Override
    public Object getItem(int i) {
      return getItemAt(i);
    }

    public Menu getItemAt(int position) {
      // Guards only against a null list; an out-of-range position still throws from ArrayList.get.
      return menus == null ? null : menus.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View v;
      ViewHolder views;
      // Only views already tagged with a holder are reused; otherwise a row is inflated with the
      // parent for layout params but not attached to it.
      if (convertView != null && convertView.getTag() != null) {
        v = convertView;
        views = (ViewHolder) v.getTag();
      } else {
        views = new ViewHolder();
        v = inflater.inflate(R.layout.base_bottom_list_menu_item, parent, false);
        views.titleView = (TextView) v.findViewById(R.id.title);
        views.itemView = v;
      }
      bindView(views, position);
      // Tagging every returned view lets newly inflated rows be recycled later.
      v.setTag(views);
      return v;
    }

    private void bindView(ViewHolder views, int childPosition) {
      // The listener goes on the whole row, so taps run Menu.clicklistener; the menu closes only
      // if that listener calls dismiss.
      Menu model = menus.get(childPosition);
      views.titleView.setText(model.name);
      views.titleView.setTextColor(model.color);
      views.itemView.setOnClickListener(model.clicklistener);
    }

    private class ViewHolder {
      private TextView titleView;
      private View itemView;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // requestWindowFeature must come before any content is set, so it runs ahead of
    // super.onCreate.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    if (dismissed) {
      finish();
    }
    instance = this;
    Window window = getWindow();
    window.setGravity(Gravity.BOTTOM);
    WindowManager.LayoutParams attributes = window.getAttributes();
    // Dims the content behind the menu to 10 percent; FLAG_DIM_BEHIND is what makes dimAmount take
    // effect.
    attributes.dimAmount = 0.1f;
    window.setAttributes(attributes);
    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    menuView = (LinearLayout) inflater.inflate(R.layout.base_bottom_list_menu, null, false);
    LayoutAnimationController layout = AnimationUtils
        .loadLayoutAnimation(instance, R.anim.anim_bottom_list_menu_layout_anim);
    menuView.setLayoutAnimation(layout);
    WindowManager m = getWindowManager();
    Display d = m.getDefaultDisplay();
    // Measured with unspecified specs; setContentView then gives it the full display width and a
    // height that wraps its content.
    menuView.measure(0, 0);
    setContentView(menuView, new ViewGroup.LayoutParams(d.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  /**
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
   * Show.
   *
   * @param context the context
   * @param menus   the menus
   */
  public static void show(Activity context, ArrayList<Menu> menus) {
    if (!opened) {
      BottomListMenu.menus = menus;
      dismissed = false;
      opened = true;
      Intent intent = new Intent(context, BottomListMenu.class);
      context.startActivity(intent);
      // Passing 0, 0 turns off the window transition, leaving the layout animation on menuView to
      // animate the items in.
      context.overridePendingTransition(0, 0);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // List settings and the adapter are rebuilt on every resume, so a fresh MenuAdapter reads the
    // current static menus each time.
    ListView listView = (ListView) menuView.findViewById(R.id.list_view);
    listView.setFocusable(false);
    listView.setClickable(false);
    listView.setAddStatesFromChildren(false);
    listView.setCacheColorHint(0x000000);
    listView.setDivider(new ColorDrawable(0xffcccccc));
    // The divider is 1 dp; at density 2.0 dpToPx gives 2 px.
    listView.setDividerHeight(dpToPx(instance, 1));
    listView.setFooterDividersEnabled(true);
    listView.setHeaderDividersEnabled(false);
    MenuAdapter listAdapter = new MenuAdapter(instance);
    listView.setAdapter(listAdapter);
    View cancel = menuView.findViewById(R.id.cancel);
    // The cancel view is optional in the layout; without it, the menu closes only through an
    // outside tap or a row listener.
    if (cancel != null) {
      cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dismiss();
        }
      });
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Resets the flags so the next show() can open, and drops the static references to this
    // activity's views, unless a menu shown since then has taken them over.
    if (instance == this) {
      dismissed = false;
      opened = false;
      instance = null;
      menus = null;
      menuView = null;
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Only ACTION_UP is tested: a touch lifted outside menuView's hit rectangle finishes the
    // activity and is consumed, while touches inside pass through normally.
    if (menuView != null && ev.getAction() == MotionEvent.ACTION_UP) {
      Rect r = new Rect();
      menuView.getHitRect(r);
      if (!r.contains((int) ev.getX(), (int) ev.getY())) {
        finish();
        return true;
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  public int dpToPx(Context context, float dipValue) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // Adding 0.5 before truncating rounds to the nearest pixel: 1 dp at density 1.5 gives 1.5 +
    // 0.5 = 2.0, so 2 px.
    return (int) (dipValue * metrics.density + 0.5f);
  }
}
