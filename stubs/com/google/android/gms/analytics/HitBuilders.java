// Stand-in for Google Play services analytics (not served here): hits are plain parameter maps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Hit parameter keys here lack the "&" that the Google Play services analytics builders put on
 * them, so a hit holds "t" where the library sets "&t".
 */
public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder> {
        final Map<String, String> params = new HashMap<String, String>();

        @SuppressWarnings("unchecked")
        T set(String key, String value) {
            params.put(key, value);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() {
            set("t", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("el", label);
        }
    }

    public static class SocialBuilder extends HitBuilder<SocialBuilder> {
        public SocialBuilder() {
            set("t", "social");
        }

        public SocialBuilder setNetwork(String network) {
            return set("sn", network);
        }

        public SocialBuilder setAction(String action) {
            return set("sa", action);
        }

        public SocialBuilder setTarget(String target) {
            return set("st", target);
        }
    }
}
