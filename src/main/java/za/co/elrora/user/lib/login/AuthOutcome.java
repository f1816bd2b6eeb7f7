/*
 * Type returned by LoginFlow.login, then saved and reported on success.
 */
package za.co.elrora.user.lib.login;

public interface AuthOutcome extends AuthResult {

}
