package com.obbetix.blackdesertm.appleSignIn;

/**
 * Receives the outcome of a sign-in: cancel, failure, or success with the authorization code.
 */
public interface AppleSignInCallback {
    void execute(AppleSignInResult result);
}
