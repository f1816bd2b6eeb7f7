/*
 * Pairs a status reply with one coupon returned by the call.
 */
package za.co.elrora.android.vida.model.dto;

public class PostCouponResponse {

	public VidaResponse response;
	
	public Coupon coupon;
}
