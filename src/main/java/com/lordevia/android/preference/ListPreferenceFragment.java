/*
 * Shows ListPreference's entries as a single-choice list with the current value checked. A tap, or
 * the enter key, sends the back menu event and stores the picked value once the back stack has
 * changed. The back and close buttons and the other key actions navigate without storing anything.
 */
package com.lordevia.android.preference;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.jump.activity.JumpNavigator;
import com.fenlerix.android.drabefen.utils.MLKeyEventController.MLAction;

/**
 * Radio list opened by ListPreference: picking an entry stores its value under the preference key
 * and goes back.
 */
public class ListPreferenceFragment extends PromptPreferenceFragment implements AdapterView.OnItemClickListener {

    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private ManualModeListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Entries and values are parallel arrays: the row at position i shows entries[i] and
        // stores entryValues[i].
        entries = arguments.getCharSequenceArray("ListPreference.Entries");
        entryValues = arguments.getCharSequenceArray("ListPreference.Values");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_list_preference;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(android.R.id.title)).setText(getTitle());
        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuPreference.sendMenuEvent();
            }
        });
        view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpNavigator.finishWithResult(getActivity());
            }
        });

        // findIndex locates the current value, passed under EXTRA_TEXT, among the values; selected
        // is used as a row only when it is 0 or more.
        int selected = ListPreference.findIndex(entryValues, getArguments().getCharSequence(Intent.EXTRA_TEXT));
        listView = (ManualModeListView) view.findViewById(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new PromptAdapter(getActivity(), entries, selected));
        if (selected >= 0) {
            // Checking the row also gives ManualModeListView the starting point for its rotary key
            // moves.
            listView.setItemChecked(selected, true);
        }
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final String picked = entryValues[position].toString();
        final FragmentManager fragmentManager = getFragmentManager();
        // The rows listen only while their screen is shown: the pick is stored once the settings
        // screen is back, so that its row hands the change on.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The listener is removed first so that later back stack changes do not store the
                // value again.
                fragmentManager.removeOnBackStackChangedListener(this);
                saveString(picked);
            }
        });
        // This back event causes the back stack change that the listener above waits for.
        MenuPreference.sendMenuEvent();
    }

    @Override
    public final boolean onAction(MLAction action) {
        // Enter clicks the row reached with the keys, which leads to onItemClick; short left goes
        // back; rotating left moves up; short right or rotating right moves down.
        switch (action) {
            case MLActionShortEnter:
                listView.clickSelected();
                break;
            case MLActionShortLeft:
                MenuPreference.sendMenuEvent();
                break;
            case MLActionRotateLeft:
                listView.selectPrevious();
                break;
            case MLActionShortRight:
            case MLActionRotateRight:
                listView.selectNext();
                break;
            default:
                break;
        }
        // Every action is reported as handled, including the ones the switch ignores.
        return true;
    }
}
