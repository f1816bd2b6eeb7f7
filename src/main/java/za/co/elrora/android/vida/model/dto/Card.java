/*
 * Holds payment-card fields and turns them into a Base64 ciphertext, then masks the number and
 * clears the CVV.
 */
package za.co.elrora.android.vida.model.dto;

import android.util.Base64;

import crypto.lib.core.EncryptionException;

import java.io.UnsupportedEncodingException;

import za.co.elrora.android.vida.crypto.ByteCipher;

public class Card {
	public String name, cardNumber, expiry, cvv, encryptedCard;

	public void encrypt(VidaKey key) throws EncryptionException, UnsupportedEncodingException {
		String keyString = new String(Base64.decode(key.key.getBytes("ISO-8859-1"), Base64.DEFAULT), "ISO-8859-1");

		ByteCipher bc = new ByteCipher(keyString.getBytes("ISO-8859-1"));
		// Encryption runs before the masking below, so the ciphertext carries the full number and
		// CVV.
		String payloadString = new String(bc.encrypt(getCardDetailsForEncryption().getBytes("ISO-8859-1")), "ISO-8859-1");

		encryptedCard = new String(Base64.encode(payloadString.getBytes("ISO-8859-1"), Base64.NO_WRAP), "ISO-8859-1");
		// Keeps the first four characters and those from index 12 on; a number shorter than 12
		// characters throws.
		cardNumber = String.format("%s XXXX XXXX %s", cardNumber.substring(0, 4), cardNumber.substring(12));
		cvv = "";
	}

	private String getCardDetailsForEncryption() {
		return String.format("%s|%s|%s|%s", cardNumber, name, expiry, cvv);
	}

}
