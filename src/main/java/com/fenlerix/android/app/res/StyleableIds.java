/*
 * Holds styleable resource tables. Each int[] lists the attribute resource IDs for one view, theme
 * or component, and each int constant named Group_attribute is a position in the int[] named
 * Group. On Android such an array is passed to obtainStyledAttributes, and each value in the
 * returned TypedArray is read at the matching index, so every index must stay in step with its
 * array's order. The constants are listed alphabetically, but their values follow array position,
 * so listing order and value order differ. Every member is static, and the class keeps no state.
 */
package com.fenlerix.android.app.res;

public final class StyleableIds
{
    /**
     * ArcProgress indices 0 to 13 cover all 14 entries of the ArcProgress array; arc_progress is 0
     * and so names its first ID, while display_percent is 13, its last.
     */
    public static final int ArcProgress_arc_angle = 1;
    public static final int ArcProgress_arc_bottom_text = 11;
    public static final int ArcProgress_arc_bottom_text_size = 12;
    public static final int ArcProgress_arc_finished_color = 5;
    public static final int ArcProgress_arc_max = 3;
    public static final int ArcProgress_arc_progress = 0;
    public static final int ArcProgress_arc_stroke_width = 2;
    public static final int ArcProgress_arc_suffix_text = 8;
    public static final int ArcProgress_arc_suffix_text_padding = 10;
    public static final int ArcProgress_arc_suffix_text_size = 9;
    public static final int ArcProgress_arc_text_color = 7;
    public static final int ArcProgress_arc_text_size = 6;
    public static final int ArcProgress_arc_unfinished_color = 4;
    public static final int ArcProgress_display_percent = 13;
    /**
     * AutoResizeTextView has two entries: minFontSize at 0 and maxFontSize at 1, the reverse of
     * their listing order.
     */
    public static final int AutoResizeTextView_maxFontSize = 1;
    public static final int AutoResizeTextView_minFontSize = 0;
    /**
     * AutofitTextView indices 0 to 2 match its three entries.
     */
    public static final int AutofitTextView_minTextSize = 0;
    public static final int AutofitTextView_precision = 1;
    public static final int AutofitTextView_sizeToFit = 2;
    /**
     * Several single-entry groups each use index 0; equal values across groups do not clash,
     * because every index is relative to its own array.
     */
    public static final int CustomImageView_alpha = 0;
    public static final int CustomPolice_police = 0;
    /**
     * DialogPreference indices 0 to 5 span its six entries, with dialogTitle first and
     * dialogLayout last.
     */
    public static final int DialogPreference_dialogLayout = 5;
    public static final int DialogPreference_dialogMessage = 1;
    public static final int DialogPreference_dialogTitle = 0;
    public static final int DialogPreference_negativeButtonText = 3;
    public static final int DialogPreference_neutralButtonText = 4;
    public static final int DialogPreference_positiveButtonText = 2;
    /**
     * DragSortListView is the largest table, with 18 entries and indices 0 to 17: collapsed_height
     * is at 0 and use_default_controller at 17, so reading click_remove_id uses the seventeenth
     * entry, index 16.
     */
    public static final int DragSortListView_click_remove_id = 16;
    public static final int DragSortListView_collapsed_height = 0;
    public static final int DragSortListView_drag_enabled = 10;
    public static final int DragSortListView_drag_handle_id = 14;
    public static final int DragSortListView_drag_scroll_start = 1;
    public static final int DragSortListView_drag_start_mode = 13;
    public static final int DragSortListView_drop_animation_duration = 9;
    public static final int DragSortListView_fling_handle_id = 15;
    public static final int DragSortListView_float_alpha = 6;
    public static final int DragSortListView_float_background_color = 3;
    public static final int DragSortListView_max_drag_scroll_speed = 2;
    public static final int DragSortListView_remove_animation_duration = 8;
    public static final int DragSortListView_remove_enabled = 12;
    public static final int DragSortListView_remove_mode = 4;
    public static final int DragSortListView_slide_shuffle_speed = 7;
    public static final int DragSortListView_sort_enabled = 11;
    public static final int DragSortListView_track_drag_sort = 5;
    public static final int DragSortListView_use_default_controller = 17;
    /**
     * LoadingImageView indices 0 to 2 match its three entries.
     */
    public static final int LoadingImageView_circleCrop = 2;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    /**
     * MagicTextView indices 0 to 14 cover 15 entries; background, at 10, is the eleventh.
     */
    public static final int MagicTextView_background = 10;
    public static final int MagicTextView_foreground = 9;
    public static final int MagicTextView_innerShadowColor = 0;
    public static final int MagicTextView_innerShadowDx = 2;
    public static final int MagicTextView_innerShadowDy = 3;
    public static final int MagicTextView_innerShadowRadius = 1;
    public static final int MagicTextView_outerShadowColor = 4;
    public static final int MagicTextView_outerShadowDx = 6;
    public static final int MagicTextView_outerShadowDy = 7;
    public static final int MagicTextView_outerShadowRadius = 5;
    public static final int MagicTextView_strokeColor = 13;
    public static final int MagicTextView_strokeJoinStyle = 14;
    public static final int MagicTextView_strokeMiter = 12;
    public static final int MagicTextView_strokeWidth = 11;
    public static final int MagicTextView_typeface = 8;
    /**
     * SignInButton indices 0 to 2 match its three entries.
     */
    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;
    /**
     * TextImageButton indices 0 to 14 cover 15 entries; text is 0 and imagePaddingLeft is 14.
     */
    public static final int TextImageButton_clicStyle = 9;
    public static final int TextImageButton_imagePaddingBottom = 13;
    public static final int TextImageButton_imagePaddingLeft = 14;
    public static final int TextImageButton_imagePaddingRight = 12;
    public static final int TextImageButton_imagePaddingTop = 11;
    public static final int TextImageButton_imageSrc = 10;
    public static final int TextImageButton_text = 0;
    public static final int TextImageButton_textColor = 2;
    public static final int TextImageButton_textColorPressed = 3;
    public static final int TextImageButton_textPaddingBottom = 6;
    public static final int TextImageButton_textPaddingLeft = 7;
    public static final int TextImageButton_textPaddingRight = 5;
    public static final int TextImageButton_textPaddingTop = 4;
    public static final int TextImageButton_textSize = 1;
    public static final int TextImageButton_textStyle = 8;
    /**
     * Themes, TrafficTemperatureGradient and WebLinkUri each hold a single attribute at index 0.
     */
    public static final int Themes_arcProgressStyle = 0;
    public static final int TrafficTemperatureGradient_direction = 0;
    public static final int WebLinkUri_uri = 0;
    /**
     * The remaining index groups pair with the last five arrays: one entry for the friend picker,
     * four for the login view, seven for the picker fragment, four for the place picker and two
     * for the profile picture view.
     */
    public static final int com_facebook_friend_picker_fragment_multi_select = 0;
    public static final int com_facebook_login_view_confirm_logout = 0;
    public static final int com_facebook_login_view_fetch_user_info = 1;
    public static final int com_facebook_login_view_login_text = 2;
    public static final int com_facebook_login_view_logout_text = 3;
    public static final int com_facebook_picker_fragment_done_button_background = 6;
    public static final int com_facebook_picker_fragment_done_button_text = 4;
    public static final int com_facebook_picker_fragment_extra_fields = 1;
    public static final int com_facebook_picker_fragment_show_pictures = 0;
    public static final int com_facebook_picker_fragment_show_title_bar = 2;
    public static final int com_facebook_picker_fragment_title_bar_background = 5;
    public static final int com_facebook_picker_fragment_title_text = 3;
    public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
    public static final int com_facebook_place_picker_fragment_results_limit = 1;
    public static final int com_facebook_place_picker_fragment_search_text = 2;
    public static final int com_facebook_place_picker_fragment_show_search_box = 3;
    public static final int com_facebook_profile_picture_view_is_cropped = 1;
    public static final int com_facebook_profile_picture_view_preset_size = 0;
    /**
     * Each array's length must be one more than the largest index that shares its name, as with 14
     * entries for ArcProgress.
     */
    public static final int[] ArcProgress = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973,
            2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981 };
    /**
     * The AutoResizeTextView, AutofitTextView, CustomImageView and CustomPolice arrays hold two,
     * three, one and one IDs, matching their index ranges.
     */
    public static final int[] AutoResizeTextView = { 2130771982, 2130771983 };
    public static final int[] AutofitTextView = { 2130771984, 2130771985, 2130771986 };
    public static final int[] CustomImageView = { 2130771987 };
    public static final int[] CustomPolice = { 2130771988 };
    public static final int[] DialogPreference = { 2130771989, 2130771990, 2130771991, 2130771992, 2130771993,
            2130771994 };
    /**
     * Inserting an ID in the middle of any array shifts the later positions, and every index after
     * it in that group would need renumbering.
     */
    public static final int[] DragSortListView = { 2130771995, 2130771996, 2130771997, 2130771998, 2130771999,
            2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008,
            2130772009, 2130772010, 2130772011, 2130772012 };
    public static final int[] LoadingImageView = { 2130772013, 2130772014, 2130772015 };
    public static final int[] MagicTextView = { 2130772016, 2130772017, 2130772018, 2130772019, 2130772020, 2130772021,
            2130772022, 2130772023, 2130772024, 2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030 };
    public static final int[] SignInButton = { 2130772031, 2130772032, 2130772033 };
    /**
     * TextImageButton's 15 IDs line up with indices 0 to 14; textSize, at 1, reads the second.
     */
    public static final int[] TextImageButton = { 2130772034, 2130772035, 2130772036, 2130772037, 2130772038, 2130772039,
            2130772040, 2130772041, 2130772042, 2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048 };
    public static final int[] Themes = { 2130772049 };
    public static final int[] TrafficTemperatureGradient = { 2130772050 };
    public static final int[] WebLinkUri = { 2130772051 };
    /**
     * Each of these arrays goes with the com_facebook_* index constants above; for example,
     * com_facebook_login_view_logout_text is 3, the fourth of four IDs.
     */
    public static final int[] com_facebook_friend_picker_fragment = { 2130772052 };
    public static final int[] com_facebook_login_view = { 2130772053, 2130772054, 2130772055, 2130772056 };
    public static final int[] com_facebook_picker_fragment = { 2130772057, 2130772058, 2130772059, 2130772060,
            2130772061, 2130772062, 2130772063 };
    public static final int[] com_facebook_place_picker_fragment = { 2130772064, 2130772065, 2130772066, 2130772067 };
    public static final int[] com_facebook_profile_picture_view = { 2130772068, 2130772069 };

    /**
     * Public no-argument constructor, although every member is static.
     */
    public StyleableIds() {
        super();
    }
}
