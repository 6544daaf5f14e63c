package org.xmlvm.iphone;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a timer scheduled on the main run loop: every interval the run loop of
 * UIApplication.main calls the target's selector, a public method that takes the timer.
 */
public class NSTimer {
	private static final List<NSTimer> scheduled = new ArrayList<NSTimer>();

	private long interval;
	private long next;
	private Object target;
	private Method selector;
	private boolean repeats;

	public NSTimer(float seconds, Object target, String selector, boolean repeats) {
		try {
			this.selector = target.getClass().getMethod(selector, NSTimer.class);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("No selector " + selector + " on " + target, e);
		}
		this.interval = (long) (seconds * 1000);
		this.next = System.currentTimeMillis() + interval;
		this.target = target;
		this.repeats = repeats;
		synchronized (scheduled) {
			scheduled.add(this);
		}
	}

	/**
	 * Fire the timers that are due, as one pass of the run loop
	 */
	static void fireDue() throws Exception {
		List<NSTimer> timers;
		synchronized (scheduled) {
			timers = new ArrayList<NSTimer>(scheduled);
		}
		for (NSTimer timer : timers) {
			if (timer.next <= System.currentTimeMillis()) {
				// Advancing by one interval rather than to now means a timer that fell behind
				// fires once a pass until it catches up, where Foundation skips missed firings.
				timer.next += timer.interval;
				if (!timer.repeats) {
					synchronized (scheduled) {
						scheduled.remove(timer);
					}
				}
				timer.selector.invoke(timer.target, timer);
			}
		}
	}
}
