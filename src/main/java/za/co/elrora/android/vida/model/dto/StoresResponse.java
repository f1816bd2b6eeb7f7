package za.co.elrora.android.vida.model.dto;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


public class StoresResponse {
	
	public PagingResponse pagingResponse;
	
	public VidaResponse response;
	
	public List<Store> stores;

	@SuppressWarnings("unchecked")
	public List<Store> getAlphabeticStores() {
		// A sorted copy keeps stores that compare equal, such as two with the same name.
		List<Store> list = new ArrayList<Store>(stores);
		Collections.sort(list);
		return list;
	}
	
	/**
	 * Set the distance for each store based on the device's
	 * location.
	 */
	public void setLocation(Location location) {
		// Overwrites every store's distance; a null location or null stores list throws.
		for(Store s : stores) {
			// distanceBetween writes its result, in metres, into element 0.
			float[] distance = new float[1];
			Location.distanceBetween(
					location.getLatitude(), 
					location.getLongitude(), 
					s.latitude, 
					s.longitude, 
					distance);
			s.distance = (double) distance[0];
		}
	}
	
}
