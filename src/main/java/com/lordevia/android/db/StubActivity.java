/*
 * Activity whose whole content is one empty TextView created in onCreate.
 */
package com.lordevia.android.db;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class StubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView textView = new TextView(this);
        
        setContentView(textView);
        
    }
    
}
