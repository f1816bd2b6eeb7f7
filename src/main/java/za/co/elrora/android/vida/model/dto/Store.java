/*
 * Serializable store record that sorts nearest first, breaking distance ties by name without case,
 * or by name alone when this store has no distance.
 */
package za.co.elrora.android.vida.model.dto;

import java.io.Serializable;

public class Store implements Serializable, Comparable<Store> {
	
	public long id;
	
	public float latitude, longitude;
	
	public String name, address, tradingHours, contactNumber;
	
	public Double distance;

	@Override
	public int compareTo(Store another) {
		if(distance != null) {
			int cmp = distance.compareTo(another.distance);
			// Equal distances fall back to name order.
			if(cmp == 0)
				return name.compareToIgnoreCase(another.name);
			return cmp;
		}
			
		return name.compareToIgnoreCase(another.name);
	}
	
	public boolean hasDistance() {
		return distance != null;
	}
}
