package com.fenlerix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout utilisé pour afficher les enfants autrement.
 * Permet que les vues enfants soit affiché ne partant
 * du dernier ajouté (->inverse l'ordre).
 */
public class ReverseFrameLayout extends FrameLayout {

    /**
     * Stays null until setChildrenChangedListener is called.
     */
    private ChildrenChangedListener childrenChangedListener = null;

    public ReverseFrameLayout(Context context) {
        super(context);
    }

    public ReverseFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReverseFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Défini le listener des changements
     * sur les enfants de ce ViewGroup.
     * @param childrenChangedListener
     */
    public void setChildrenChangedListener(ChildrenChangedListener childrenChangedListener) {
        this.childrenChangedListener = childrenChangedListener;
    }

    /**
     * Ajoute une vue au groupe, en première position (index 0).
     * @param child la <code>View</code> enfant à ajouter à ce groupe.
     * @see ViewGroup#addView(View)
     */
    @Override
    public void addView(View child) {
        // Every child goes in at index 0, so the last one added sits first in child order and is
        // drawn first, underneath the others.
        super.addView(child, 0);
        post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Supprime une vue enfant du group.
     * @param view
     * @see ViewGroup#removeView(View)
     */
    @Override
    public void removeView(View view) {
        // Removal is the standard one. Only insertion order is reversed.
        super.removeView(view);
        post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
