/*
 * Slider preference screen. The maximum and starting value come from the fragment arguments, and
 * the seek bar is set up when the view is created. The chosen value is kept in the value field,
 * clamped to 0..max.
 */
package com.lordevia.android.preference;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.drabefen.utils.MLKeyEventController;

/**
 * Préférence proposant un slider.
 *
 */
public class SliderPreferenceFragment extends PromptPreferenceFragment implements SeekBar.OnSeekBarChangeListener {

    private SeekBar slider;
    private TextView valueView;

    private int max;
    private int value;
    private boolean tracking;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Bundle.getInt returns 0 for a missing key, so absent arguments give a slider with range
        // 0 and value 0.
        max = arguments.getInt("SliderPreference.Max");
        value = arguments.getInt(Intent.EXTRA_TEXT);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.fragment_slider_preference;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        slider = (SeekBar) view.findViewById(R.id.slider);
        valueView = (TextView) view.findViewById(R.id.value);

        slider.setOnSeekBarChangeListener(this);
        // Max is set before progress because SeekBar clamps progress to the current max. With the
        // default max of 100, a value of 150 would otherwise be cut to 100.
        slider.setMax(max);
        slider.setProgress(value);
    }

    @Override
    public final boolean onAction(MLKeyEventController.MLAction action) {
        // Returns false, so no key action is reported as handled by this fragment.
        return false;
    }

    private void updateValue(SeekBar seekBar) {
        int value = seekBar.getProgress();
        // Example: with max 10, progress 12 stores 10 and progress -3 stores 0.
        if (value > max) {
            value = max;
        }

        if (value < 0) {
            value = 0;
        }

        this.value = value;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores programmatic changes, such as setProgress in onViewCreated. It also ignores
        // changes during a drag, which onStopTrackingTouch settles at the end.
        if (fromUser && !tracking) {
            updateValue(seekBar);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        // Stores the final drag position only when it differs from the kept value.
        if (seekBar.getProgress() != value) {
            updateValue(seekBar);
        }
    }
}
