/*
 * Pairs a name with an integer id; arrays of these are passed to WrapperMenuProvider methods.
 */
package com.lannolor.wrapper;

public final class WCommand {
	public String name;
	public int id;
	
	WCommand(String name, int id) {
		this.name = name;
		this.id = id;
	}
}
