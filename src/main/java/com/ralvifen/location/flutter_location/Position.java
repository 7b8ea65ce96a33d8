/*
 * Mutable holder for one fix, sent to Flutter as the text from toJson. LocationPlugin stores
 * -999999 as altitude and -1 as speed when the device gives none.
 */
package com.ralvifen.location.flutter_location;

/**
 * One latitude, longitude, altitude and speed, each Position its own.
 */
public class Position {
  /**
   * These initial values are always overwritten by the only constructor.
   */
  double latitude = 0.0;
  double longitude = 0.0;
  double altitude = 0.0;
  double speed = 0.0;

  public Position(double latitude, double longitude, double altitude, double speed) {
    this.latitude = latitude;
    this.longitude = longitude;
    this.altitude = altitude;
    this.speed = speed;
  }

  public double getAltitude() {
    return altitude;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public double getSpeed() {
    return speed;
  }

  public void setAltitude(double altitude) {
    this.altitude = altitude;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public void setSpeed(double speed) {
    this.speed = speed;
  }

  /**
   * Built by string concatenation, so Position(1.5, 2.0, -999999, -1) gives
   * {"latitude":1.5,"longitude":2.0,"altitude":-999999.0,"speed":-1.0}.
   */
  public String toJson() {
    return "{\"latitude\":" + this.latitude + ","
            + "\"longitude\":" + this.longitude + "," + "\"altitude\":" + this.altitude + "," + "\"speed\":" + this.speed + "}";
  }
}
