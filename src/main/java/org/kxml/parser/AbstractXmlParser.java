/*
 * Base parser class that holds a processNamespaces flag, which starts true and can be read by
 * subclasses.
 */
package org.kxml.parser;

public abstract class AbstractXmlParser {
	protected boolean processNamespaces = true;


	public AbstractXmlParser() {
		super();
	}

}
