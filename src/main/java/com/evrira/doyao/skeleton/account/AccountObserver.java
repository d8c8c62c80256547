/*
 * Listener told of account switches: the old and new account ids, either of which may be null, and
 * the kind of change as a FireType.
 */
package com.evrira.doyao.skeleton.account;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface AccountObserver {
    void onAccountChanged(@Nullable final String oldAccountId,
                          @Nullable final String newAccountId,
                          @NonNull final FireType fireType);

    enum FireType {
        ACCOUNT_LOAD,
        ACCOUNT_LOGIN,
        ACCOUNT_LOGOUT,
        ACCOUNT_RESET
    }
}
