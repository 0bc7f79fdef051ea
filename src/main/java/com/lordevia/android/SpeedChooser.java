package com.lordevia.android;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.fenlerix.android.app.CoyoteApplication;

/**
 * Class which displays a list of speeds.
 * Allows the user to choose one and set the location interval
 * accordingly.
 */
public class SpeedChooser extends ListActivity implements AdapterView.OnItemClickListener, Runnable {

    // Speeds in km/h.
    private int[] speedsKmh = {0, 7, 18, 46, 54, 68, 86, 108, 126, 140, 180};
    // Corresponding speeds in m/s.
    private int[] toleranceValues = {0, 2, 5, 13, 15, 19, 24, 30, 35, 40, 50};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] speeds = new String[speedsKmh.length];
        for(int i = 0; i < speeds.length; ++i) {
            // For example, 18 becomes "18 km/h". onItemClick rebuilds this exact text to find the
            // index, so both formats must stay identical.
            speeds[i] = Integer.toString(speedsKmh[i]) + " km/h";
        }
        setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, speeds));
        getListView().setTextFilterEnabled(true);
        getListView().setOnItemClickListener(this);
    }

    // On click set the location interval and
    // launch the main activity.
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        String item = (String) parent.getItemAtPosition(pos);
        int index = 0;
        // With text filtering on, pos counts rows of the filtered list, so the label is matched
        // back to its array index. An unmatched label would run the loop past the array end.
        while (!item.equals(Integer.toString(speedsKmh[index]) + " km/h")) {
            ++index;
        }
        ((CoyoteApplication)getApplicationContext()).setLocationInterval(toleranceValues[index]);
        // Posted so the launch runs after this click callback returns.
        new Handler().postDelayed(this, 1);
    }

    @Override
    public void run() {
        Class mainActivity = ((CoyoteApplication)getApplicationContext()).getMainActivityClass();
        startActivity(new Intent(this, mainActivity));
        // Finishing removes the chooser so it is not left beneath the main activity.
        this.finish();
    }

}
