package com.evriza.capptain.android.sdk.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evriza.capptain.android.sdk.ActivityNameResolver;
import com.evriza.capptain.android.sdk.ActivityTracker2;

/**
 * Same as {@link ListActivity} but with activity tracking enabled. <br />
 * <br />
 * <em>Classes derived from this one don't need call to
 * {@link ActivityTracker2#startActivity} anymore, because it is done
 * automatically</em>.
 */
public abstract class CapptainListActivity extends ListActivity {
	/**
	 * Only assigned in onCreate, so onResume and onPause rely on onCreate having run first.
	 */
	private ActivityTracker2	tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = ActivityTracker2.getInstance(this);

		/*
		 * Without an adapter, set an empty one and clear it right away so the
		 * list is initialised.
		 */
		if (getListAdapter() == null) {
			// This adapter reports zero items, so its null views and zero ids are never requested.
			setListAdapter(new BaseAdapter() {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					return null;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public int getCount() {
					return 0;
				}
			});
			// Clearing right away leaves no adapter set; an adapter the subclass set earlier is
			// kept because of the check above.
			setListAdapter(null);
		}
	}

	@Override
	protected void onResume() {
		// Tracking starts before the superclass resume and ends in onPause, so each visible period
		// is reported once.
		tracker.startActivity(this, ActivityNameResolver.getActivityName(getClass()));
		super.onResume();
	}

	@Override
	protected void onPause() {
		tracker.endActivity();
		super.onPause();
	}
}
