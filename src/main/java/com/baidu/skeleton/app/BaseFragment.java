/*
 * Base fragment that registers with both UserSession and EventBus from onCreate to onDestroy,
 * exposing empty hooks for subclasses. getResourcesOrDefault lets code that runs while the
 * fragment is detached still load resources.
 */
package com.baidu.skeleton.app;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.baidu.skeleton.AppHolder;
import com.baidu.skeleton.account.AccountListener;
import com.baidu.skeleton.account.UserSession;
import com.baidu.skeleton.account.model.AccountExtraInfo;
import com.baidu.skeleton.account.model.UserAccount;
import com.baidu.skeleton.event.BusEvent;
import com.baidu.skeleton.event.EventBus;
import com.baidu.skeleton.event.EventListener;

/**
 * 使用此类作为自己Fragment的基类，会为Fragment扫除一些障碍。
 *
 */
public class BaseFragment extends Fragment implements EventListener, AccountListener {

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
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UserSession.getInstance().register(this);
    // Events can be delivered whenever the fragment is registered, including while it is not
    // attached; handlers running then can use getResourcesOrDefault.
    EventBus.getInstance().register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    UserSession.getInstance().unregister(this);
    EventBus.getInstance().unregister(this);
  }

  /**
   * 获取resources, 如果当前fragment未被attached，返回全局的resources，防止崩溃
   */
  public Resources getResourcesOrDefault() {
    // isAdded is false before attach and after detach; in those cases the resources of the global
    // app from AppHolder are returned instead.
    return this.isAdded() ? getResources() : AppHolder.getApp().getResources();
  }
}
