package com.fenlerix.library.common.model.mappoi;

import com.rennorex.location.LatLon;

import java.util.List;

/**
 * Modèle d'un POI de la carte.
 * Un POI comporte des informations géographiques (éléments et vecteurs)
 * et un type de POI.
 * Une durée de blocage peut également être spécifiée.
 */
public class MapPoiModel {

    //------------------------------------------------------
    // Membres
    //------------------------------------------------------
    private int _id;
    /**
     * _id is an int and _uniqueId is a separate string; the two are stored side by side and are
     * never derived from one another.
     */
    private String _uniqueId;
    private int _poiType;
    private int _durationJam;
    private int _confirmationCount;
    private long _lastObservationDate;
    private String _countryCode;
    /**
     * Both lists are stored by reference, not copied. Changes made by the caller, or through the
     * getters, are visible in this model. A null list is accepted and returned as is.
     */
    private List<MapPoiElementModel> _elements;
    private List<LatLon> _vectors;

    //------------------------------------------------------
    // Constructeur
    //------------------------------------------------------
    /**
     * Constructeur
     *
     * @param id
     * @param uniqueId
     * @param poiType
     * @param confirmationCount
     * @param lastObservationDate
     * @param elements
     * @param vectors
     * @param countryCode
     */
    public MapPoiModel(final int id, final String uniqueId, final int poiType, final int confirmationCount,
            final long lastObservationDate, final List<MapPoiElementModel> elements, final List<LatLon> vectors, final String countryCode) {
        // Without a jam-duration argument, _durationJam is fixed at 0.
        this._id = id;
        this._uniqueId = uniqueId;
        this._poiType = poiType;
        this._durationJam = 0;
        this._elements = elements;
        this._confirmationCount = confirmationCount;
        this._lastObservationDate = lastObservationDate;
        this._vectors = vectors;
        this._countryCode = countryCode;
    }

    /**
     * Constructeur avec durée de blocage
     *
     * @param id
     * @param uniqueId
     * @param poiType
     * @param durationJam
     * @param confirmationCount
     * @param lastObservationDate
     * @param elements
     * @param vectors
     * @param countryCode
     */
    public MapPoiModel(final int id, final String uniqueId, final int poiType, final int durationJam,
            final int confirmationCount, final long lastObservationDate, final List<MapPoiElementModel> elements,
            final List<LatLon> vectors, final String countryCode) {
        // Same as the other constructor, except that durationJam is taken from the caller. Its
        // position between poiType and confirmationCount shifts every later argument compared with
        // the shorter overload.
        super();
        this._id = id;
        this._uniqueId = uniqueId;
        this._poiType = poiType;
        this._durationJam = durationJam;
        this._elements = elements;
        this._confirmationCount = confirmationCount;
        this._lastObservationDate = lastObservationDate;
        this._vectors = vectors;
        this._countryCode = countryCode;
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
        return this._id;
    }

    /**
     * Accesseur en lecture sur _uniqueId
     *
     * @return _uniqueId
     */
    public String get_uniqueId() {
        return this._uniqueId;
    }

    /**
     * Accesseur en lecture sur _poiType
     *
     * @return _poiType
     */
    public int get_poiType() {
        return this._poiType;
    }

    /**
     * Accesseur en lecture sur _durationJam
     *
     * @return _durationJam
     */
    public int get_durationJam() {
        return this._durationJam;
    }

    /**
     * Accesseur en lecture sur _confirmationCount
     *
     * @return _confirmationCount
     */
    public int get_confirmationCount() {
        return this._confirmationCount;
    }

    /**
     * Accesseur en lecture sur _lastObservationDate
     *
     * @return _lastObservationDate
     */
    public long get_lastObservationDate() {
        return this._lastObservationDate;
    }

    /**
     * Accesseur en lecture sur _elements
     *
     * @return _elements
     */
    public final List<MapPoiElementModel> get_elements() {
        // Returns the stored list itself, so callers can modify the model's elements.
        return this._elements;
    }

    /**
     * Accesseur en lecture sur _vectors
     *
     * @return _vectors
     */
    public List<LatLon> get_vectors() {
        return this._vectors;
    }

    /**
     * Accesseur en lecture sur _countryCode
     *
     * @return code pays
     */
    public String get_countryCode() {
        return _countryCode;
    }
}
