/*
 * Shows the subscriber version of the shutdown notice, reusing the migration layout and theme keys
 * of the free variant. onCreate inflates the layout and sets French HTML text that also promises
 * two months of subscription delivered by email. It then applies the theme drawables and wires the
 * discover and close buttons to premium-specific listeners that receive this activity. Theme
 * images are fetched once at creation and not refreshed.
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

public class PremiumMigrationActivity extends Activity {

    private ImageView bottomShadow;

    private ImageView bottomBackground;

    private TextView topTextView;

    private TextView bottomTextView;

    private ClickImageButton closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Shares the free variant's layout, so both screens rely on the same view ids; inflating
        // must come before any lookup.
        setContentView(R.layout.activity_migration);


        // set text view text
        topTextView = findViewById(R.id.jump_migration_top_textView);
        // Differs from the free text only in wording and the added offer paragraph; Html.fromHtml
        // renders the <br/> and <b> tags.
        topTextView.setText(Html.fromHtml("Cher Jumper,<br/><br/>Cela fait plus d'un an que vous vivez l'exp\u00e9rience VELTRO JUMP!<br/><br/>Malheureusement le service <b>VELTRO JUMP</b> s'arr\u00eatera d'ici peu. Pas d'inqui\u00e9tude, decouvrez sans plus attendre l'application officielle <b>iVELTRO.</b><br/><br/>Et pour vous remercier de votre fid\u00e9lit\u00e9, on vous offre <br/><b>2 mois d'abonnement au service iVELTRO.</b><br/>RDV vite dans votre boite mail pour obtenir vos mois offerts."));
        bottomTextView = findViewById(R.id.jump_migration_bottom_textView);
        bottomTextView.setText(Html.fromHtml("<b>Vous avez aim\u00e9 veltro JUMP,<br/>vous allez adorer iVELTRO !</b>"));

        // discover button
        ImageView discoverButton = findViewById(R.id.jump_migration_button_discover);
        discoverButton.setOnClickListener(new PremiumDiscoverClickListener(this));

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
        closeButton.setImageDrawable(stateListDrawable);
        // The close button gets a pressed/normal state list built from two theme images, plus a
        // click listener holding this activity.
        closeButton.setOnClickListener(new PremiumCloseClickListener(this));


    }
}
