/*
 * Lets the user pick a location provider from the names the application reports, shown in a
 * text-filterable list. A tap stores the chosen name on the application and posts run. run reads
 * the name back, starts the main activity for "GPS" or SpeedChooser for any other provider, then
 * finishes this activity.
 */
package com.fenlerix.android.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.lordevia.android.SpeedChooser;

public class TrackChooser extends ListActivity implements AdapterView.OnItemClickListener, Runnable {

    private String[] providerNames;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CoyoteApplication application = (CoyoteApplication) this.getApplicationContext();
        providerNames = application.getProviderNames();
        setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                providerNames));

        getListView().setTextFilterEnabled(true);
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CoyoteApplication application = (CoyoteApplication) this.getApplicationContext();
        // Takes the item from the adapter, so the position matches even when the list is filtered.
        application.setProvider((String) parent.getItemAtPosition(position));

        // The Handler uses the UI thread's looper, so run executes there about 1 ms later, after
        // click handling has returned.
        new Handler().postDelayed(this, 1);
    }

    @Override
    public void run() {
        CoyoteApplication application = (CoyoteApplication) this.getApplicationContext();
        // Reads the provider back from the location manager rather than reusing the clicked value.
        String providerName = application.getProviderName();
        Intent intent;
        if ("GPS".equals(providerName)) {
            intent = new Intent(this, application.getMainActivityClass());
        } else {
            intent = new Intent(this, SpeedChooser.class);
        }
        startActivity(intent);
        finish();
    }
}
