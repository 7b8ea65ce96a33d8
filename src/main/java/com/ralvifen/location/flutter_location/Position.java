package com.ralvifen.location.flutter_location;

/**
 * All fields are static. Every Position instance shares one latitude, longitude, altitude and
 * speed, and the constructor overwrites them for all holders.
 */
public class Position {
  static double latitude = 0.0;
  static double longitude = 0.0;
  static double altitude = 0.0;
  static double speed = 0.0;

  public Position(double latitude, double longitude, double altitude, double speed) {
    this.latitude = latitude;
    this.longitude = longitude;
    this.altitude = altitude;
    this.speed = speed;
  }

  public static double getAltitude() {
    return altitude;
  }

  public static double getLatitude() {
    return latitude;
  }

  public static double getLongitude() {
    return longitude;
  }

  public static double getSpeed() {
    return speed;
  }

  public static void setAltitude(double altitude) {
    Position.altitude = altitude;
  }

  public static void setLatitude(double latitude) {
    Position.latitude = latitude;
  }

  public static void setLongitude(double longitude) {
    Position.longitude = longitude;
  }

  public static void setSpeed(double speed) {
    Position.speed = speed;
  }

  /**
   * Doubles are joined using their default text form. For example, an altitude of -999999 is
   * written as -999999.0.
   */
  public String toJson() {
    String json = String.format("{\"latitude\":" + this.latitude + ","
            + "\"longitude\":" + this.longitude + "," + "\"altitude\":" + this.altitude + "," + "\"speed\":" + this.speed + "}");
    return json;
  }
}
