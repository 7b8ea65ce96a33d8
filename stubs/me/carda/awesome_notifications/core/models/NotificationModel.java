// Stand-in for awesome_notifications' notification model: the content and the schedule fields,
// read from the map the plugin's callers build and carried as JSON to the alarm screen.
package me.carda.awesome_notifications.core.models;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class NotificationModel {
    private static final Gson gson = new Gson();

    public NotificationContentModel content;
    public Map<String, Object> schedule;

    @SuppressWarnings("unchecked")
    public NotificationModel fromMap(Map<String, Object> map) {
        Map<String, Object> contentMap = (Map<String, Object>) map.get("content");
        content = new NotificationContentModel();
        content.id = ((Number) contentMap.get("id")).intValue();
        content.payload = new HashMap<>();
        Map<String, Object> payload = (Map<String, Object>) contentMap.get("payload");
        if (payload != null) {
            payload.forEach((key, value) -> content.payload.put(key, value == null ? null : String.valueOf(value)));
        }
        schedule = map.get("schedule") == null ? null : new HashMap<>((Map<String, Object>) map.get("schedule"));
        return this;
    }

    public NotificationModel fromJson(String json) {
        return gson.fromJson(json, NotificationModel.class);
    }

    public String toJson() {
        return gson.toJson(this);
    }
}
