package com.nullwire.trace;

import android.content.Context;

/**
 * Stand-in for the crash-report library, which no registry here serves. The library would send
 * the traces of uncaught exceptions to the given address; this one sends nothing anywhere and
 * leaves the thread's own handler in place.
 */
public class ExceptionHandler {
	public static void register(Context context, String url) {
	}
}
