package com.baidu.classroom.fragment.base;

import android.content.Context;
import android.content.res.Resources;

import com.baidu.skeleton.event.BusEvent;
import com.evrira.doyao.skeleton.app.BaseFragment;
import com.evrira.doyao.skeleton.eventcenter.Event;

/**
 * Base of the classroom fragments: the program's own fragment base (events, account callbacks).
 * Keeps the application context so request callbacks that arrive after the fragment left its
 * activity can still read resources.
 */
public class SuperFragment extends BaseFragment {

    private Context appContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context.getApplicationContext();
    }

    public Resources getAppResources() {
        return appContext != null ? appContext.getResources() : getResources();
    }

    public Resources getRes() {
        return getAppResources();
    }

    public Context getHostContext() {
        return getActivity() != null ? getActivity() : appContext;
    }

    @Override
    public void onReceiveEvent(Event event) {
        onReceiveEvent(BusEvent.from(event));
    }

    public void onReceiveEvent(BusEvent event) {
    }
}
