/*
 * A vendor name with its game names; toXml writes a v element holding one g element per game, and
 * equality compares names only.
 */
package com.lannolor.wrapper;

final class Vendor {

	String name;
	String[] games;
	
	Vendor(String name, String[] games) {
		this.name = name;
		this.games = games;
	}

	final String toXml() {
		StringBuffer sb = new StringBuffer("");
		sb.append("<v n=\"").append(this.name).append("\">");
		for(int i = 0; i < games.length; i++) 
			sb.append("<g n=\"").append(games[i]).append("\"/>");
		sb.append("</v>");
		return sb.toString();
	}
	   
	public final boolean equals(Object o) {
		return this.name.equals(((Vendor)o).name);
	}
}
