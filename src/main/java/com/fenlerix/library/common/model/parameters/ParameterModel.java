package com.fenlerix.library.common.model.parameters;

/**
 * Modèle Parameter (Key / Valeur)
 */
public class ParameterModel {

    //------------------------------------------------------
    // Membres
    //------------------------------------------------------
    protected final int _id;
    /**
     * Both the key and the value are plain ints with no validation. Fields are protected final so
     * subclasses can read them but not reassign them.
     */
    protected final int _value;

    //------------------------------------------------------
    // Constructeur
    //------------------------------------------------------
    /**
     * Constructeur
     *
     * @param id    Identifiant de la clé du paramètre
     * @param value valeur de la clé
     */
    public ParameterModel(final int id, final int value) {
        this._id = id;
        this._value = value;
    }

    //------------------------------------------------------
    // Méthodes
    //------------------------------------------------------
    /**
     * Retourne l'identifiant du paramètre
     *
     * @return identifiant du paramètre
     */
    public int getId() {
        return _id;
    }

    /**
     * Retourne la valeur du paramètre
     *
     * @return valeur du paramètre
     */
    public int getValue() {
        return _value;
    }

}
