/*
 * Stand-in for the WMA (JSR 120) API, which MicroEmulator lacks: only the members the game calls.
 * Kept out of the MIDlet JAR; put on the emulator's class path.
 */
package javax.wireless.messaging;

public interface Message {

	String getAddress();

	void setAddress(String address);
}
