/*
 * Splits the text after the first ? on &, compares each raw name exactly, and percent-decodes only
 * the value.
 */
package com.zalveno.appbase.utils;

import android.net.Uri;

/**
 * Reads the query parameters of a URI kept as a string, whatever its scheme.
 */
public class StringUriEx {
    private final String uri;

    public StringUriEx(String uri) {
        this.uri = uri;
    }

    /**
     * The decoded value of the first parameter with this name, or null when there is none.
     */
    public String getParameter(String name) {
        int query = uri == null ? -1 : uri.indexOf('?');
        if (query < 0)
            return null;
        for (String pair : uri.substring(query + 1).split("&")) {
            int equals = pair.indexOf('=');
            // Example: for a?x=1&y, x gives 1, y gives "" because it has no =, and z gives null; a
            // null URI or one without ? also gives null.
            if (pair.substring(0, equals < 0 ? pair.length() : equals).equals(name))
                return equals < 0 ? "" : Uri.decode(pair.substring(equals + 1));
        }
        return null;
    }
}
