package org.kxml;

/**
 * Types of the events that the parser reads.
 */
public final class Xml {
	public static final int START_TAG = 1;
	public static final int END_TAG = 2;
	public static final int TEXT = 4;
	public static final int END_DOCUMENT = 8;
}
