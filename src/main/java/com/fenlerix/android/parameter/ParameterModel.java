/*
 * Android-parcelable form of the library parameter model: an integer id with an integer value,
 * written to and read from a Parcel as two ints. fromBaseList converts the library's models into
 * this type.
 */
package com.fenlerix.android.parameter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ParameterModel extends com.fenlerix.library.common.model.parameters.ParameterModel implements Parcelable {

    /**
     * Builds a new list of this subclass with each id and value copied in the same order; an empty
     * input gives an empty list.
     */
    public static List<ParameterModel> fromBaseList(List<com.fenlerix.library.common.model.parameters.ParameterModel> parameterModels) {
        List<ParameterModel> parameterModelList = new ArrayList<>();
        for (com.fenlerix.library.common.model.parameters.ParameterModel parameterModel : parameterModels) {
            parameterModelList.add(new ParameterModel(parameterModel.getId(), parameterModel.getValue()));
        }
        return parameterModelList;
    }

    public ParameterModel(int id, int value) {
        super(id, value);
    }

    // Parcelling part
    public ParameterModel(Parcel in){
        // Order must correspond to writeToParcel
        super(in.readInt(),in.readInt());
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written before the value; the Parcel constructor reads them in that order
        // because Java evaluates the two readInt arguments left to right.
        dest.writeInt(getId());
        dest.writeInt(getValue());
    }

    /**
     * Used by Android to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ParameterModel> CREATOR = new Parcelable.Creator<ParameterModel>() {
        public ParameterModel createFromParcel(Parcel in) {
            return new ParameterModel(in);
        }

        public ParameterModel[] newArray(int size) {
            return new ParameterModel[size];
        }
    };
}
