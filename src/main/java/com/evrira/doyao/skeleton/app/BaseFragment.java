/*
 * Base fragment that links itself to both the account hub and the event hub. onCreate registers it
 * with UserCenter and EventCenter and onDestroy removes both, so the empty onReceiveEvent and
 * account hooks fire for subclasses while the fragment is alive. The sendEvent overloads build an
 * Event and post it through the shared EventCenter.
 */
package com.evrira.doyao.skeleton.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evrira.doyao.skeleton.account.Account;
import com.evrira.doyao.skeleton.account.AccountDetail;
import com.evrira.doyao.skeleton.eventcenter.Event;
import com.evrira.doyao.skeleton.eventcenter.EventCenter;
import com.evrira.doyao.skeleton.eventcenter.EventObserver;
import com.evrira.doyao.skeleton.usercenter.AccountObsever;
import com.evrira.doyao.skeleton.usercenter.UserCenter;

import java.util.HashMap;

public class BaseFragment extends Fragment implements AccountObsever,EventObserver
{
    public final void sendEvent(final Event event){
        EventCenter.shared().sendEvent(event);
    }
    /**
     * Only the category is filled in; other fields keep a new Event's starting values.
     */
    public final void sendEvent(final String catagory){
        Event event = new Event();
        event.catagory = catagory;
        EventCenter.shared().sendEvent(event);
    }

    public final void sendEvent(final int id, final String catagory,final int intValue,final String stringValue,final HashMap<String, Object> mapValue){
        Event event = new Event();
        event.id = id;
        event.intValue= intValue;
        event.stringValue = stringValue;
        event.mapValue = mapValue;
        event.catagory = catagory;
        EventCenter.shared().sendEvent(event);
    }

    @Override
    public void onReceiveEvent(Event event) {

    }

    @Override
    public void onLogin(final Account account) {

    }

    @Override
    public void onLogout(final Account account) {

    }

    @Override
    public void onAccountInfoChange(final Account account) {

    }

    @Override
    public void onAccountExtraInfoChange(final AccountDetail account) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        UserCenter.shared().registerAccountObsever(this);
        // Registered after super.onCreate, and removed in onDestroy, so no events arrive after
        // destruction.
        EventCenter.shared().registerEventObsever(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserCenter.shared().unregisterAccountObsever(this);
        EventCenter.shared().unregisterEventObsever(this);
    }
}
