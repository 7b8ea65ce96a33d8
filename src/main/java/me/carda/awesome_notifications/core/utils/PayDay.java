package me.carda.awesome_notifications.core.utils;

/**
 * A pay day; common alarms of cycle 4 ring on these dates.
 */
public class PayDay {
    private long mid;
    private String date = "";

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
