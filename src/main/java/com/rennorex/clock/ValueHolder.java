/*
 * Holds one optional value. setValue ignores null, so once a value is set hasValue stays true, and
 * before that getValue returns null.
 */
package com.rennorex.clock;

public final class ValueHolder<T> {

    private T value;
    
    private boolean present;

    public final void setValue(T value) {
    	if(value != null) {
    		this.value = value;
        	this.present = true;
    	}
    }
    
    public final boolean hasValue() {
        return present;
    }
    
    public final T getValue() {
        return value;
    }
}
