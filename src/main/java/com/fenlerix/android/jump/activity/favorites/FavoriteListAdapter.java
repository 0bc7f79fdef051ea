/*
 * Shows each favorite destination as a list row with its name, an optional formatted address, and
 * a move icon and a delete icon that appear only in edit mode. FavoritesActivity creates the
 * adapter and switches edit mode on it. The delete icon does not remove anything itself: it stores
 * the row's item on the owning activity and shows the activity's confirmation panel, and the
 * activity's yes handler does the removal.
 */
package com.fenlerix.android.jump.activity.favorites;

import android.content.Context;
import android.view.ClickImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.jump.data.L2SearchResult;
import com.fenlerix.android.jump.utils.AddressFormatter;
import com.fenlerix.theme.ThemeManager;

import java.lang.ref.WeakReference;

final class FavoriteListAdapter extends ArrayAdapter<L2SearchResult> {
    // owning activity
    WeakReference<FavoritesActivity> activityRef;
    // edit mode
    private boolean editMode = false;

    /**
     * Holds the activity only weakly, so the adapter does not keep a finished activity alive. The
     * row layout given to the superclass is not used for rows, because getView inflates
     * favorite_item.
     */
    public FavoriteListAdapter(FavoritesActivity activity,Context context) {
        // use a layout so that there is a text view!
        super(context, android.R.layout.simple_list_item_1);
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * The flag is read only in getView, so the data-set change notice is what makes the visible
     * rows show or hide their icons at once.
     */
    public final void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // update views
        this.notifyDataSetChanged();
    }

    @Override
    public final void setNotifyOnChange(boolean value) {
        super.setNotifyOnChange(value);
    }

    // get view at position
    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // Set only when a row is inflated here rather than recycled, so the theme block below runs
        // once per row view.
        boolean isNew = false;
        // create view
        if (convertView == null) {
            isNew = true;

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.favorite_item, parent, false);

        }
        ImageView moveIcon = (ImageView) convertView.findViewById(R.id.move_icon);
        ClickImageView deleteIcon = (ClickImageView) convertView.findViewById(R.id.delete_icon);
        TextView favoriteName = (TextView) convertView.findViewById(R.id.favorite_name);
        TextView favoriteAddress = (TextView) convertView.findViewById(R.id.favorite_address);

        // Theme colors and drawables are applied only when a row is first inflated; recycled rows
        // keep the ones they already have.
        if (isNew) {
            ThemeManager themeManager = CoyoteApplication.getInstance().getThemeManager();
            moveIcon.setImageDrawable(themeManager.getDrawable("FavoritesMoveIcon"));
            deleteIcon.setImageDrawable(themeManager.getDrawable("FavoritesDeleteIcon"));
            favoriteName.setTextColor(themeManager.getColor("FavoriteItemNameColor"));
            favoriteAddress.setTextColor(themeManager.getColor("FavoriteItemAddressColor"));
        }
        // edit mode icons
        moveIcon.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // GONE rather than INVISIBLE, so outside edit mode the icons take no space in the row.
        deleteIcon.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // delete item
        deleteIcon.setOnClickListener(new View.OnClickListener() {

            // A new listener is set on every bind, so a recycled row always acts on the position
            // it currently shows rather than an earlier one.
            @Override
            public final void onClick(View view) {
                // Does nothing if the activity has been collected; otherwise the yes button of the
                // panel later reads selectedItem.
                FavoritesActivity activity = activityRef.get();
                if(activity != null){
                    activity.selectedItem = getItem(position);
                    activity.questionLayout.setVisibility(View.VISIBLE);
                }

            }
        });

        // get item at position
        L2SearchResult item = getItem(position);
        favoriteName.setText(item.getName());

        // A null or empty address hides the line entirely, so the name row does not keep a blank
        // gap.
        String address = AddressFormatter.formatAddress(item);
        if (address != null && !address.isEmpty()) {
            favoriteAddress.setText(address);
            favoriteAddress.setVisibility(View.VISIBLE);
        } else {
            favoriteAddress.setVisibility(View.GONE);
        }
        return convertView;
    }

}
