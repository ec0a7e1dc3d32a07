/*
 * Purchasable item holding an id, a payment level id and a quantity string that stays "1" when
 * null is passed; getQuantity parses it with Integer.parseInt.
 */
package com.lannolor.wrapper;

public final class VirtualGood {	
	String id;
	String paymentLevel;
	/** Kept as the string received from the server */
	String quantity = "1";
		
	VirtualGood(String id, String paymentLevel, String quantity) {
		this.id = id;
		this.paymentLevel = paymentLevel;
		if (quantity != null) {
			this.quantity = quantity;
		}
	}
	
	public final String getId() {
		return this.id;
	}
	
	public final int getQuantity() {
		return Integer.parseInt(quantity);
	}
}
