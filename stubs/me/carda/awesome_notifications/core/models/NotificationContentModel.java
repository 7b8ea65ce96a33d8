// Stand-in for awesome_notifications' content model: the id and the payload, whose values are
// strings.
package me.carda.awesome_notifications.core.models;

import java.util.Map;

public class NotificationContentModel {
    public Integer id;
    public Map<String, String> payload;
}
