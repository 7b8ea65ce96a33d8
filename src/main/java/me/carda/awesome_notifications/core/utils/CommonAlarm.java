/*
 * Holds one alarm record as a mutable bean and converts it to and from a string-keyed map. toMap
 * writes each field under a fixed key and fromMapObject reads the same keys back, so a map from
 * toMap rebuilds the same field values. Renaming a key in only one of the two methods breaks that
 * round trip, including the one camelCase key, autoCloseSecond.
 */
package me.carda.awesome_notifications.core.utils;

import java.util.HashMap;
import java.util.Map;

public class CommonAlarm {
    private long id;
    private long commonAlarmId;
    private String time;
    private String cycle;
    private int isShow;
    private String label;
    private String audio;
    private Integer autoCloseSecond;

    /**
     * Starts every field at zero or an empty string except autoCloseSecond, which stays null until
     * set, so a fresh instance returns no null from its String getters.
     */
    public CommonAlarm() {
        this.id = 0;
        this.commonAlarmId = 0;
        this.time = "";
        this.cycle = "";
        this.isShow = 0;
        this.label = "";
        this.audio = "";
        this.autoCloseSecond = null;
    }

    public long getId() {
        return id;
    }

    public long getCommonAlarmId() {
        return commonAlarmId;
    }

    public String getCycle() {
        return cycle;
    }

    public int getIsShow() {
        return isShow;
    }

    public String getTime() {
        return time;
    }

    public String getLabel() {
        return label;
    }

    public String getAudio() {
        return audio;
    }

    public Integer getAutoCloseSecond() {
        return autoCloseSecond;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCommonAlarmId(long commonAlarmId) {
        this.commonAlarmId = commonAlarmId;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setAutoCloseSecond(Integer autoCloseSecond) {
        this.autoCloseSecond = autoCloseSecond;
    }

    public Map<String, Object> toMap(){
        Map<String, Object> result = new HashMap<>();
        result.put("id", this.id);
        result.put("common_alarm_id", this.commonAlarmId);
        result.put("time", this.time);
        result.put("cycle", this.cycle);
        result.put("is_show", this.isShow);
        result.put("label", this.label);
        result.put("audio", this.audio);
        // Stored even when null, so the key is always present and holds null when unset.
        result.put("autoCloseSecond", this.autoCloseSecond);
        return result;
    }

    /**
     * Each entry is cast to the boxed type toMap writes. A missing id, common_alarm_id or is_show
     * throws NullPointerException when unboxed into the primitive setter, and an id held as
     * Integer instead of Long throws ClassCastException. Missing String keys or a missing
     * autoCloseSecond just become null.
     */
    public static CommonAlarm fromMapObject(Map<String, Object> map){

        CommonAlarm commonAlarm = new CommonAlarm();

        commonAlarm.setId((Long) map.get("id"));
        commonAlarm.setCommonAlarmId((Long) map.get("common_alarm_id"));
        commonAlarm.setTime((String) map.get("time"));
        commonAlarm.setCycle((String) map.get("cycle"));
        commonAlarm.setIsShow((Integer) map.get("is_show"));
        commonAlarm.setLabel((String) map.get("label"));
        commonAlarm.setAudio((String) map.get("audio"));
        commonAlarm.setAutoCloseSecond((Integer) map.get("autoCloseSecond"));

        return commonAlarm;
    }

    @Override
    public String toString() {
        return "CommonAlarm{" +
                "id=" + id +
                ", commonAlarmId=" + commonAlarmId +
                ", time='" + time + '\'' +
                ", cycle='" + cycle + '\'' +
                ", isShow=" + isShow +
                ", label='" + label + '\'' +
                ", audio='" + audio + '\'' +
                ", autoCloseSecond=" + autoCloseSecond +
                '}';
    }
}
