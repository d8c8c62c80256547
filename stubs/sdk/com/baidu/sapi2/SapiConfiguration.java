/*
 * Stand-in for the account sign-in SDK's configuration (the vendor SDK is not to be had). Written
 * from the project's callers (IkkApp, ClassroomApp); the values are kept, none reaches a server.
 */
package com.baidu.sapi2;

import android.content.Context;

import com.baidu.sapi2.utils.enums.Domain;

/**
 * Collects sign-in settings through a chained Builder and copies them into final fields at
 * build(); the Builder keeps the application context when there is one, and the environment is
 * DOMAIN_ONLINE unless set.
 */
public class SapiConfiguration {

    public final Context context;
    public final String tpl;
    public final String appId;
    public final String appSignKey;
    public final Domain environment;
    public final boolean customActionBar;
    public final boolean debug;

    private SapiConfiguration(Builder builder) {
        context = builder.context;
        tpl = builder.tpl;
        appId = builder.appId;
        appSignKey = builder.appSignKey;
        environment = builder.environment;
        customActionBar = builder.customActionBar;
        debug = builder.debug;
    }

    public static class Builder {
        private final Context context;
        private String tpl;
        private String appId;
        private String appSignKey;
        private Domain environment = Domain.DOMAIN_ONLINE;
        private boolean customActionBar;
        private boolean debug;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setProductLineInfo(String tpl, String appId, String appSignKey) {
            this.tpl = tpl;
            this.appId = appId;
            this.appSignKey = appSignKey;
            return this;
        }

        public Builder setRuntimeEnvironment(Domain environment) {
            this.environment = environment;
            return this;
        }

        public Builder customActionBar(boolean customActionBar) {
            this.customActionBar = customActionBar;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public SapiConfiguration build() {
            return new SapiConfiguration(this);
        }
    }
}
