/*
 * Message list with an unread count and the call's status reply.
 */
package za.co.elrora.android.vida.model.dto;

import java.util.List;

public class GetUserMessagesResponse {

	public int numUnreadMessages;
	
	public List<VidaMessage> messages;
	
	public VidaResponse response;
}
