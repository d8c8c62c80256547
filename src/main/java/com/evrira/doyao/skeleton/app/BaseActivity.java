/*
 * Base screen that links each activity to the account hub and gives screen changes one set of
 * animations. onCreate registers it with UserCenter as an account observer and onDestroy removes
 * it; the account and event hooks are empty for subclasses to override. The sendEvent overloads
 * build an Event and post it through the shared EventCenter. onReceiveEvent is reached only if the
 * activity is registered with EventCenter, which onCreate does not do.
 */
package com.evrira.doyao.skeleton.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evrira.doyao.skeleton.R;
import com.evrira.doyao.skeleton.account.Account;
import com.evrira.doyao.skeleton.account.AccountDetail;
import com.evrira.doyao.skeleton.eventcenter.Event;
import com.evrira.doyao.skeleton.eventcenter.EventCenter;
import com.evrira.doyao.skeleton.eventcenter.EventObserver;
import com.evrira.doyao.skeleton.usercenter.AccountObsever;
import com.evrira.doyao.skeleton.usercenter.UserCenter;

import java.util.HashMap;

public class BaseActivity extends FragmentActivity implements AccountObsever,EventObserver
{
	/**
	 * Posts the caller's event object as it is.
	 */
	public final void sendEvent(final Event event){
		EventCenter.shared().sendEvent(event);
	}
	/**
	 * Only the category is set; every other field keeps the value a new Event starts with.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so the shared UserCenter stops calling back into
        // a destroyed activity.
        UserCenter.shared().registerAccountObsever(this);
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
        UserCenter.shared().unregisterAccountObsever(this);
	}

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // overridePendingTransition affects only the transition just requested, so it must follow
        // the start call directly.
        overridePendingTransition(R.anim.anim_push_left_in, R.anim.anim_push_left_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

        overridePendingTransition(R.anim.anim_push_left_in, R.anim.anim_push_left_out);
    }

    @Override
    public void finish() {
        super.finish();

        // Closing uses the push-right pair, the reverse of the push-left used when opening.
        overridePendingTransition(R.anim.anim_push_right_in, R.anim.anim_push_right_out);
    }

}
