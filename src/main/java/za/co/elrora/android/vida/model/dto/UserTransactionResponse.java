/*
 * Status reply plus a single transaction field and a list field.
 */
package za.co.elrora.android.vida.model.dto;

import java.util.List;

public class UserTransactionResponse {

	public VidaResponse response;
	
	public Transaction transaction;
	
	public List<Transaction> transactions;

}
