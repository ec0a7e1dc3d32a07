/*
 * Stand-in for Samsung's SMS API (com.samsung.util), which MicroEmulator lacks: only the members the
 * game calls. Kept out of the MIDlet JAR; put on the emulator's class path.
 */
package com.samsung.util;

public class SM {

	String data;

	String destAddress;

	public void setData(String data) {
		this.data = data;
	}

	public void setDestAddress(String address) {
		destAddress = address;
	}
}
