/*
 * Base activity that posts BusEvent objects through the EventBus singleton, receives account
 * callbacks from UserSession, and swaps in push-left and push-right transitions when screens open
 * and close. The listener methods are empty hooks for subclasses to override. Registration with
 * UserSession happens in onCreate and is undone in onDestroy, so account callbacks arrive only
 * between those two lifecycle calls.
 */
package com.baidu.skeleton.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.baidu.skeleton.AppResources;
import com.baidu.skeleton.account.AccountListener;
import com.baidu.skeleton.account.UserSession;
import com.baidu.skeleton.account.model.AccountExtraInfo;
import com.baidu.skeleton.account.model.UserAccount;
import com.baidu.skeleton.event.BusEvent;
import com.baidu.skeleton.event.EventBus;
import com.baidu.skeleton.event.EventListener;

import java.util.HashMap;

/**
 * 使用此类作为自己activity的基类，会为activity扫除一些障碍。
 *
 */
public class BaseActivity extends FragmentActivity implements EventListener, AccountListener {
  /**
   * 发送事件信息
   */
  public final void sendEvent(BusEvent event) {
    EventBus.getInstance().post(event);
  }

  /**
   * Posts an event carrying only a category; id, intValue, strValue and mapValue keep whatever
   * defaults BusEvent gives them.
   */
  public final void sendEvent(String catagory) {
    BusEvent msg = new BusEvent();
    msg.category = catagory;
    EventBus.getInstance().post(msg);
  }

  /**
   * Fills each BusEvent field in one call; mapValue is put on the event by reference, so the
   * caller's own map object reaches receivers.
   */
  public final void sendEvent(int id, String category, int intValue, String stringValue, HashMap<String, Object> mapValue) {
    BusEvent msg = new BusEvent();
    msg.id = id;
    msg.intValue = intValue;
    msg.strValue = stringValue;
    msg.mapValue = mapValue;
    msg.category = category;
    EventBus.getInstance().post(msg);
  }

  @Override
  public void onReceiveEvent(BusEvent event) {
    // to be override
  }

  @Override
  public void onLogin(UserAccount account) {
    // to be override
  }

  @Override
  public void onLogout(UserAccount account) {
    // to be override
  }

  @Override
  public void onAccountInfoChange(UserAccount userAccount) {
    // to be override
  }

  @Override
  public void onAccountExtraInfoChange(AccountExtraInfo info) {
    // to be override
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registering after super.onCreate ties account callbacks to this activity's lifetime; the
    // matching unregister is in onDestroy.
    UserSession.getInstance().register(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    UserSession.getInstance().unregister(this);
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
    super.startActivityForResult(intent, requestCode, options);
    overridePendingTransition(AppResources.AnimRes.anim_push_left_in, AppResources.AnimRes.anim_push_left_out);
  }

  @Override
  public void finish() {
    super.finish();
    // Called after super.finish so the closing transition replaces the default exit animation.
    overridePendingTransition(AppResources.AnimRes.anim_push_right_in, AppResources.AnimRes.anim_push_right_out);
  }
}
