package com.lannolor.wrapper;

/**
 * Class holds all details for performing billing.
 */
final class PaymentLevel {

	/** Payment Level id */
	String id;
	String keyword;
	String shortcode;
	
	String price;
	
	/** Billing message type, stored in upper case */
	String billingType;
	
	/** Paylevel type for formatting purpose 0:for Score, otherwise Lives*/
	int paymentLevelType;
	
	public PaymentLevel(String id, String keyword, String shortcode, String price, 
			String billingType, int paymentLevelType) {
		this.id = id;
		this.keyword = keyword;
		this.shortcode = shortcode;
		this.price = price;
		// A null billingType throws NullPointerException here. The value is always stored upper
		// case.
		this.billingType = billingType.toUpperCase();
		this.paymentLevelType = paymentLevelType;
	}
}
