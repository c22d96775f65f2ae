/*
 * Turns bridge JSON into a Map parsed by Gson, accepting either a single object or a queued array.
 */
package com.velmevex.ggw;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

public class ToolBase {

    /**
     * 桥接消息的JSON对象转为Map；JSON数组（消息队列）取第一个对象。
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMap(String json) {
        Gson gson = new Gson();
        if (json.trim().startsWith("[")) {
            List<Map<String, Object>> list = gson.fromJson(json, List.class);
            // Only the first queued message is returned; an empty array throws
            // IndexOutOfBoundsException.
            return list.get(0);
        }
        return gson.fromJson(json, Map.class);
    }
}
