// Stand-in for Google Analytics' screen view hit builder, with its custom dimensions.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class h_2 {
    private final Map<String, String> hit = new HashMap<>();

    public h_2() {
        hit.put("t", "screenview");
    }

    /** setCustomDimension */
    public h_2 a(int index, String value) {
        hit.put("cd" + index, value);
        return this;
    }

    /** build */
    public Map<String, String> a() {
        return new HashMap<>(hit);
    }
}
