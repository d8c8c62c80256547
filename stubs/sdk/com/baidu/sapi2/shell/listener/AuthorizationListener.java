/*
 * Stand-in for the account sign-in SDK's sign-in result listener (the vendor SDK is not to be had).
 * Written from the project's caller (the sign-in activity), which subclasses it anonymously.
 */
package com.baidu.sapi2.shell.listener;

public abstract class AuthorizationListener {

    /** The account signed in; SapiAccountManager holds the new session. */
    public abstract void onSuccess();

    /** Signing in failed with errorNo and errorMsg. */
    public abstract void onFailed(int errorNo, String errorMsg);

    /**
     * The user asked for the forgotten-password page. Returns true when the listener shows it
     * itself; false lets the sign-in view open its own page.
     */
    public boolean onForgetPwd() {
        return false;
    }
}
