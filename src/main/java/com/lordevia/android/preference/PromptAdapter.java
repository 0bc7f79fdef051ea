/*
 * Binds each choice string to a row with a title and a radio button themed from the app's current
 * theme, checking only the row at the index given at construction.
 */
package com.lordevia.android.preference;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.theme.ThemeManager;
import com.fenlerix.theme.StateListDrawableBuilder;
import com.fenlerix.theme.StateListDrawableBuilder.State;

/**
 * Adapter listing the choices of a prompt, with the selected one checked.
 */
final class PromptAdapter extends ArrayAdapter<CharSequence> {

    /**
     * Position to show checked; any value outside 0 to count-1 leaves every row unchecked.
     */
    private final int selectedIndex;
    private final LayoutInflater inflater;

    public PromptAdapter(Context context, CharSequence[] languages, int selectedIndex) {
        super(context, R.layout.preference_prompt_item, languages);
        this.selectedIndex = selectedIndex;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given; recycled rows reuse their existing views.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.preference_prompt_item, parent, false);

        TextView title = (TextView) convertView.findViewById(R.id.preference_item_title);
        RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.preference_item_radio);
        ThemeManager theme = CoyoteApplication.getInstance().getThemeManager();

        if (title != null)
            title.setTextColor(theme.getColor("SettingsItemTitleTextColor"));

        if (radioButton != null) {
            // The checked and unchecked images are rebuilt from the theme on every bind, so a row
            // follows the theme current at display time.
            radioButton.setButtonDrawable(
                StateListDrawableBuilder.create().addState(theme.getDrawable("SettingsCheckboxChecked"), State.CHECKED)
                    .addState(theme.getDrawable("SettingsCheckboxUnchecked"), State.NOT_CHECKED).build());
        }

        CharSequence item = getItem(position);
        // Null or empty items skip binding; otherwise a row is checked exactly when its position
        // equals selectedIndex, e.g. selectedIndex 1 checks the second row.
        if (!TextUtils.isEmpty(item)) {
            title.setText(item);
            radioButton.setChecked(selectedIndex == position);
        }
        return convertView;
    }
}
