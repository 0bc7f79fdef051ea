package com.fenlerix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;

/**
 * Affiche une progress bar circulaire avec la progression représenté par le camembert.
 * Le dessin part du haut grâce à une rotation de -90°.
 */
public class ReverseCircleProgressBar extends View {

    // durée de la progression, -1 tant qu'elle n'est pas définie
    private double duration = -1d;

    // objet utilisé pour dessiner la progression
    private Paint foregroundPaint;
    // objet utilisé pour dessiner le fond
    private Paint backgroundPaint;

    /**
     * <code>boolean</code> qui indique si la progression est dessinée.
     */
    boolean visible = false;

    /**
     * L'angle en dégrés de la progression, en commençant par midi, en allant dans le sens des
     * aiguilles d'une montre.
     */
    private int progressAngle;

    // Zone de la forme du foreground
    private RectF foregroundBounds;
    private RectF backgroundBounds;

    private Timer timer;

    // Intervalle de temps avant de rafraichir la vue, en ms.
    private int updateDelay = 1000;

    /**
     * Crée un attribut <code>ReverseCircleProgressBar</code>
     *
     * @param context
     */
    public ReverseCircleProgressBar(Context context) {
        super(context);
        init();
    }

    /**
     * Crée un attribut <code>ReverseCircleProgressBar</code>
     *
     * @param context
     * @param attrs
     */
    public ReverseCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Crée un attribute <code>ReverseCircleProgressBar</code>
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public ReverseCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        foregroundPaint = new Paint();
        foregroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        foregroundPaint.setColor(Color.WHITE);
        backgroundPaint = new Paint();
        backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The alpha is 0xAF, so the background is partly transparent.
        backgroundPaint.setColor(0xAF9B9B9B);
        foregroundBounds = new RectF();
        backgroundBounds = new RectF();

        timer = new Timer();
    }

    /**
     * Redéfinit la zone de dessin du cercle lors d'un changement de taille dans le layout.
     *
     * @see View#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The foreground is 2 px smaller on the right and bottom, and the background is shifted 2
        // px right. The background therefore shows as an offset edge behind the foreground.
        foregroundBounds.set(0, 0, (right - left) - 2, (bottom - top) - 2);
        backgroundBounds.set(2, 0, (right - left), (bottom - top));
    }

    /**
     * Défini la couleur du remplissage.
     *
     * @param color la couleur du remplissage, de type <code>Color</code> (entier).
     */
    public void setColor(int color) {
        // Unlike CircleProgressBar, this does not call invalidate, so the new color only appears
        // on the next redraw.
        foregroundPaint.setColor(color);
    }

    /**
     * Défini la durée de la progression.
     *
     * @param duration la durée de la progression, en ms.
     */
    public final void setDuration(int duration) {
        // The value is stored in ms. Until it is set it stays at -1.
        this.duration = duration;
    }

    /**
     * Défini le temps en ms écoulé entre deux mises à jour du composant.
     *
     * @param updateDelay le temps en ms avant une prochaine progression.
     */
    public final void setUpdateDelay(int updateDelay) {
        this.updateDelay = updateDelay;
    }

    /**
     * Déssine le disque représentant la progression avec un angle de <code>progressAngle</code>, avec une rotation de -90degré (pour représenter une progression circulaire).
     *
     * @see View#onDraw(Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until visible is true. progressAngle starts at 0, so the first visible
        // draw shows a full disc.
        if (visible) {
            // Draws the part that remains, from progressAngle to 360, so the slice shrinks as the
            // angle grows. When the angle is 0 the whole disc is drawn.
            canvas.drawArc(backgroundBounds, progressAngle - 90, 360 - progressAngle, true, backgroundPaint);
            canvas.drawArc(foregroundBounds, progressAngle - 90, 360 - progressAngle, true, foregroundPaint);
        }
    }
}
