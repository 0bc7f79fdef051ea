/*
 * Renders search results as list rows that show a name, an address, an optional contact photo and
 * the distance from the device. Name and address come from the result itself. The distance uses
 * the sticky location broadcast, falls back to the last known GPS or network fix, and is left
 * blank when no location or position is usable. Theme colours are applied only when a row view is
 * first inflated, so recycled rows keep the colours they were created with.
 */
package com.fenlerix.android.jump.activity;

import android.content.ContentUris;
import android.content.Context;
import android.location.LocationManager;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.LocationIntent;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.jump.data.L2SearchResult;
import com.fenlerix.android.jump.data.Position;
import com.fenlerix.theme.ThemeManager;
import com.rennorex.location.BasicLocation;
import com.rennorex.location.GeoUtils;
import com.rennorex.location.Location;

final class SearchResultAdapter extends ArrayAdapter<L2SearchResult> {
    public SearchResultAdapter(Context context) {
        super(context, 17367043);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ThemeManager themeManager = CoyoteApplication.getInstance().getThemeManager();
        if (convertView == null) {
            // A new row gets its theme colours and a hidden icon once; rows passed back for reuse
            // skip this block.
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.search_item, null);
            TextView nameView = (TextView) convertView.findViewById(R.id.search_result_name);
            TextView addressView = (TextView) convertView.findViewById(R.id.search_result_address);
            TextView distanceView = (TextView) convertView.findViewById(R.id.search_result_distance);
            nameView.setTextColor(themeManager.getColor("SearchResultNameColor"));
            addressView.setTextColor(themeManager.getColor("SearchResultAddressColor"));
            distanceView.setTextColor(themeManager.getColor("SearchResultDistanceColor"));
            ((ImageView) convertView.findViewById(R.id.search_result_icon)).setVisibility(View.GONE);
        }

        TextView nameView = (TextView) convertView.findViewById(R.id.search_result_name);

        TextView addressView = (TextView) convertView.findViewById(R.id.search_result_address);

        TextView distView = (TextView) convertView.findViewById(R.id.search_result_distance);
        ImageView iconView = (ImageView) convertView.findViewById(R.id.search_result_icon);

        L2SearchResult item = this.getItem(position);
        StringBuilder nameBuilder = new StringBuilder();
        StringBuilder addrBuilder = new StringBuilder();
        // The result fills both builders itself; the adapter only copies them into the views.
        item.getDisplayPoi(this.getContext(), nameBuilder, addrBuilder);
        nameView.setText(nameBuilder.toString());
        addressView.setText(addrBuilder.toString());
        boolean showPhoto = false;
        // Only type 2 results with a photo id get an image, and the id is appended to the contacts
        // data URI. A photo id that is not numeric makes parseLong throw NumberFormatException,
        // because this code sits outside the try below.
        if (item.getType() == 2) {
            String photoId = item.getPhotoId();
            if (photoId != null) {
                iconView.setImageURI(ContentUris
                        .withAppendedId(ContactsContract.Data.CONTENT_URI, Long.parseLong(photoId)));
                showPhoto = true;
            }
        }

        // 0 and 8 are View.VISIBLE and View.GONE. Visibility is set on every bind because a
        // recycled row may still show the previous row's photo.
        int visibility = showPhoto ? 0 : 8;
        iconView.setVisibility(visibility);
        Location currentLocation = null;

        // The sticky LocationIntent is preferred; device fixes are read only when it is absent or
        // carries no location.
        LocationIntent locationIntent = (LocationIntent)
                CustomLocalBroadcastManager.getInstance().getStickyIntent("LocationIntent");

        if (locationIntent != null) {
            currentLocation = locationIntent.getLocation();
        }

        if (currentLocation == null) {

            android.location.Location gpsLocation;
            android.location.Location networkLocation;

            LocationManager locationManager = (LocationManager) CoyoteApplication.getInstance()
                    .getSystemService(Context.LOCATION_SERVICE);
            gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // A GPS fix wins over a network fix when both exist; either may be null, and if both
            // are null no distance is shown.
            networkLocation = gpsLocation != null ? gpsLocation : networkLocation;
            if (networkLocation != null){
                currentLocation = new BasicLocation(
                        networkLocation.getLatitude(),
                        networkLocation.getLongitude(),
                        networkLocation.getBearing(),
                        networkLocation.getSpeed());
            }
        }

        // Stays empty when there is no location or when reading the position or computing the
        // distance throws, so a reused row's old distance is cleared.
        String str = "";
        if (currentLocation != null) {
            try {
                Position itemPosition = item.getPosition();
                double lat = itemPosition.getLat();
                double lon = itemPosition.getLon();

                // The haversine result is divided by 1000 and labelled km. 12345.6 becomes
                // 12.3456, which is at least 10 and rounds to "12 km"; 3456 becomes 3.456 and
                // shows with one decimal as "3.5 km".
                double distance = GeoUtils
                        .haversineDistance(lat, lon, currentLocation.getLatitude(),
                                currentLocation.getLongitude()) / 1000;
                if (distance >= 10) {
                    int distInt = (int) Math.round(distance);
                    str = String.format("%d km", distInt);
                } else {
                    // String.format uses the default locale, so the decimal separator follows
                    // device settings, for example "3,5 km".
                    str = String.format("%1$.1f km", distance);
                }
            } catch (Exception e) {
            }
        }

        distView.setText(str);

        return convertView;
    }
}
