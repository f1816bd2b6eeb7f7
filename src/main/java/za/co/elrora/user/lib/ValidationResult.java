/*
 * Carries the pass flag and optional message from one field check; the fields are public and read
 * directly, and the one-argument constructor leaves error null.
 */
package za.co.elrora.user.lib;

import za.co.elrora.user.lib.login.AuthResult;

public class ValidationResult implements AuthResult {
    
    public boolean successful;
    
    public String error;
    
    public ValidationResult(boolean successful) {
        this.successful = successful;
    }
    
    public ValidationResult(boolean successful, String error) {
        this.successful = successful;
        this.error = error;
    }
    
    @Override
    public boolean isSuccessful() {
        return successful;
    }
    
    @Override
    public String getError() {
        return error;
    }
    
}
