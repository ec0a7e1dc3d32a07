/*
 * Pairs a parse event's type code with its text, read through getters.
 */
package org.kxml.parser;

public class ParseEvent {
	int type;
	String text;

	public ParseEvent(int type, String text) {
		this.type = type;
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}
}
