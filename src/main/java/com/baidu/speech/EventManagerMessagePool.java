/*
 * Moves event delivery onto one background looper thread started when the class loads. Every
 * offered message is delivered to its manager's send in posting order on that thread, not on the
 * caller's. The overloads turn JSON params into strings and default to no data.
 */
package com.baidu.speech;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.Arrays;
import java.util.logging.Logger;

import org.json.JSONObject;

public class EventManagerMessagePool {
	public static final String TAG = "EventManagerMessagePool";

	static Logger logger = Logger.getLogger(TAG);


	/**
	 * A single handler shared by all managers, so messages from every module are serialized on one
	 * thread.
	 */
	static Handler sWorkHandler;
	static {
		HandlerThread t = new HandlerThread("msg-owner");
        t.start();
        sWorkHandler = new Handler(t.getLooper());
	}

	static void offer(final EventManager manager, final String name, final String params, final byte[] data, final int off, final int len) {
        // A null manager, such as a sub-module used before setOwner, makes the message be dropped
        // with only a warning.
        if (manager == null) {
            logger.warning("ignore msg " + name + ", " + params + ", byte[" + len + "]");
            return;
        }

		// Posted runnables run first in, first out, so a slow send delays every later message.
		sWorkHandler.post(new Runnable() {

			@Override
			public void run() {

				long t = System.currentTimeMillis();
				// Debug logging shows at most the first 20 data bytes.
				if (Log.isLoggable(TAG, Log.DEBUG) || logger.isLoggable(java.util.logging.Level.ALL) ) {
					logger.info("cur time: " + (System.currentTimeMillis() % 1000000)  + ", work thread doing: \t\t" + name + ", " + params + ", byte[" + len + "](" + (data == null ? "-" : Arrays.toString(Arrays.copyOfRange(data, 0, Math.min(20, len)))) + "), " + manager);
				}
				manager.send(name, params, data, off, len);
				long d = System.currentTimeMillis() - t;

				if (Log.isLoggable(TAG, Log.DEBUG) || logger.isLoggable(java.util.logging.Level.ALL) ) {
					// Deliveries that take more than 2 ms are logged at warning level.
					logger.log(d > 2 ? java.util.logging.Level.WARNING : java.util.logging.Level.INFO, "cur time: " + ((System.currentTimeMillis() % 1000000) ) + ", work thread done("+d+"ms): \t" + name + ", " + params + ", byte[" + len + "], " + manager);
				}
			}
		});
	}

	static void offer(EventManager manager, final String name, final JSONObject params, final byte[] data, final int off, final int len) {
		// Null params stay null rather than becoming an empty object.
		offer(manager, name, params == null ? null : params.toString(), data, off, len);
	}

	public static void offer(EventManager owner, String name, String params) {
		offer(owner, name, params, null, 0, 0);
	}
	public static void offer(EventManager owner, String name, JSONObject params) {
		offer(owner, name, params, null, 0, 0);
	}
	public static void offer(EventManager owner, String name) {
		offer(owner, name, (String)null);
	}
}
