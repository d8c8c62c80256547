/*
 * Stand-in for the account sign-in SDK's account record (the vendor SDK is not to be had). Written
 * from the project's callers, which read uid.
 */
package com.baidu.sapi2;

public class SapiAccount {

    /** The account's id, stable for an account name. */
    public String uid;

    /** The account name signed in with. */
    public String username;

    /** The session token of this sign-in. */
    public String token;
}
