/*
 * Stand-in for the account sign-in SDK's environment enum (the vendor SDK is not to be had).
 * Written from the project's callers (IkkApp, ClassroomApp).
 */
package com.baidu.sapi2.utils.enums;

public enum Domain {
    DOMAIN_ONLINE
}
