/*
 * Serializable record of a coupon campaign: its text, issue and redemption counts, limits, and
 * nearest store's id, name and distance.
 */
package za.co.elrora.android.vida.model.dto;

import java.io.Serializable;

public class Campaign implements Serializable {
	public long id, closestStoreId;
	
	public String name, expiryDate, description, 
		imageUrl, termsAndConditions, closestStoreName;
	
	public int totalCouponsIssued, totalLive, totalRedemptions,
		maxIssues, maxIssuesPerUser, distance;

}
