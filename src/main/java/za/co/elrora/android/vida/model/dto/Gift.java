/*
 * Serializable gift record whose tender is kept as an enum but read and written as text, so an
 * unset tender reads back as LOYALTY.
 */
package za.co.elrora.android.vida.model.dto;

import java.io.Serializable;

public class Gift implements Serializable {
	public enum Tender {
		CARD, LOYALTY
	}

	public int quantity, campaignId;

	public Integer value;
	
	public Integer closestStoreId;

	public String title, name, description, termsAndConditions, imageUrl, mobileNumber, card, closestStoreName;

	private Tender tender;

	/**
	 * Any value other than CARD, including unset, reports as "LOYALTY".
	 */
	public String getTender() {
		switch (tender == null ? Tender.LOYALTY : tender) {
			case CARD:
				return "CARD";
			default:
				return "LOYALTY";
		}
	}

	/**
	 * Any string other than the two exact names, null included, leaves the current tender
	 * unchanged.
	 */
	public void setTender(String tender) {
		if ("CARD".equals(tender))
			this.tender = Tender.CARD;
		else if ("LOYALTY".equals(tender))
			this.tender = Tender.LOYALTY;
	}

	public void setTender(Tender tender) {
		this.tender = tender;
	}
}
