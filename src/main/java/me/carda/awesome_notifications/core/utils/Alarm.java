/*
 * Holds one alarm's fields as a mutable bean and converts them to and from a string-keyed map. The
 * map constructor and toMap use the same key set, where alarm_id and is_show are snake case and
 * dayIndex and autoCloseSecond are camel case. Other code that builds or reads these maps must use
 * exactly these key names.
 */
package me.carda.awesome_notifications.core.utils;

import java.util.HashMap;
import java.util.Map;

public class Alarm {
    private long id = 0;
    private long alarmId = 0;
    private String time = "";
    private String work = "";
    private int isShow = 0;
    private String label = "";
    private int dayIndex = 0;
    private String audio = "";
    /**
     * Boxed so that it can be null, meaning no value, unlike the other numeric fields.
     */
    private Integer autoCloseSecond = null;

    public Alarm() {
    }

    // 构造函数从 Map 创建实例
    public Alarm(Map<String, Object> map) {
        // The numeric keys must hold Integer values, and any other boxed type throws
        // ClassCastException. A missing id, alarm_id, is_show or dayIndex gives null, and unboxing
        // that null throws NullPointerException. The int values for id and alarmId are widened to
        // long.
        this.id = (Integer) map.get("id");
        this.alarmId = (Integer) map.get("alarm_id");
        // A missing string key sets the field to null, replacing the empty-string default.
        this.time = (String) map.get("time");
        this.work = (String) map.get("work");
        this.isShow = (Integer) map.get("is_show");
        this.label = (String) map.get("label");
        this.dayIndex = (Integer) map.get("dayIndex");
        this.audio = (String) map.get("audio");
        // Stays boxed, so a missing key leaves null rather than failing.
        this.autoCloseSecond = (Integer) map.get("autoCloseSecond");
    }

    // Getters and Setters

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(long alarmId) {
        this.alarmId = alarmId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getDayIndex() {
        return dayIndex;
    }

    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public Integer getAutoCloseSecond() {
        return autoCloseSecond;
    }

    public void setAutoCloseSecond(Integer autoCloseSecond) {
        this.autoCloseSecond = autoCloseSecond;
    }

    // Convert to Map
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // id and alarmId are boxed here as Long, not Integer. autoCloseSecond may be put as null,
        // which HashMap accepts.
        map.put("id", id);
        map.put("alarm_id", alarmId);
        map.put("time", time);
        map.put("work", work);
        map.put("is_show", isShow);
        map.put("label", label);
        map.put("dayIndex", dayIndex);
        map.put("audio", audio);
        map.put("autoCloseSecond", autoCloseSecond);
        return map;
    }
}
