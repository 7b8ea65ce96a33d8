/*
 * Holds one work entry as plain fields: a long id, an int show flag, a name, a color, an optional
 * compensation amount, an optional hourly-wage flag, and start and end times kept as strings.
 * toMap and fromMapObject convert it to and from a Map. The keys are "id", "name", "is_show",
 * "color", "compensation", "isHourlyWage", "start_time" and "end_time", and both methods use the
 * same keys, so a map made by toMap reads back into an equal set of fields.
 */
package me.carda.awesome_notifications.core.utils;

import java.util.HashMap;
import java.util.Map;

public class Work {
    private long id;
    private  int isShow;
    private  String name;
    private  String color;
    private String startTime;
    /**
     * Compensation and the hourly-wage flag are boxed, so null can mean no value; the constructor
     * and setters can store null as well.
     */
    private  Double compensation = null;
    private  Integer isHourlyWage;
    private String endTime;

    /**
     * Leaves id and isShow at 0 and every object field null until the setters fill them.
     */
    public Work () {

    }

    public Work(long id, int isShow, String name, String color, Double compensation, Integer isHourlyWage, String startTime, String endTime) {
        this.id = id;
        this.isShow = isShow;
        this.name = name;
        this.color = color;
        this.compensation = compensation;
        this.isHourlyWage = isHourlyWage;
        this.startTime = startTime;
        this.endTime = endTime;
    }



    public long getId() {
        return id;
    }

    public int getIsShow() {
        return isShow;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public String getStartTime() {
        return startTime;
    }
    public Double getCompensation() {
        return compensation;

    }
    public Integer getIsHourlyWage() {
        return isHourlyWage;

    }
    public String getEndTime() {

        return endTime;
    }



    public void setId(long id) {
        this.id = id;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCompensation(Double compensation) {
        this.compensation = compensation;
    }

    public void setIsHourlyWage(Integer isHourlyWage) {
        this.isHourlyWage = isHourlyWage;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Values are boxed as stored: id becomes a Long, isShow an Integer, and compensation and
     * isHourlyWage go in as they are, null included. Unlike the other snake_case keys, the
     * hourly-wage key stays camelCase.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", this.id);
        map.put("name", this.name);
        map.put("is_show", this.isShow);
        map.put("color", this.color);
        map.put("compensation", this.compensation);
        map.put("isHourlyWage", this.isHourlyWage);
        map.put("start_time", this.startTime);
        map.put("end_time", this.endTime);
        return map;
    }
    /**
     * Each value must already be of the exact boxed type toMap puts there, or the cast throws
     * ClassCastException. A missing or null "id" or "is_show" throws NullPointerException when it
     * is unboxed, while missing object fields simply become null.
     */
    public static Work fromMapObject(Map<String, Object> map) {
        // The cast needs a Long; an Integer stored under "id" (for example 5 rather than 5L)
        // throws ClassCastException instead of widening.
        long id = (long) map.get("id");
        int isShow = (int) map.get("is_show");
        String name = (String) map.get("name");
        String color = (String) map.get("color");
        // Compensation must be a Double here; an Integer such as 100 fails the cast, while 100.0
        // works.
        Double compensation = (Double) map.get("compensation");
        Integer isHourlyWage = (Integer) map.get("isHourlyWage");
        String startTime = (String) map.get("start_time");
        String endTime = (String) map.get("end_time");
        return new Work(id, isShow, name, color, compensation, isHourlyWage, startTime, endTime);
    }



    @Override
    public String toString() {
        // Compensation is printed inside quotes like the string fields, and null fields print as
        // null.
        return "Work{" +
                "id=" + id +
                ", isShow=" + isShow +
                ", name='" + name + '\'' +
                ", color='" + color + '\'' +
                ", compensation='" + compensation + '\'' +
                ", isHourlyWage=" + isHourlyWage +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                '}';
    }

}
