/*
 * Paging details: page size, offset, counts and the sort applied.
 */
package za.co.elrora.android.vida.model.dto;

public class PagingResponse {
	public int pageSize, pageOffset, numPages, numItemsOnPage,
		numItemsInTotal;
	
	public String orderBy, orderDirection;
}
