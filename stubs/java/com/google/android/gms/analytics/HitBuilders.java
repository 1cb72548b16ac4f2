// Stand-in for Google Analytics' hit builders: an event with its label, action and category, and a
// screen view with its custom dimensions.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder() {
            // The real builders key hits with a leading ampersand, such as "&t" and "&ec"; these
            // keys have none.
            hit.put("t", "event");
        }

        public EventBuilder setLabel(String label) {
            hit.put("el", label);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("ea", action);
            return this;
        }

        public EventBuilder setCategory(String category) {
            hit.put("ec", category);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class ScreenViewBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public ScreenViewBuilder() {
            hit.put("t", "screenview");
        }

        public ScreenViewBuilder setCustomDimension(int index, String value) {
            hit.put("cd" + index, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
