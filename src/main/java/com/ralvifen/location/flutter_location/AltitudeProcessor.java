package com.ralvifen.location.flutter_location;

/**
 * Smooths raw altitude readings: the reported altitude is the mean of the last few readings, so a
 * single noisy fix does not make the altitude jump.
 */
public class AltitudeProcessor {
    private static final int WINDOW = 5;
    private final double[] readings = new double[WINDOW];
    private int count = 0;

    public double processAltitude(double altitude) {
        readings[count % WINDOW] = altitude;
        count++;
        int size = Math.min(count, WINDOW);
        double sum = 0;
        for (int i = 0; i < size; i++) {
            sum += readings[i];
        }
        return sum / size;
    }
}
