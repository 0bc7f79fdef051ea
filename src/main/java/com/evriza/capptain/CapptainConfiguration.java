package com.evriza.capptain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds data used by Capptain SDK during on-device SDK configuration.
 */
public class CapptainConfiguration implements Parcelable 
{
    /**
     * May be null. Parcel's writeString and readString carry null through unchanged.
     */
    private String name;
    
    /**
     * Leaves the name null until setName is called.
     */
    public CapptainConfiguration() {}

    /**
     * Constructor from Parcel, reads back fields IN THE SAME ORDER they were written.
     */
    private CapptainConfiguration(Parcel in) {
    	// IMPORTANT - Always read values in the same order as writeToParcel()
    	name		= 	in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // IMPORTANT - Always write values in the same order as CapptainConfiguration(Parcel in)
    	dest.writeString(name);
    }
    
    @Override
    public int describeContents() {
	    // Reports no special contents such as file descriptors.
	    return 0;
    }
    
    /**
     * Required by the Parcelable contract. Binder looks this field up to rebuild instances from a
     * Parcel.
     */
    public final static Parcelable.Creator<CapptainConfiguration> CREATOR = new Parcelable.Creator<CapptainConfiguration>() {
    	@Override
		public CapptainConfiguration createFromParcel(Parcel source) {
		    return new CapptainConfiguration(source);
		}
		
		@Override
		public CapptainConfiguration[] newArray(int size) {
		    return new CapptainConfiguration[size];
		}
	};

	/**
	 * @return The Capptain configuration name.
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @param name Capptain configuration name to set.
	 */
	public final void setName(String name) {
		this.name = name;
	}
}
