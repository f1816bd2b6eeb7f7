/*
 * A success flag, plus the error text shown when it fails.
 */
package za.co.elrora.user.lib.login;

public interface AuthResult {

    boolean isSuccessful();

    String getError();
}
