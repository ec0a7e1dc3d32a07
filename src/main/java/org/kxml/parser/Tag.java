/*
 * Parse event for a named tag that records its enclosing StartTag, its name and its namespace,
 * with null stored as "". It passes its type and null to ParseEvent's constructor.
 */
package org.kxml.parser;

public class Tag extends ParseEvent {
	StartTag parent;
	String namespace;
	String name;

	public Tag(int type, StartTag parent, String namespace, String name) {
		super(type, null);

		this.parent = parent;
		this.namespace = namespace == null ? "" : namespace;
		this.name = name;
	}


	public final String getName() {
		return name;
	}

	public String toString() {
		return "EndTag </" + name + '>';
	}

}
