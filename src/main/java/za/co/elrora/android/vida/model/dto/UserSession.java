/*
 * Session key with loyalty balance, name and last transaction details.
 */
package za.co.elrora.android.vida.model.dto;

public class UserSession {
	public int loyaltyBalance;
	
	public String sessionKey, lastTransactionDate, name,
		lastTransactionStoreName;
	
}
