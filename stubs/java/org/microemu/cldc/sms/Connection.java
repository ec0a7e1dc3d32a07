/*
 * Stand-in for an SMS connection, which MicroEmulator lacks: Connector.open("sms://...") finds this
 * class by the protocol's name. SMS is a billing channel here, so it answers unpaid: every send fails,
 * unless a test's own call to setDelivering(true) lets the sends through. No message ever comes in.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

	private static boolean delivering = false;

	private String address;

	/** For tests only: whether sends go through (true) or fail as unpaid (false, the default). */
	public static void setDelivering(boolean deliver) {
		delivering = deliver;
	}

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.address = name;
		return connection;
	}

	public Message newMessage(String type) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("unsupported message type " + type);
		}
		Text message = new Text();
		message.setAddress(address);
		return message;
	}

	public void send(Message msg) throws IOException {
		if (!delivering) {
			throw new IOException("SMS to " + msg.getAddress() + " not sent: no paid SMS service here");
		}
	}

	public Message receive() throws IOException {
		throw new IOException("no incoming SMS on " + address);
	}

	public void close() {
	}

	private static final class Text implements TextMessage {

		private String address;

		private String payload;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getPayloadText() {
			return payload;
		}

		public void setPayloadText(String data) {
			payload = data;
		}
	}
}
