/*
 * Resolves a whole-string placeholder such as "${key}" against a map, returning the mapped value's
 * text, or an empty string when the key is absent.
 */
package com.galleto.loan.utils;

import java.util.HashMap;
import java.util.Map;

public class StringFormatUtil {
    public static String getValue(String text, Map<String, Object> params) {
        return getValue(text, params, "${", "}");
    }

    public static String getValue(String text, Map<String, Object> params, String prefix, String afterfix) {
        // Text is replaced only when the entire string is wrapped by prefix and suffix; anything
        // else is returned unchanged. A null value also yields "".
        if (text.startsWith(prefix) && text.endsWith(afterfix)) {
            int preIndex = prefix.length();
            int afterIndex = text.lastIndexOf(afterfix);
            text = text.substring(preIndex, afterIndex);
            Object o = params.get(text);
            if (o != null)
                text = o.toString();
            else text = "";
        }
        return text;
    }

    public static String getBlankValue(String text, Map<String, Object> params) {
        return "";
    }

    public static void main(String[] args) {
        String name = "${whj}";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", "帅的不要不要的");
        // The map holds only "name", so "${whj}" resolves to "" and an empty line prints.
        System.out.println(getValue(name, params));
    }
}
