/*
 * Shows a themed farewell screen for a service that is shutting down: French HTML text, a button
 * pointing users to a replacement app, and a close button. Everything happens in onCreate. It
 * inflates the shared migration layout, fills its two text views, then applies drawables looked up
 * by key from the application-wide theme manager. Click handling goes to two listener classes that
 * receive this activity. No theme listener is registered, so the theme images are read only once,
 * at creation.
 */
package com.fenlerix.android.jump.activity.migration;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.ClickImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.theme.StateListDrawableBuilder;
import com.fenlerix.theme.StateListDrawableBuilder.State;

public class FreemiumMigrationActivity extends Activity {

    private ImageView bottomShadow;

    private ImageView bottomBackground;

    private TextView topTextView;

    private TextView bottomTextView;

    private ClickImageButton closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must run before the findViewById calls below, which would otherwise find no views in an
        // empty window.
        setContentView(R.layout.activity_migration);

        // set text view text
        topTextView = findViewById(R.id.jump_migration_top_textView);
        // Html.fromHtml turns the <br/> tags into line breaks and <b> into bold spans; the premium
        // variant fills the same view ids with different text.
        topTextView.setText(Html.fromHtml("Cher Jumper,<br/><br/>Cela fait plus d'un an que vous vivez l'exp\u00e9rience VELTRO JUMP et nous vous en remercions !<br/><br/>Malheureusement le service <b>VELTRO JUMP</b> s'arr\u00eatera d'ici peu. Pas d'inqui\u00e9tude, decouvrez l'application officielle <b>iVELTRO</b> sur le PlayStore : navigation, info trafic, alertes de dangers sur votre trajet."));
        bottomTextView = findViewById(R.id.jump_migration_bottom_textView);
        bottomTextView.setText(Html.fromHtml("<b>Vous avez aim\u00e9 veltro JUMP,<br/>vous allez adorer iVELTRO !</b>"));

        // discover button
        ImageView discoverButton = findViewById(R.id.jump_migration_button_discover);
        discoverButton.setOnClickListener(new FreemiumDiscoverClickListener(this));

        // set theme drawables
        bottomBackground = (ImageView) findViewById(R.id.bottom_background);
        bottomBackground.setImageDrawable(CoyoteApplication.getInstance().getThemeManager().getDrawable("JumpMenuBackground"));

        bottomShadow = ((ImageView) findViewById(R.id.bottom_shadow));
        bottomShadow.setImageDrawable(CoyoteApplication.getInstance().getThemeManager().getDrawable("SearchBottomShadow"));

        // quit button
        StateListDrawable stateListDrawable = StateListDrawableBuilder.create()
                .addState(CoyoteApplication.getInstance().getThemeManager().getDrawable("JumpMenuQuitButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(CoyoteApplication.getInstance().getThemeManager().getDrawable("JumpMenuQuitButton"), StateListDrawableBuilder.State.NOT_PRESSED)
                .build();

        closeButton = findViewById(R.id.close_button);
        // The built drawable shows the pressed image while the button is held and the normal image
        // otherwise.
        closeButton.setImageDrawable(stateListDrawable);
        closeButton.setOnClickListener(new FreemiumCloseClickListener(this));


    }

}
