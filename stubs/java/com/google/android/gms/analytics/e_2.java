// Stand-in for Google Analytics' event hit builder: label, action and category of one event.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class e_2 {
    private final Map<String, String> hit = new HashMap<>();

    public e_2() {
        hit.put("t", "event");
    }

    /** setLabel */
    public e_2 b(String label) {
        hit.put("el", label);
        return this;
    }

    /** setAction */
    public e_2 a(String action) {
        hit.put("ea", action);
        return this;
    }

    /** setCategory */
    public e_2 c(String category) {
        hit.put("ec", category);
        return this;
    }

    /** build */
    public Map<String, String> a() {
        return new HashMap<>(hit);
    }
}
