/*
 * Stand-in for the WMA (JSR 120) API, which MicroEmulator lacks: only the members the game calls.
 */
package javax.wireless.messaging;

public interface MessageListener {

	void notifyIncomingMessage(MessageConnection conn);
}
