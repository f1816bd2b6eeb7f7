/*
 * Coupon record with its campaign id, code, state, expiry and store.
 */
package za.co.elrora.android.vida.model.dto;

public class Coupon {

	public int id, campaignId, processedAmount;
	
	public String wicode, name, description, state, expiryDate;
	
	public Store store;
}
