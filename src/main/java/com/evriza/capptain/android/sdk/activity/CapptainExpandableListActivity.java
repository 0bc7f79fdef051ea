package com.evriza.capptain.android.sdk.activity;

import android.app.ExpandableListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.evriza.capptain.android.sdk.ActivityNameResolver;
import com.evriza.capptain.android.sdk.ActivityTracker2;

/**
 * Same as {@link ExpandableListActivity} but with activity tracking
 * enabled. <br />
 * <br />
 * <em>Classes derived from this one don't need call to
 * {@link ActivityTracker2#startActivity} anymore, because it is done
 * automatically</em>.
 */
public abstract class CapptainExpandableListActivity extends ExpandableListActivity {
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
		if (getExpandableListAdapter() == null) {
			// This adapter reports zero groups and children, so its null views and zero ids are
			// never requested.
			setListAdapter(new BaseExpandableListAdapter() {

				@Override
				public boolean isChildSelectable(int groupPosition, int childPosition) {
					return false;
				}

				@Override
				public boolean hasStableIds() {
					return false;
				}

				@Override
				public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
					return null;
				}

				@Override
				public long getGroupId(int groupPosition) {
					return 0;
				}

				@Override
				public int getGroupCount() {
					return 0;
				}

				@Override
				public Object getGroup(int groupPosition) {
					return null;
				}

				@Override
				public int getChildrenCount(int groupPosition) {
					return 0;
				}

				@Override
				public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
					return null;
				}

				@Override
				public long getChildId(int groupPosition, int childPosition) {
					return 0;
				}

				@Override
				public Object getChild(int groupPosition, int childPosition) {
					return null;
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
		// Ends the tracked activity before the superclass pause.
		tracker.endActivity();
		super.onPause();
	}
}
