/*
 * Serializable token for a transaction, with string constants for transaction and tender type
 * values such as PAYMENT and CARD.
 */
package za.co.elrora.android.vida.model.dto;

import java.io.Serializable;

public class VidaToken implements Serializable {
	
	public static final String 
		PAYMENT = "PAYMENT", 
		COUPON = "COUPON",
		CARD = "CARD",
		EARN = "EARN",
		LOYALTY = "LOYALTY",
		GIFT = "GIFT";

	public long transactionId;
	
	public String transactionType, wiCode, wiQR, tenderType, card;

}
