package com.j122010.regisli0n.utils;

/**
 * Dice si un punto cae en la zona de servicio, la provincia de Napo (Ecuador), en un rectángulo
 * aproximado: latitud de 0.0 a -1.6 y longitud de -78.5 a -76.9.
 */
public class NapoCoordinatesValidator {
    private static final double LAT_MIN = -1.6;
    private static final double LAT_MAX = 0.0;
    private static final double LON_MIN = -78.5;
    private static final double LON_MAX = -76.9;

    public NapoCoordinatesValidator() {
    }

    public boolean isValidCoordinates(double lat, double lon) {
        return lat >= LAT_MIN && lat <= LAT_MAX && lon >= LON_MIN && lon <= LON_MAX;
    }
}
