/*
 * Despite its name this is an Activity: it shows a final notice that the service has ended, tells
 * users to download a replacement app, and makes the store icon clickable through a listener that
 * receives this activity.
 */
package com.fenlerix.android.jump.activity.migration;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlerix.android.app.jump.R;

public class JumpEndService extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jump_end_service);

        // Google Play image


        ImageView googlePlayIcon = findViewById(R.id.jump_end_image_google_play);
        googlePlayIcon.setOnClickListener(new EndServiceStoreClickListener(this));

        TextView topTextView = findViewById(R.id.jump_end_service_top_textView);
        topTextView.setText(Html.fromHtml("Le service <b>VELTRO JUMP</b> n'est plus disponible.</br>T\u00e9l\u00e9chargez l'application <b>iVELTRO.</b>"));

    }

}
