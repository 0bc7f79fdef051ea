/*
 * Draws the text twice when the stroke width is above zero. The first pass uses the paint in
 * stroke style, with the stroke width and stroke colour. The second pass uses fill style and the
 * original text colour, so the fill lies over the outline. setStroke stores the width and colour
 * and asks for a redraw. The drawingStroke flag is set only during the first pass, so the colour
 * changes inside onDraw cannot start further redraws through invalidate.
 */
package android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text can be drawn with an outline (stroke) of its own colour under the fill.
 */
public class MagicTextView extends TextView {

    /**
     * Zero or less means no outline, because onDraw draws the stroke pass only for a value above
     * zero.
     */
    private float strokeWidth;
    private int strokeColor;
    private boolean drawingStroke;

    public MagicTextView(Context context) {
        super(context);
    }

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setStroke(float width, int color) {
        strokeWidth = width;
        strokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth > 0) {
            // Saved before setTextColor replaces it, so the fill pass can put the original colour
            // back.
            int fillColor = getCurrentTextColor();
            Paint paint = getPaint();
            drawingStroke = true;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);
            // Switched back before the second pass; otherwise the fill pass would also draw hollow
            // outlines.
            paint.setStyle(Paint.Style.FILL);
            setTextColor(fillColor);
            drawingStroke = false;
        }
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        // setTextColor while drawing the stroke would otherwise ask for another draw pass.
        if (!drawingStroke) {
            super.invalidate();
        }
    }
}
