/*
 * Stand-in for Samsung's SMS API (com.samsung.util), which MicroEmulator lacks. SMS is a billing
 * channel here, so it answers unpaid: every send fails, unless a test's own call to
 * setDelivering(true) lets the sends through.
 */
package com.samsung.util;

import java.io.IOException;

public final class SMS {

	private static boolean delivering = false;

	/** For tests only: whether sends go through (true) or fail as unpaid (false, the default). */
	public static void setDelivering(boolean deliver) {
		delivering = deliver;
	}

	public static void send(SM sm) throws IOException {
		if (sm.destAddress == null || sm.data == null) {
			throw new IllegalArgumentException("SMS without address or text");
		}
		if (!delivering) {
			throw new IOException("SMS to " + sm.destAddress + " not sent: no paid SMS service here");
		}
	}
}
