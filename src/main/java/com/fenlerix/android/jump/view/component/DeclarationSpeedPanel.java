/*
 * Fills in the display hooks of the abstract speed panel with a concrete layout. init inflates
 * declaration_speed_panel into this view and caches six of its child views, and each setter then
 * writes text, color, drawable or visibility straight to one of them. init must have run before
 * the setters or adjustSwitchLayoutSize, since they use the fields it assigns. A speed change is
 * passed on to the inherited updateSpeed.
 */
package com.fenlerix.android.jump.view.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenlerix.android.alert.AlertModelOld;
import com.fenlerix.android.app.jump.R;
import com.rennorex.android.layout.CoyoteAutoResizeTextView;

/**
 * Panel displaying the current speed.
 */
public class DeclarationSpeedPanel extends AbstractSpeedPanel {

    private CoyoteAutoResizeTextView speedText;
    private ImageView speedImage;
    private LinearLayout speedFrame;
    private FrameLayout speedLayout;
    private ImageView tunnelImage;
    private LinearLayout tunnelLayout;

    public DeclarationSpeedPanel(Context context) {
        super(context);
    }

    public DeclarationSpeedPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeclarationSpeedPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void init() {
        // Inflating with this panel as root attaches the layout's views as its children, so the
        // findViewById calls below search them.
        inflate(getContext(), R.layout.declaration_speed_panel, this);

        speedText = (CoyoteAutoResizeTextView) findViewById(R.id.current_speed);
        speedImage = (ImageView) findViewById(R.id.speed_panel_img);
        speedLayout = (FrameLayout) findViewById(R.id.speed_layout);
        speedFrame = (LinearLayout) findViewById(R.id.speed_frame);
        tunnelImage = (ImageView) findViewById(R.id.pictogram_tunnel);
        tunnelLayout = (LinearLayout) findViewById(R.id.pictogram_tunnel_layout);
    }

    @Override
    protected final void adjustSwitchLayoutSize() {
        // Fit the speed layout inside the panel image.
        int imageWidth = speedImage.getWidth();
        // The params are read, changed and set back, so the new size goes through a layout pass.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) speedLayout.getLayoutParams();
        // Both sizes are fixed fractions of the image width, truncated by the int cast: an image
        // 200 px wide gives a layout 155 px wide (155.69) and 94 px high (94.93). Before the image
        // is laid out its width is 0, which makes both sizes 0.
        layoutParams.width = (int)(imageWidth * 0.778481f);
        layoutParams.height =  (int)(imageWidth * 0.47468355f);
        speedLayout.setLayoutParams(layoutParams);
    }
    @Override
    protected final void updateAlerts() {
    }

    @Override
    protected final void setCurrentSpeedText(String text) {
        speedText.setText(text);
    }

    @Override
    protected final void setCurrentSpeedColor(int textColor) {
        speedText.setTextColor(textColor);
    }

    @Override
    protected final void setSpeedPanelImage(Drawable drawable) {
        speedImage.setImageDrawable(drawable);
    }

    @Override
    protected final void setPictogramTunnelImage(Drawable drawable) {
        tunnelImage.setImageDrawable(drawable);
    }

    @Override
    protected final void setSpeedFrameVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden frame also gives up its space in the layout.
        speedFrame.setVisibility(visible ? View.VISIBLE :  View.GONE);
    }

    @Override
    protected final void setPictogramTunnelVisible(boolean visible) {
        // Same rule as the speed frame: hidden means no layout space.
        tunnelLayout.setVisibility(visible ? View.VISIBLE :  View.GONE);
    }

    @Override
    protected final void onSpeedChanged() {
        // Any speed change runs the inherited full speed update.
        updateSpeed();
    }

    @Override
    public final void updateAverageSpeed(AlertModelOld alertModel) {

    }

}
