/*
 * Lists the navigation actions that the skeleton leaves to the application: going home or to the
 * user centre, opening screens, quitting and calling phones. SubIntent packs a target Intent with
 * whether login is needed and the owning account id. toBundle and from turn it into a Bundle and
 * back under fixed keys.
 */
package com.evrira.doyao.skeleton.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.List;

/**
 * Navigation the skeleton asks of the application.
 */
public interface AppNavigator {

    void goHome(Activity activity);

    void goUserCenter(Activity activity);

    void openFromHome(Activity activity, Intent intent);

    /**
     * Opens the screen a notification points at; null opens the default screen.
     */
    void openUiFromNotification(@Nullable SubIntent subIntent);

    boolean canNavTo(@NonNull SubIntent subIntent);

    void quitFromHome();

    void phoneCall(Activity activity, List<String> phones, View parent);

    /**
     * A screen to open later (e.g. from a notification), with the account it belongs to.
     */
    class SubIntent {
        /**
         * toBundle and from must use the same keys; renaming one means bundles already written can
         * no longer be read back.
         */
        private static final String KEY_INTENT = "intent";
        private static final String KEY_LOGIN_NEED = "login_need";
        private static final String KEY_ACCOUNT_ID = "account_id";

        public final Intent intent;
        public final boolean loginNeed;
        @Nullable
        public final String accountId;

        public SubIntent(@NonNull Intent intent, boolean loginNeed, @Nullable String accountId) {
            this.intent = intent;
            this.loginNeed = loginNeed;
            this.accountId = accountId;
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putParcelable(KEY_INTENT, intent);
            bundle.putBoolean(KEY_LOGIN_NEED, loginNeed);
            bundle.putString(KEY_ACCOUNT_ID, accountId);
            return bundle;
        }

        public static SubIntent from(Bundle bundle) {
            // A bundle without these keys gives a null intent, false for login_need and a null
            // account id.
            Intent intent = bundle.getParcelable(KEY_INTENT);
            return new SubIntent(intent, bundle.getBoolean(KEY_LOGIN_NEED), bundle.getString(KEY_ACCOUNT_ID));
        }
    }
}
