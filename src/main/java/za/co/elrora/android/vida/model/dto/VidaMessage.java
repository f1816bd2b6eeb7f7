/*
 * Serializable message with subject, body, footer, dates and read flag; isDeleted starts false.
 */
package za.co.elrora.android.vida.model.dto;

import java.io.Serializable;

public class VidaMessage implements Serializable {
	
	public long id;
	
	public boolean isDeleted = false, read;
	
	public String createDate, message, 
		subject, footerMessage, footerSubject,
		readDate;

}
