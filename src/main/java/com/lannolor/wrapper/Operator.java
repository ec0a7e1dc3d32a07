/*
 * Models one mobile operator: name, id, a list of SMSC strings, payment levels keyed by id, and
 * MNC codes parsed from a comma-separated string. The country field is filled in by
 * Country.addOperator. toXml writes an o element with the MNCs joined again by commas, each SMSC
 * as sm, and each payment level as s for score type 0 or l for any other type.
 */
package com.lannolor.wrapper;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Mobile operator of a country, with its SMSCs, payment levels and MNCs.
 */
final class Operator {
	/** operator discription */
	String name; 
	/** operator id */
	String id; 
	
	/**
	 * Back-reference to the owning country; null until Country.addOperator sets it.
	 */
	Country country;
	
	/** SMSCs available for the specific operator */
	private Vector/*<String>*/ _smsc; 
	/** available payment levels for the specific operator*/
	private Hashtable _paymentLevels; // <PaymentLevel> 
	/**
	 * All MNC specifiers allowed for current operator.
	 */
	private Vector _mnc;
	
	Operator(String name, String id, String mnc) {
		this.name = name;
		this.id = id;
		
		_smsc = new Vector();
		_paymentLevels = new Hashtable();
		_mnc = new Vector();
		
		/**Populate MNCs from comma-separated list*/
		if (mnc != null && mnc.length() > 0) {
			// Splits on commas: "01,02,03" adds "01" and "02" in the loop, then "03" after it.
			// Empty pieces are kept, so "01,,02" yields "01", "", "02". A null or empty string
			// leaves the list empty.
			int i = mnc.indexOf(",");
			while (i >= 0) {
				_mnc.addElement(mnc.substring(0, i));
				mnc = mnc.substring(i+1, mnc.length());
				i = mnc.indexOf(",");
			}
			_mnc.addElement(mnc);
		}
	}
	
	final void addSmsc(String smsc) {
		_smsc.addElement(smsc);
	}
	
	final Enumeration getSmsc() {
		return _smsc.elements();
	}
	
	final void addPaymentLevel(PaymentLevel level) {
		_paymentLevels.put(level.id, level);
	}
	
	final PaymentLevel getPaymentLevelById(String id) {
		return (PaymentLevel)_paymentLevels.get(id);
	}
	
	final PaymentLevel getScorePaymentLevel() {
		// Returns the first type-0 (score) level in Hashtable enumeration order, or null if none
		// exists.
		for (Enumeration _enum = _paymentLevels.elements(); _enum.hasMoreElements(); ) {
			PaymentLevel pl = (PaymentLevel)_enum.nextElement();
			if (pl.paymentLevelType == 0) return pl;
		}
		return null;
	}
	
	final Enumeration getMnc() {
		return _mnc.elements();
	}
	
	final boolean containsMnc(String mnc) {
		// Vector.contains compares with equals, so only an exact string match counts.
		return _mnc.contains(mnc);
	}

	//////////////////////////// Misc methods //////////////////////////////
	
	final String toXml() {
		Enumeration e;
		StringBuffer sb = new StringBuffer();
		sb.append("<o id=\"").append(id).append("\" n=\"").append(name).append("\" mn=\"");
		// mnc's
		if ((e = _mnc.elements()).hasMoreElements()) {
			while(e.hasMoreElements()) sb.append((String)e.nextElement()).append(",");
			// Drops the trailing comma after the last MNC; the guard leaves mn="" when the list is
			// empty.
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("\">");
		// smsc
		for (e = _smsc.elements(); e.hasMoreElements(); ) 
			sb.append("<sm>").append((String)e.nextElement()).append("</sm>");
		// paylevels
		for (e = _paymentLevels.elements(); e.hasMoreElements(); ) {
			PaymentLevel pl = (PaymentLevel)e.nextElement();
			sb.append("<")
				.append( pl.paymentLevelType == 0 ? "s" : "l").append(" ")
				.append("id=\"").append(pl.id).append("\" ")
				.append("k=\"").append(pl.keyword).append("\" ")
				.append("sc=\"").append(pl.shortcode).append("\" ")
				.append("pr=\"").append(pl.price).append("\" ")
				.append("bt=\"").append(pl.billingType)
				.append("\"/>");			
		}
		sb.append("</o>");
		return sb.toString();
	}
	
	/**
	 * Two operators are equal when both name and id match.
	 */
	public final boolean equals(Object o) {
		Operator op = (Operator)o;
		if ((op.name.equals(this.name)) && (op.id.equals(this.id))) return true;
		return false;
	}
	
	public final String toString() {
		return this.name;
	}
}
