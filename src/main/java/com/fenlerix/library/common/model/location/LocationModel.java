package com.fenlerix.library.common.model.location;

import java.io.Serializable;

/**
 * Modèle de données représentant toutes les informations de position courante de l'utilisateur
 */
public class LocationModel implements Serializable {

    //------------------------------------------------------
    // Constants
    //------------------------------------------------------
    private static final long serialVersionUID = 22805683974670487L;

    //------------------------------------------------------
    // Members
    //------------------------------------------------------
    // Local Data
    private long _time;
    private final double _latitude;
    private final double _longitude;
    private final double _altitude;
    private final float _course;
    private final float _speed;
    private final int _fix;
    private final int _satUsed;
    private final float _accuracy;
    private final long _generatedTime;
    /**
     * Not final and not set by any constructor, so it starts false and is the only state that can
     * change after construction besides the time.
     */
    private boolean _isTunnel;

    //------------------------------------------------------
    // Constructors
    //------------------------------------------------------
    /**
     * Constructeur
     *
     * @param latitude
     * @param longitude
     * @param altitude
     * @param course
     * @param speed
     * @param time
     * @param fix
     * @param accuracy
     * @param generatedTime
     * @param satUsed
     */
    public LocationModel(final double latitude, final double longitude, final double altitude, final float course, final float speed,
            final long time, final int fix, final float accuracy, final long generatedTime, final int satUsed) {
        // Constructor argument order differs from field order: time comes after speed, and satUsed
        // is last, after generatedTime. Keep call sites aligned when adding parameters.
        this._latitude = latitude;
        this._longitude = longitude;
        this._altitude = altitude;
        this._course = course;
        this._speed = speed;
        this._time = time;
        this._fix = fix;
        this._accuracy = accuracy;
        this._generatedTime = generatedTime;
        this._satUsed = satUsed;
    }

    /**
     * Constructeur avec latitude et longitude
     *
     * @param latitude
     * @param longitude
     */
    public LocationModel(final double latitude, final double longitude) {
        this._latitude = latitude;
        this._longitude = longitude;
        // Every field not passed in is set to -1, the value this class uses to mean "not
        // provided".
        this._altitude = -1;
        this._course = -1;
        this._speed = -1;
        this._time = -1;
        this._fix = -1;
        this._accuracy = -1;
        this._generatedTime = -1;
        this._satUsed = -1;
    }

    /**
     * Constructeur par défaut
     */
    public LocationModel() {
        // With no arguments, latitude and longitude are also -1. That is a real coordinate, so
        // callers cannot use the coordinates alone to tell a default instance apart.
        this._latitude = -1;
        this._longitude = -1;
        this._altitude = -1;
        this._course = -1;
        this._speed = -1;
        this._time = -1;
        this._fix = -1;
        this._accuracy = -1;
        this._generatedTime = -1;
        this._satUsed = -1;
    }

    //------------------------------------------------------
    // Getters
    //------------------------------------------------------
    public long getTime() {
        return _time;
    }

    /**
     * The only setter for a constructor value; other position fields stay as built.
     */
    public void setTime(long time) {
        _time = time;
    }

    /**
     * Accesseur en lecture sur _latitude
     *
     * @return latitude
     */
    public double getLatitude() {
        return this._latitude;
    }

    /**
     * Accesseur en lecture sur _longitude
     *
     * @return longitude
     */
    public double getLongitude() {
        return this._longitude;
    }

    /**
     * Accesseur en lecture sur _altitude
     *
     * @return altitude
     */
    public double getAltitude() {
        return this._altitude;
    }

    /**
     * Accesseur en lecture sur _course
     *
     * @return course
     */
    public float getCourse() {
        return this._course;
    }

    /**
     * Accesseur en lecture sur _speed
     *
     * @return speed
     */
    public float getSpeed() {
        return this._speed;
    }

    /**
     * Accesseur en lecture sur _fix
     *
     * @return fix
     */
    public int getFix() {
        return this._fix;
    }

    /**
     * Accesseur en lecture sur _satUsed
     *
     * @return satUsed
     */
    public int getSatUsed() {
        return this._satUsed;
    }

    /**
     * Accesseur en lecture sur _accuracy
     *
     * @return accuracy
     */
    public float getAccuracy() {
        return this._accuracy;
    }

    /**
     * Accesseur en lecture sur _generatedTime
     *
     * @return generatedTime
     */
    public long getGeneratedTime() {
        return this._generatedTime;
    }

    //------------------------------------------------------
    // Mutators
    //------------------------------------------------------
    public void setIsTunnel(boolean isTunnel) {
        _isTunnel = isTunnel;
    }

    //------------------------------------------------------
    // Getters / Setters
    //------------------------------------------------------
    public boolean isTunnel() {
        return _isTunnel;
    }

    //------------------------------------------------------
    // Overriden Methods
    //------------------------------------------------------
    @Override
    public String toString() {
        // Omits _satUsed and _isTunnel, so two instances with the same printed text may still
        // differ in those fields.
        return "LocationModel [_latitude=" + _latitude + ", _longitude=" + _longitude + ", _altitude=" + _altitude
                + ", _course=" + _course + ", _speed=" + _speed + ", _time=" + _time + ", _fix=" + _fix + ", _accuracy="
                + _accuracy + ", _generatedTime=" + _generatedTime + "]";
    }
}
