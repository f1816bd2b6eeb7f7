/*
 * Pairs a status reply with the list of coupon campaigns.
 */
package za.co.elrora.android.vida.model.dto;

import java.util.List;

public class UserCouponCampaignsResponse {
	public List<Campaign> campaigns;

	public VidaResponse response;
}
