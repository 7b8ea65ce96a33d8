package me.carda.awesome_notifications.core.utils;

/**
 * A member's shift on one date: the work class it belongs to and whether it is shown.
 */
public class MemberEvent {
    private long mid;
    private long classId;
    private String date = "";
    private int isShow = 0;

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }
}
