/*
 * String stack that reports its new top to an optional listener after each push or successful pop.
 */
package com.lordevia.android.tracking;

import java.util.Stack;

public class CapptainActivityStack extends Stack<String> {

    private static final long serialVersionUID = 3293098838740142790L;
    private ActivityStackListener mListener;

    @Override
    public synchronized String peek() {
        return super.peek();
    }

    /**
     * On an empty stack this returns null instead of throwing, and notifies nobody; removing the
     * last item notifies the listener with null.
     */
    @Override
    public synchronized String pop() {
        String poppedItem = null;
        if (!isEmpty()) {
            poppedItem = super.pop();
            if (this.mListener != null) {
                String currentTop = isEmpty() ? null : this.peek();
                this.mListener.onTopChanged(currentTop);
            }
        }
        
        return poppedItem;
    }

    @Override
    public String push(String item) {
        String addedItem = super.push(item);
        if (this.mListener != null) {
            String currentTop = this.peek();
            this.mListener.onTopChanged(currentTop);
        }
        
        return addedItem;
    }

    /**
     * The removal goes through super.pop, so only the push that follows notifies the listener, and
     * only once; on an empty stack this is a plain push.
     */
    public String replaceTop(String item) {
        if (!isEmpty()) {
            super.pop();
        }

        return this.push(item);
    }
    
    public void setListener(final ActivityStackListener listener) {
        this.mListener = listener;
    }

}
