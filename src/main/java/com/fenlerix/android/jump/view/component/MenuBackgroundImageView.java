package com.fenlerix.android.jump.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view than handle the background display for menus.
 * This background is based on image aspect ratio versus menu and scale image
 * without oversize it
 */
public class MenuBackgroundImageView extends ImageView {
    public MenuBackgroundImageView(Context context) {
        super(context);
        setAdjustViewBounds(true);
    }

    public MenuBackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
    }

    public MenuBackgroundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAdjustViewBounds(true);
    }

    private Drawable backgroundDrawable;

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The drawable is kept here and not passed to ImageView, so only onDraw below paints it.
        this.backgroundDrawable = drawable;
    }

    @Override
    public void setImageResource(int resId) {
    }

    @Override
    public void setImageURI(Uri uri) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (backgroundDrawable != null) {
            int width = this.getMeasuredWidth();				// measured width
            int height = this.getMeasuredHeight();				// measured height
            double bgWidth = backgroundDrawable.getIntrinsicWidth();	// drawable intrinsic width
            // Doubles keep the scaled height from being cut by integer division.
            double bgHeight = backgroundDrawable.getIntrinsicHeight();	// drawable intrinsic height
            // we should be able to proceed
            if ((width > 0) && (height > 0) && (bgWidth > 0) && (bgHeight > 0)) {
                // build bounds
                Rect bounds = new Rect(0, 0, 0, 0);
                // our bounds will be composed of screen width and scaled height (according to intrinsic size)
                bounds.right = width;
                // The width is fitted and the image is anchored to the bottom edge. Example: view
                // 400x300, drawable 200x100 gives scaled height 200, so top is 100. A taller
                // result makes top negative and the upper part is cut off.
                bounds.top = (int)(height - (bgHeight * width / bgWidth));
                bounds.bottom = height;

                backgroundDrawable.setBounds(bounds);
                backgroundDrawable.draw(canvas);
            }
        }
    }
}
