/*
 * Serializable transaction record with amounts, loyalty earned, state, dates, its store and a
 * linked token.
 */
package za.co.elrora.android.vida.model.dto;

import java.io.Serializable;

public class Transaction implements Serializable {
	public long id;
	
	public int loyaltyEarned, processedAmount, basketAmount;
	
	public String customerId, type, state, 
		transactionDate, adviceDate, 
		createDate, giftMobileNumber, tender, basketId;
	
	public Store store;

	public VidaToken token;
	
}
