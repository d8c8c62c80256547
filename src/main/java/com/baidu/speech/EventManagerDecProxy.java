/*
 * Fans each incoming event out to a list of decoder sub-modules and merges their reports into one
 * stream for the real owner. setOwner replaces every decoder's owner with an inner EventManager,
 * so it must run before decoders emit anything. The inner manager forwards ordinary messages until
 * a terminal one has been forwarded. The first .finish from any decoder wins; if none finishes,
 * the last .error is forwarded once every decoder has reported a terminal event. After that, later
 * messages are only logged.
 */
package com.baidu.speech;

import java.util.ArrayList;

public class EventManagerDecProxy implements EventManagerSubModule {
	private static final String TAG = "EventManagerDecProxy";

	private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(TAG);

	private EventManager owner;

	private String prefInput;
	private String prefOutput;

	ArrayList<EventManagerSubModule> decoders = new ArrayList<EventManagerSubModule>();

	/**
	 * Snapshot of a decoder's terminal message, kept until the proxy decides which one to forward.
	 */
	private final class InnerMessage {
		final long createdTime = System.currentTimeMillis();
		final String name;
		final String params;
		final byte[] data;
		final int offset;
		final int length;

		public InnerMessage(String name, String params, byte[] data, int offset, int length) {
			this.name = name;
			this.params = params;
			this.data = data;
			this.offset = offset;
			this.length = length;
		}
	}

	private final EventManager listener = new EventManager() {

		// Becomes true after one terminal message is forwarded, and nothing in the listener resets
		// it.
		boolean calledDataCalledMessageOrErrorMessage = false;

		ArrayList<InnerMessage> successMessages = new ArrayList<InnerMessage>();
		ArrayList<InnerMessage> failedMessages = new ArrayList<InnerMessage>();

		@Override
		public void send(String name, String params, byte[] data, int offset, int length) {
			// Uses substring matching, so any name containing ".finish" or ".error" counts as
			// terminal.
			if (name.contains(".finish") || name.contains(".error")) {
				if (name.contains(".finish")) {
					successMessages.add(new InnerMessage(name, params, data, offset, length));
				} else if (name.contains(".error")) {
					failedMessages.add(new InnerMessage(name, params, data, offset, length));
				}

				if (!calledDataCalledMessageOrErrorMessage && successMessages.size() > 0) {
					InnerMessage m = successMessages.get(0);
                    EventManagerMessagePool.offer(EventManagerDecProxy.this.owner, m.name, m.params, m.data, m.offset, m.length);
                    calledDataCalledMessageOrErrorMessage = true;
				}

				// The count assumes one terminal event per decoder. With three decoders that all
				// fail, the third error triggers forwarding of that third error; if any of them
				// finishes first, its finish has already been forwarded instead.
				if (!calledDataCalledMessageOrErrorMessage && (successMessages.size() + failedMessages.size()) == decoders.size()) {
					InnerMessage m = failedMessages.get(failedMessages.size() - 1);
                    EventManagerMessagePool.offer(EventManagerDecProxy.this.owner, m.name, m.params, m.data, m.offset, m.length);
                    calledDataCalledMessageOrErrorMessage = true;
				}
			} else {
				if (!calledDataCalledMessageOrErrorMessage) {
                    EventManagerMessagePool.offer(EventManagerDecProxy.this.owner, name, params, data, offset, length);
                } else {
					logger.warning(" ignore message, cause by: called finish or error, " + name + ", " + params);
				}
			}
		}

		@Override
		public void registerListener(EventListener listener) {}

		@Override
		public void unregisterListener(EventListener listener) {}
	};


	/**
	 * Copies the given decoders into this proxy's own list.
	 */
	public EventManagerDecProxy(String prefInput, String prefOutput, ArrayList<EventManagerSubModule> pDecoders) {
		this.prefInput = prefInput;
		this.prefOutput = prefOutput;

		// 这里是引用，不过使用者，不应该保存这些对象的引用
		for (EventManagerSubModule p : pDecoders)  {
			decoders.add(p);
		}

	}

	public EventManagerDecProxy(ArrayList<EventManagerSubModule> pDecoders) {
		this("dec", pDecoders);
	}

	public EventManagerDecProxy(String pref, ArrayList<EventManagerSubModule> pDecoders) {
		this(pref, pref, pDecoders);
	}

	@Override
	public void setOwner(EventManager owner) {
		// Keeps the real owner for forwarding and routes every decoder's output through the
		// merging listener.
		this.owner = owner;

		for (EventManagerSubModule decoder : decoders) {
			decoder.setOwner(listener);
		}

	}

	@Override
	public void registerListener(EventListener listener) {}

	@Override
	public void unregisterListener(EventListener listener) {}


	@Override
	public void send(String name, String params, byte[] data, int offset, int length) {
		// Every decoder receives the same event, including the same data array, in list order on
		// the caller's thread.
		for (EventManagerSubModule decoder : decoders) {
			decoder.send(name, params, data, offset, length);
		}
	}


}
