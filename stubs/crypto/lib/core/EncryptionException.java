/*
 * Stand-in for crypto.lib.core.EncryptionException (an outside crypto library, not served here):
 * the checked exception an encryption failure is reported with.
 */
package crypto.lib.core;

public class EncryptionException extends Exception {

    public EncryptionException(Throwable cause) {
        super(cause);
    }
}
