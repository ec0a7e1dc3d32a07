package org.kxml.parser;

import java.util.Vector;

import org.kxml.Attribute;

public class StartTag extends Tag {
	/** (Attribute)attributes.elementAt(i), in document order */
	Vector attributes;

	public StartTag(int type, StartTag parent, String namespace, String name) {
		super(type, parent, namespace, name);
		attributes = new Vector();
	}

	/** Value of the named attribute, null if the tag has none */
	public final String getValue(String name) {
		for (int i = 0; i < attributes.size(); i++) {
			Attribute a = (Attribute)attributes.elementAt(i);
			if (a.getName().equals(name)) return a.getValue();
		}
		return null;
	}

	public String toString() {
		return "StartTag <" + name + '>';
	}
}
