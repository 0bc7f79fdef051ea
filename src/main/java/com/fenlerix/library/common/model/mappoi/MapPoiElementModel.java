package com.fenlerix.library.common.model.mappoi;

/**
 * Un POI de la carte peut être composé de plusieurs éléments.
 * Ce modèle décrit un élément du POI
 */
public class MapPoiElementModel {

    //------------------------------------------------------
    // Membres
    //------------------------------------------------------
    private int _id;
    /**
     * Each element is a segment from point A to point B, kept as two separate coordinate pairs.
     */
    private double _latitudeA;
    private double _longitudeA;
    private double _latitudeB;
    private double _longitudeB;
    private int _detection_width;
    private int _speed_limit;
    private int _course;

    //------------------------------------------------------
    // Constructeur
    //------------------------------------------------------
    /**
     * Constructeur
     *
     * @param id
     * @param latitudeA
     * @param longitudeA
     * @param latitudeB
     * @param longitudeB
     * @param course
     * @param detectionWidth
     * @param speedLimit
     */
    public MapPoiElementModel(final int id, final double latitudeA, final double longitudeA, final double latitudeB,
            final double longitudeB, final int course, final int detectionWidth, final int speedLimit) {
        // The constructor takes course before detectionWidth and speedLimit, while the fields
        // declare course last. Match arguments by name, not by field order.
        this._id = id;
        this._latitudeA = latitudeA;
        this._longitudeA = longitudeA;
        this._latitudeB = latitudeB;
        this._longitudeB = longitudeB;
        this._detection_width = detectionWidth;
        this._course = course;
        this._speed_limit = speedLimit;
    }

    //------------------------------------------------------
    // Accesseurs
    //------------------------------------------------------
    /**
     * Accesseur en lecture sur _id
     *
     * @return _id
     */
    public int get_id() {
        // Getter names keep the underscore field names, such as get_id. Renaming them changes the
        // public API that callers use.
        return this._id;
    }

    /**
     * Accesseur en lecture sur _latitudeA
     *
     * @return _latitudeA
     */
    public double get_latitudeA() {
        return this._latitudeA;
    }

    /**
     * Accesseur en lecture sur _longitudeA
     *
     * @return _longitudeA
     */
    public double get_longitudeA() {
        return this._longitudeA;
    }

    /**
     * Accesseur en lecture sur _latitudeB
     *
     * @return _latitudeB
     */
    public double get_latitudeB() {
        return this._latitudeB;
    }

    /**
     * Accesseur en lecture sur _longitudeB
     *
     * @return _longitudeB
     */
    public double get_longitudeB() {
        return this._longitudeB;
    }

    /**
     * Accesseur en lecture sur _detection_width
     *
     * @return _detection_width
     */
    public int get_detection_width() {
        return this._detection_width;
    }

    /**
     * Accesseur en lecture sur _speed_limit
     *
     * @return _speed_limit
     */
    public int get_speed_limit() {
        return this._speed_limit;
    }

    /**
     * Accesseur en lecture sur _course
     *
     * @return _course
     */
    public int get_course() {
        return this._course;
    }
}
