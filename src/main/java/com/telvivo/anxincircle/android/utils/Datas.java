/*
 * Builds ordered request-parameter maps from alternating key and value arguments.
 */
package com.telvivo.anxincircle.android.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class Datas {

    /**
     * paramsOf("a", "1", "b", null) gives {a=1}: pairs with a null value are dropped, as Retrofit's
     * FieldMap refuses null values.
     */
    public static Map<String, String> paramsOf(String... keyValues) {
        Map<String, String> params = new LinkedHashMap<>();
        // Steps two at a time while a full pair remains, so an odd trailing key is ignored: ("a",
        // "1", "b") gives {a=1}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return params;
    }
}
