/*
 * Plain fields that Gson fills by name from the /auth answer, and any JSON field that isn't
 * present stays null. Being Serializable lets the whole result, with its nested thing and
 * subscriptions, travel in a fragment's argument Bundle.
 */
package com.ralvelio.android.libs.auth.network.auth;

import java.io.Serializable;
import java.util.List;

/**
 * The sign-in server's answer to POST /auth: a token for the link call, the account's thing and
 * its subscriptions.
 */
public class PostAuthResult implements Serializable {

    private String token;
    private ThingResult thing;
    /**
     * Null, not an empty list, when the answer has no subscriptions field.
     */
    private List<SubscriptionResult> subscriptions;

    public String getToken() {
        return token;
    }

    public ThingResult getThing() {
        return thing;
    }

    public List<SubscriptionResult> getSubscriptions() {
        return subscriptions;
    }

    public static class ThingResult implements Serializable {
        private String id;
        private String label;

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }
    }

    public static class SubscriptionResult implements Serializable {
        private String id;
        private String label;
        private String deploymentUrl;

        public String getId() {
            return id;
        }

        /**
         * The getter's name differs from the field's, but Gson fills the field from the JSON key
         * label.
         */
        public String getSubscriptionLabel() {
            return label;
        }

        public String getDeploymentUrl() {
            return deploymentUrl;
        }
    }
}
