/*
 * Finds phone contacts whose display name contains the query and turns each of their postal
 * addresses that the platform geocoder can place into a contact search result. For each matching
 * contact it reads the first phone number, then loops over the contact's formatted addresses,
 * building one ContactResultBuilder per address and attaching the geocoded coordinates. Addresses
 * the geocoder cannot place are skipped, so a contact with no address or no geocoder hit adds
 * nothing to the list.
 */
package com.fenlerix.android.jump.data;

import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.provider.ContactsContract;

import com.fenlerix.android.app.CoyoteApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ContactSearcher {

	public static List<L2SearchResult> search(final Context context, String query) {
		List<L2SearchResult> returnlist = new ArrayList<L2SearchResult>();
		// An empty query returns the empty list without touching the contacts provider.
		if (query.length() == 0) {
			return returnlist;
		}
		final String[] projectionFields = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.LOOKUP_KEY,
				ContactsContract.Contacts.PHOTO_ID};

		// The query is wrapped in % wildcards for LIKE, so "ann" matches names such as "Joanne"
		// and "Hannah".
		Cursor contacts = context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, projectionFields,
				ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?",
				new String[] { "%" + query + "%" }, null);

		while (contacts.moveToNext()) {
			String id = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts._ID));
			String lookupKey = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
			String contactName = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));		
			String picId = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
			
			String[] phoneNumberFields = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER };
			Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneNumberFields, ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?",
			          new String[] { id }, null);
			String phoneNumber = "";
			// Only the first phone row is used; a contact without a phone keeps "".
			if (phones.moveToNext()) {
				phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));					
			}
			phones.close();

			String whereClause = ContactsContract.Data.CONTACT_ID + " = ?";
			String[] whereParameters = new String[]{id};

			Cursor addressCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
					new String[]{ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS},
					whereClause,
					whereParameters,
					null);
			
			while (addressCursor.moveToNext()) {
				String address = addressCursor.getString(addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
				// Any exception while building or geocoding one address is swallowed, so only that
				// address is dropped and the loop moves on to the next one.
				try{
					ContactResultBuilder builder = new ContactResultBuilder();
					builder.setDocId(id);
					builder.setName(contactName);
					builder.setAddress(address);

					builder.setPhone(phoneNumber);
					builder.setPhotoId(picId);

					try {
						Geocoder coder = new Geocoder(CoyoteApplication.getInstance());
						// At most one geocoder match is requested; its coordinates replace the
						// builder's placeholder "0 0" position.
						List<Address> georesults = coder.getFromLocationName(address , 1);
						if (georesults.size() > 0) {
							Address addr = georesults.get(0);
							L2SearchResult result = builder.toSearchResult();
							result.setPosition(new Position(addr.getLatitude(), addr.getLongitude()));
							result.setLatLon(result.getPosition().toString());
							returnlist.add(result);
						}
					} catch (IOException e) {
						// no geoloc possible
					}

				}catch (Exception e){}
			}
			addressCursor.close();
		}
		contacts.close();
		returnlist.toString();
		return returnlist;
	}
}
