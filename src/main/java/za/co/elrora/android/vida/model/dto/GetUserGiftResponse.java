/*
 * Pairs a status reply with the user's list of gifts.
 */
package za.co.elrora.android.vida.model.dto;

import java.util.List;

public class GetUserGiftResponse {
	public List<Gift> gifts;

	public VidaResponse response;
}
