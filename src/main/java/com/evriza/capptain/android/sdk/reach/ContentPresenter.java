/*
 * Contract for a presenter that shows reach content, gives the ids of its overlay and area views,
 * and runs the action of a notification-only announcement.
 */
package com.evriza.capptain.android.sdk.reach;

public interface ContentPresenter {
	Boolean show(CapptainReachInteractiveContent content);

	Integer getOverlayId();

	Integer getAreaId();

	void handleAction(NotifOnlyAnnouncementContent content);
}
