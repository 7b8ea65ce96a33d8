// Stand-in for awesome_notifications' exception type.
package me.carda.awesome_notifications.core.exceptions;

public class AwesomeNotificationsException extends RuntimeException {
    public AwesomeNotificationsException(String message) {
        super(message);
    }
}
