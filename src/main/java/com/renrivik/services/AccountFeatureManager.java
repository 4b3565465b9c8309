/*
 * Keeps the account's feature flags as a map from flag key to Boolean and answers whether a
 * feature is on. The map starts empty, so every feature reads as off until a
 * StartupIQReceivedEvent reaches onEvent. That event then replaces the whole map with its flags.
 */
package com.renrivik.services;

import com.renrivik.events.Event;
import com.renrivik.events.StartupIQReceivedEvent;

import java.util.HashMap;
import java.util.Map;

public class AccountFeatureManager {
    private Map<String, Boolean> features;

    public enum AccountFeature {
        VIDEO("video"),
        EDIT("message_editing"),
        CREATE_ROOMS("create_rooms");

        private String value;

        AccountFeature(String val) {
            this.value = val;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public AccountFeatureManager() {
        Event.eventBus.register(this);

        if (features == null) {
            features = new HashMap<>();
        }
    }

    public boolean hasFeature(AccountFeature feature) {
        // Looks up by the enum's string key, so EDIT reads "message_editing", and treats a missing
        // entry as off.
        Boolean value = features.get(feature.toString());
        return value != null && value;
    }

    public void onEvent(StartupIQReceivedEvent event) {
        features = event.getStartupIQ().getFeatureFlags();
    }
}
