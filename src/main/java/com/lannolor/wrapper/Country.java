/*
 * Holds one country's payment data: name, currency, mobile country code, optional double-opt-in
 * keyword and answer, and its operators and virtual goods, each kept in a Hashtable keyed by id.
 * Operators are registered through addOperator, which also links each operator back to this
 * country. Lookups by id go straight to the table, while lookup by name scans it. toXml writes a
 * compact c element with nested operator XML and vg entries, ordered by Hashtable enumeration
 * rather than by insertion.
 */
package com.lannolor.wrapper;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*
 * This class represents properties of country, which are needed during payment process,
 * together with its operators and virtual goods.
 */
final class Country {

	String name;
	String currency;
	String doubleOptKeyword;
	String doubleOptAnswer;
	public String mcc;
	
	/** operators available for the country 
	 * (Operator)_operators.get(id)
	 */
	private Hashtable _operators;

	/** (VirtualGood)_virtualGoods.get(id)*/
	private Hashtable _virtualGoods;

	
	Country(String name, String currency, String mcc) {
		this.name = name;
		this.currency = currency;
		// A null code is stored as an empty string, so toXml writes mc="" instead of the text
		// null.
		this.mcc = (mcc != null) ? mcc : ""; 
		
		_operators = new Hashtable();
		_virtualGoods = new Hashtable();
	}
	
	//////// Output xml methods ///////////
	
	final void addOperator(Operator o) {
		// The back-link is set before storing; a second operator with the same id replaces the
		// first in the table.
		o.country = this;
		_operators.put(o.id, o);
	}
	
	final Vector getOperatorNames() {
		Vector vc = new Vector();
		for (Enumeration _enum = _operators.elements(); _enum.hasMoreElements();)
			vc.addElement(_enum.nextElement().toString());
		return vc;
	}
	
	final Enumeration getOperators() {
		return _operators.elements();
	}
	
	final Operator getOperatorByID(String id) {
		return (Operator)_operators.get(id);
	}
	
	final Operator getOperatorByName(String name) {
		// Linear scan that returns the first name match in enumeration order, or null when none
		// matches.
		for (Enumeration _enum = _operators.elements(); _enum.hasMoreElements();) {
			Operator o = (Operator)_enum.nextElement();
			if (o.name.equals(name)) return o;
		}
		return null;
	}
	
	final void addVirtualGood(VirtualGood vg) {
		_virtualGoods.put(vg.id, vg);
	}
	
	final Enumeration getVirtualGoods() {
		return _virtualGoods.elements();
	}
	
	final VirtualGood getVirtualGoodById(String id) {
		return (VirtualGood)_virtualGoods.get(id);
	}
	
	
	//////////////////////////// Misc methods //////////////////////////////
	
	final String toXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<c n=\"").append(name).
		append("\" curr=\"").append(currency).append("\" mc=\"").
		append(mcc).append("\">");
		
		// The constructor does not set these two fields, so da and do appear only when they were
		// assigned afterwards.
		if (null != doubleOptAnswer) sb.append("<da>").append(doubleOptAnswer).
			append("</da>");
		if (null != doubleOptKeyword) sb.append("<do>").append(doubleOptKeyword).
			append("</do>");
		
		// operators
		for (Enumeration e = _operators.elements(); e.hasMoreElements();) 
			sb.append(((Operator)e.nextElement()).toXml());
		
		// virtual goods
		for (Enumeration e = _virtualGoods.elements(); e.hasMoreElements();) {
			VirtualGood vg = (VirtualGood)e.nextElement();
			// Each good is written with its id and payment level id; q is omitted only when
			// quantity is null, and VirtualGood defaults it to "1".
			sb.append("<vg ").append("id=\"").append(vg.id).
			append("\" l=\"").append(vg.paymentLevel);
			if (vg.quantity != null) sb.append("\" q=\"").append(vg.quantity);
			sb.append("\"/>");
		}		
		
		sb.append("</c>");
		return sb.toString();
	}
	
	public final String toString() {
		return this.name;
	}	
}
