package za.co.elrora.android.vida.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import crypto.lib.core.EncryptionException;

/**
 * Encrypts bytes with AES (ECB mode, PKCS5 padding) under the key the server issued for the
 * user; the server decrypts with the same key and settings.
 */
public class ByteCipher {

    private final byte[] key;

    public ByteCipher(byte[] key) {
        this.key = key;
    }

    public byte[] encrypt(byte[] data) throws EncryptionException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new EncryptionException(e);
        }
    }
}
