/*
 * Holds a namespace, name and value, with a null namespace stored as "". toString prints
 * {ns}name="value", or just name="value" when the namespace is empty.
 */
package org.kxml;

public final class Attribute {
    private String namespace;
    private String name;
    private String value;
    
    
    public Attribute(String namespace, String name, String value) {
    	this.namespace = namespace == null ? "" : namespace;
    	this.name = name;
    	this.value = value;
    }
    
    
	public final String getValue() {
		return value;
	}
	
	
	public final String getName() {
		return name;
	}
	
	
	public final String getNamespace() {
		return namespace;
	}
	
	
	public final String toString() {
    	String display = namespace.equals("") ? name : "{" + namespace + "}" + name;
		return display + "=\"" + value + "\"";
	}
}
