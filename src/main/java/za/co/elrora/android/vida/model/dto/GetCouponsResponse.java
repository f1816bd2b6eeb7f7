/*
 * Pairs a status reply with the list of coupons returned.
 */
package za.co.elrora.android.vida.model.dto;

import java.util.List;

public class GetCouponsResponse {

	public VidaResponse response;
	
	public List<Coupon> coupons;
	
}
