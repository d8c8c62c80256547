/*
 * Part of the stand-in for the speech-recognition SDK (the vendor SDK is not to be had): the
 * manager EventManagerFactory.create returns. It records no audio and recognises nothing. A
 * "<name>.start" is answered, on the main thread, with "<name>.ready" and "<name>.begin", and,
 * when nothing is heard within NO_SPEECH_TIMEOUT_MS, with "<name>.end" and a "<name>.finish"
 * carrying a "no speech" error; "<name>.stop" ends a running session that way at once;
 * "<name>.cancel" ends it with no further event. deliver() hands a result event to the listeners,
 * the way a recogniser reports what it heard; a delivered finish or error ends the session.
 */
package com.baidu.speech;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AsrEventManager implements EventManager {

    /** Error number the finish event carries when no speech was heard. */
    public static final int ERROR_NO_SPEECH = 7;

    /** How long a session waits for speech before it ends with the "no speech" finish. */
    public static final long NO_SPEECH_TIMEOUT_MS = 5000;

    private final String mName;
    private final List<EventListener> mListeners = new ArrayList<EventListener>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /** Counts sessions; events queued for an ended session are dropped. */
    private int mSession = 0;
    private boolean mRunning = false;
    private String mLastStartParams;

    AsrEventManager(String name) {
        mName = name;
    }

    @Override
    public void send(String name, String params, byte[] data, int offset, int length) {
        if ((mName + ".start").equals(name)) {
            mSession++;
            mRunning = true;
            mLastStartParams = params;
            post(mName + ".ready", "{}", 0);
            post(mName + ".begin", "{}", 0);
            post(mName + ".end", "{}", NO_SPEECH_TIMEOUT_MS);
            post(mName + ".finish", noSpeechParams(), NO_SPEECH_TIMEOUT_MS);
        } else if ((mName + ".stop").equals(name)) {
            if (mRunning) {
                mSession++;
                post(mName + ".end", "{}", 0);
                post(mName + ".finish", noSpeechParams(), 0);
            }
        } else if ((mName + ".cancel").equals(name)) {
            // Drops whatever the ended session still had queued.
            mSession++;
            mRunning = false;
        }
    }

    /**
     * Hands an output event to the listeners on the main thread, e.g. "asr.finish" with
     * {"results_recognition":["..."]}.
     */
    public void deliver(String name, String params) {
        if (mRunning && isTerminal(name)) {
            // The result ends the session: its pending "no speech" events are dropped.
            mSession++;
        }
        post(name, params, 0);
    }

    /** The params of the last start, or null. */
    public String lastStartParams() {
        return mLastStartParams;
    }

    @Override
    public void registerListener(EventListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void unregisterListener(EventListener listener) {
        mListeners.remove(listener);
    }

    private String noSpeechParams() {
        try {
            JSONObject json = new JSONObject();
            json.put("error", ERROR_NO_SPEECH);
            json.put("desc", "no speech");
            json.put("type", "finish");
            return json.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    private static boolean isTerminal(String event) {
        return event.endsWith(".finish") || event.endsWith(".error");
    }

    private void post(final String event, final String params, long delayMs) {
        final int session = mSession;
        final boolean terminal = isTerminal(event);
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (session != mSession) {
                    return;
                }
                if (terminal) {
                    mRunning = false;
                }
                for (EventListener listener : new ArrayList<EventListener>(mListeners)) {
                    listener.onEvent(event, params, null, 0, 0);
                }
            }
        }, delayMs);
    }
}
