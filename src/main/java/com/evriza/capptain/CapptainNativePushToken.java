package com.evriza.capptain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * Holds data about a native push token that can be sent
 * to Capptain by applications.
 */
public class CapptainNativePushToken implements Parcelable 
{
	/**
	 * Both fields may be null.
	 */
	private final String token;
	private final Type type;
    
    /**
     * Constructor.
     * @param token The remote notification service token as a string.
     * @param type The notification type related to the token.
     */
    public CapptainNativePushToken(final String token, final Type type) {
    	this.token = token;
    	this.type = type;
    }

    /**
     * Constructor from Parcel, reads back fields IN THE SAME ORDER they were written.
     */
    private CapptainNativePushToken(final Parcel in) {
    	// IMPORTANT - Always read values in the same order as writeToParcel()
    	token		= 	in.readString();
    	// An unknown or negative ordinal, including the -1 written for a null type, reads back as
    	// a null type.
    	type		=	fromOrdinal(in.readInt());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // IMPORTANT - Always write values in the same order as CapptainNativePushToken(Parcel in)
    	dest.writeString(token);
    	// -1 stands for a null type. Because the ordinal is written, reordering the enum constants
    	// changes which type a stored or in-flight parcel decodes to.
    	dest.writeInt((type == null) ? -1 : type.ordinal());
    }
    
    @Override
    public int describeContents() {
	    return 0;
    }
    
    /**
     * Required by the Parcelable contract for binder unmarshalling.
     */
    public final static Parcelable.Creator<CapptainNativePushToken> CREATOR 
    		= new Parcelable.Creator<CapptainNativePushToken>() 
    {
    	@Override
		public CapptainNativePushToken createFromParcel(final Parcel source) {
		    return new CapptainNativePushToken(source);
		}
		
		@Override
		public CapptainNativePushToken[] newArray(final int size) {
		    return new CapptainNativePushToken[size];
		}
	};

	/**
	 * @return The remote notification service token as a string.
	 */
	public final String getToken() {
		return token;
	}

	/**
	 * @return The notification type related to the token.
	 */
	public final Type getType() {
		return type;
	}
	
    // Maps a parcelled ordinal back to its type, null when out of range
    public static Type fromOrdinal(int ordinal) {
        Type[] values = Type.values();
        // Guards against -1 and against ordinals written by a peer whose enum has more constants.
        if (ordinal < 0 || ordinal >= values.length) {
        	return null;
        }
        return values[ordinal];
    }

	/**
	 * The type of native push token supported by Capptain.
	 */
	public enum Type 
	{
		/**
		 * The order matters: ordinals are sent over the wire.
		 */
		C2DM,
		GCM,
		ADM;

		@Override
		public final String toString() {
			// The lower-case form uses Locale.US, so the result does not depend on the device locale,
			// for example "gcm".
			return this.name().toLowerCase(Locale.US);
		}
	}
}
