/*
 * Stand-in for Google Play services Analytics' hit builders (not served here), under the names
 * the app calls: h.c builds an event with b(category), a(action), c(label), a(long value), and
 * a() returns the hit.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class h {

    public static class c {

        private final Map<String, String> hit = new HashMap<>();

        public c() {
            hit.put("type", "event");
        }

        public c b(String category) {
            hit.put("category", category);
            return this;
        }

        public c a(String action) {
            hit.put("action", action);
            return this;
        }

        public c c(String label) {
            hit.put("label", label);
            return this;
        }

        public c a(long value) {
            hit.put("value", Long.toString(value));
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }
}
