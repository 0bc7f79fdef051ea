package com.fenlerix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * View permettant d'afficher un cercle dont le remplissage suit le pourcentage de progression fourni.
 */
public class CircleProgressBar extends View {

    // angle du remplissage sur 360 degrée
    private int sweepAngle = 0;

    // zone de dessin du cercle
    private RectF bounds;

    // objet utilisé pour dessiner l'arc de cercle
    private Paint paint;

    public CircleProgressBar(Context context) {
        super(context);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        bounds = new RectF();
    }

    /**
     * Appelé pour mettre à jour le pourcentage du remplissage du cercle.
     * Pemet de mettre l'angle de remplissage du cercle sur 360degrée.
     * @param progress le pourcentage de progression
     */
    public void setProgress(int progress) {
        // Integer math multiplies before dividing, so 50 gives 360*50/100 = 180 and 1 gives 3.
        // Values outside 0..100 are not clamped, so 150 gives 540.
        this.sweepAngle = 360 * progress / 100;
        invalidate();
    }

    /**
     * Défini la couleur du remplissage
     * @param color la couleur du remplissage, de type Color (int)
     */
    public void setColor(int color) {
        // Repaints only when the color actually changes, so repeated calls with the same color
        // cost nothing.
        if (paint.getColor() != color) {
            paint.setColor(color);
            invalidate();
        }
    }

    /**
     * Redéfinit la zone de dessin du cercle lors d'un changement de taille dans le layout.
     * @see View#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The bounds are local to the view, starting at 0,0 and spanning the laid-out size, so a
        // non-square view draws an oval.
        bounds.set(0, 0, (right - left), (bottom - top));
    }

    /**
     * Déssine le disque représentant la progression avec un angle de sweepAngle, avec une rotation de -90degré (pour représenter une progression circulaire)
     *
     * @see View#onDraw(Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Starting at -90 puts the start of the arc at the top. With useCenter true the arc is
        // filled as a pie slice.
        canvas.drawArc(bounds, -90, sweepAngle, true, paint);
    }

}
