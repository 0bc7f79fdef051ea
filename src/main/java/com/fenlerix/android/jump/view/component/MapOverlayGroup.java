/*
 * Holds the map icons and bitmaps of one named, numbered overlay group in four states: normal,
 * selected, hover and disabled. The setters only store the references passed in; setNormalVisible
 * shows or hides the normal and selected icons together, and setHoverVisible does the same for the
 * hover and disabled icons. recycle() kills every stored icon and bitmap, releases the layers and
 * clears the fields, so the visibility setters have nothing to act on until the setters are called
 * again.
 */
package com.fenlerix.android.jump.view.component;

import com.fenlerix.android.jump.view.map.coords.MapAnnotationHolder;
import com.vellavex.maplib.annotation.Icon;
import com.vellavex.maplib.resource.Bitmap;

public final class MapOverlayGroup {
    /**
     * Name and id are fixed at construction.
     */
    public final String name;
    public final int id;

    // constructed layer
    private MapAnnotationHolder normalLayer = null;
    private MapAnnotationHolder selectedLayer = null;

    // icons
    private Icon normalIcon = null;
    private Icon selectedIcon = null;

    // bitmaps
    private Bitmap normalBitmap = null;
    private Bitmap selectedBitmap = null;

    // hover support
    private Bitmap hoverBitmap = null;
    private Bitmap disabledBitmap = null;
    private Icon hoverIcon = null;
    private Icon disabledIcon = null;
    /**
     * Both flags start false and track the last visibility applied to their pair of icons.
     */
    private boolean normalVisible;
    private boolean hoverVisible;


    public MapOverlayGroup(String name, int id) {
        this.name = name;
        this.id = id;
    }

    /**
     * Synchronized, and each field is nulled after release, so a second call finds nothing left to
     * kill.
     */
    public synchronized void recycle() {
        if (normalLayer != null) {
            normalLayer.release();
            normalLayer = null;
        }

        if (selectedLayer != null) {
            selectedLayer.release();
            selectedLayer = null;
        }

        if (normalIcon != null) {
            normalIcon.kill();
            normalIcon = null;
        }

        if (selectedIcon != null) {
            selectedIcon.kill();
            selectedIcon = null;
        }

        if (normalBitmap != null) {
            normalBitmap.kill();
            normalBitmap = null;
        }

        if (selectedBitmap != null) {
            selectedBitmap.kill();
            selectedBitmap = null;
        }

        if (disabledBitmap != null) {
            disabledBitmap.kill();
            disabledBitmap = null;
        }

        if (hoverBitmap != null) {
            hoverBitmap.kill();
            hoverBitmap = null;
        }

        if (disabledIcon != null) {
            disabledIcon.kill();
            disabledIcon = null;
        }

        if (hoverIcon != null) {
            hoverIcon.kill();
            hoverIcon = null;
        }
    }

    public void setNormal(Icon icon, Bitmap bitmap) {
        this.normalIcon = icon;
        this.normalBitmap = bitmap;
    }

    public void setSelected(Icon icon, Bitmap bitmap) {
        this.selectedIcon = icon;
        this.selectedBitmap = bitmap;
    }

    public void setHover(Icon icon, Bitmap bitmap) {
        this.hoverIcon = icon;
        this.hoverBitmap = bitmap;
    }

    public void setDisabled(Icon icon, Bitmap bitmap) {
        this.disabledIcon = icon;
        this.disabledBitmap = bitmap;
    }

    public void setNormalVisible(boolean visible) {
        // Acts only on a change: on a new group, setNormalVisible(false) does nothing because the
        // flag already starts false.
        if (normalVisible != visible) {
            normalVisible = visible;

            if (normalIcon != null) {
                normalIcon.setVisible(visible, true);
            }

            if (selectedIcon != null) {
                selectedIcon.setVisible(visible, true);
            }
        }
    }

    public void setHoverVisible(boolean visible) {
        // Same change check as setNormalVisible, applied to the hover and disabled icons.
        if (hoverVisible != visible) {
            hoverVisible = visible;

            if (hoverIcon != null) {
                hoverIcon.setVisible(visible, true);
            }

            if (disabledIcon != null) {
                disabledIcon.setVisible(visible, true);
            }
        }
    }
}
