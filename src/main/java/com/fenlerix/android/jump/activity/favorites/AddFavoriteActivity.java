/*
 * Screen for creating or editing a saved favorite destination. It reads an existing favorite
 * and/or a new destination from the launching intent, lets the user set a name and pick an address
 * through the search screen, then saves the result to DestinationManager's FAVORITE list. The
 * validate button is enabled only when the edited result is set and the name is non-empty; this is
 * rechecked on each text edit and after an address pick. Deleting goes through an inline yes/no
 * question layout. Both deletion and saving a passed destination end on a ValidationView whose
 * confirm callback finishes the activity, and theme colors and images are applied only while the
 * activity is resumed.
 */
package com.fenlerix.android.jump.activity.favorites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ClickImageButton;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordevia.sound.CoyoteSoundManager;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.jump.activity.JumpNavigator;
import com.fenlerix.android.jump.activity.MenuActivity;
import com.fenlerix.android.jump.activity.SearchActivity;
import com.fenlerix.android.jump.data.L2SearchResult;
import com.fenlerix.android.jump.service.DestinationManager;
import com.fenlerix.android.jump.utils.AddressFormatter;
import com.fenlerix.android.jump.utils.KeyboardUtils;
import com.fenlerix.android.jump.view.component.OnConfirmListener;
import com.fenlerix.android.jump.view.component.ValidationView;
import com.fenlerix.android.tracking.IJumpTracker;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.fenlerix.android.ui.intent.FavoriteIntent;
import com.fenlerix.theme.StateListDrawableBuilder;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;
import com.rennorex.android.layout.TextImageButton;

public class AddFavoriteActivity extends MenuActivity implements OnConfirmListener,ThemeListener {
    private LinearLayout rootLayout;

    private ImageView topBackground;
    private ImageView bottomBackground;
    private ImageView bottomShadow;

    private ClickImageButton closeButton;
    private ClickImageButton backButton;
    private ClickImageButton cancelButton;
    private ClickImageButton validateButton;
    private TextImageButton deleteButton;

    private TextView nameTitle;
    EditText nameInput;
    private ImageView nameIcon;
    private TextView addressTitle;
    private TextView addressText;
    private ImageView nameTitleSeparator;
    private ImageView nameSeparator;
    private ImageView addressTitleSeparator;
    private ImageView addressSeparator;

    /**
     * The favorite being edited, or null when creating a new one; its presence decides between
     * replacing and adding on validate.
     */
    L2SearchResult originalFavorite;
    /**
     * The result that validate saves. When only "favorite" is passed it is the same object as
     * originalFavorite, so name and type changes made through it also show on originalFavorite,
     * until onActivityResult replaces it with a copy.
     */
    L2SearchResult editedResult;
    /**
     * True when a "destination" extra was passed; validate then shows the validation view instead
     * of finishing at once.
     */
    boolean hasDestination = false;

    /**
     * Confirmation overlay whose confirm callback reaches onConfirm, which finishes the activity.
     */
    ValidationView validationView;

    /**
     * Yes/no delete question shown over the form; onBackPressed hides it before leaving the
     * screen.
     */
    LinearLayout questionLayout;
    private TextView questionText;
    private ImageView questionIcon;
    private TextImageButton questionYesButton;
    private TextImageButton questionNoButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Stays true only when there are no extras; with extras but no "showBackButton" key,
        // Bundle.getBoolean returns false and the back button is hidden.
        boolean showBackButton = true;
        if (extras != null) {
            showBackButton = extras.getBoolean("showBackButton");
            L2SearchResult favorite = (L2SearchResult) extras.getSerializable("favorite");
            if (favorite != null) {
                originalFavorite = favorite;
                editedResult = originalFavorite;
            }
            // A passed destination wins over the favorite as the result to save, while
            // originalFavorite still holds the favorite, so validate replaces that favorite with
            // the destination.
            L2SearchResult destination = (L2SearchResult) extras.getSerializable("destination");
            if (destination != null) {
                editedResult = destination;
                hasDestination = true;
            }
        }

        setContentView(R.layout.add_favorite);

        rootLayout = (LinearLayout) findViewById(R.id.add_favorite_layout);

        topBackground = (ImageView) findViewById(R.id.top_background);
        bottomBackground = (ImageView) findViewById(R.id.bottom_background);
        bottomShadow = (ImageView) findViewById(R.id.bottom_shadow);

        closeButton = (ClickImageButton) findViewById(R.id.close_button);
        backButton = (ClickImageButton) findViewById(R.id.back_button);
        cancelButton = (ClickImageButton) findViewById(R.id.favorite_cancel_button);
        validateButton = (ClickImageButton) findViewById(R.id.favorite_validate_button);
        deleteButton = (TextImageButton) findViewById(R.id.favorite_delete_button);

        nameTitle = (TextView) findViewById(R.id.favorite_name_title);
        nameInput = (EditText) findViewById(R.id.favorite_name);
        nameIcon = (ImageView) findViewById(R.id.favorite_name_icon);
        addressTitle = (TextView) findViewById(R.id.favorite_address_title);
        addressText = (TextView) findViewById(R.id.favorite_address);
        nameTitleSeparator = (ImageView) findViewById(R.id.favorite_name_title_separator);
        nameSeparator = (ImageView) findViewById(R.id.favorite_name_separator);
        addressTitleSeparator = (ImageView) findViewById(R.id.favorite_address_title_separator);
        addressSeparator = (ImageView) findViewById(R.id.favorite_address_separator);

        //Validation view
        validationView = (ValidationView) findViewById(R.id.validation_view);
        validationView.setValidationDisplayListener(this);

        //Question layout
        questionLayout = (LinearLayout) findViewById(R.id.question_layout);
        questionText = questionLayout.findViewById(R.id.question_text);
        questionIcon = questionLayout.findViewById(R.id.question_icon);
        questionYesButton = questionLayout.findViewById(R.id.question_yes_button);
        questionNoButton = questionLayout.findViewById(R.id.question_no_button);
        
        // Default text for the deletion path; the validate path overwrites it with the success
        // text before showing the view.
        validationView.setFavoriteText(getApplicationContext().getString(R.string.favorite_deleted));

        // Layout
        backButton.setVisibility(showBackButton ? View.VISIBLE : View.INVISIBLE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike back and cancel, which only finish, close goes through JumpNavigator's
                // result-returning finish.
                JumpNavigator.finishWithResult(AddFavoriteActivity.this);
            }
        });

        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is read from the field at click time, so edits since the last address
                // pick are kept.
                editedResult.setFavoriteName(nameInput.getText().toString());
                if(originalFavorite != null){
                    // Editing keeps the original type, which also undoes the OTHER type set in
                    // onActivityResult after an address pick. Listeners are told through a
                    // FavoriteIntent carrying that type.
                    editedResult.setFavoriteType(originalFavorite.getFavoriteType());
                    DestinationManager.getInstance().replaceDestination(originalFavorite, editedResult, DestinationManager.DestinationType.FAVORITE);
                    CustomLocalBroadcastManager.getInstance().sendBroadcast(new FavoriteIntent(originalFavorite.getFavoriteType()));
                } else {
                    // A brand-new favorite is always stored as OTHER.
                    editedResult.setFavoriteType(L2SearchResult.FavoriteType.OTHER);
                    DestinationManager.getInstance().addDestination(editedResult, DestinationManager.DestinationType.FAVORITE);
                }
                // Return the saved favorite to the caller
                Intent data = new Intent();
                data.putExtra("favorite", editedResult);
                setResult(Activity.RESULT_OK, data);

                // Play Thanks Bip
                CoyoteSoundManager.playThxBip();

                // Without a passed destination the screen closes at once. Otherwise it hides the
                // keyboard and shows the success message, and the activity closes later through
                // onConfirm.
                if (!hasDestination) {
                    finish();
                } else {
                    KeyboardUtils.hideSoftInput(getCurrentFocus().getWindowToken(), getSystemService(Context.INPUT_METHOD_SERVICE));
                    validationView.setFavoriteText(getApplicationContext().getString(R.string.favorite_successfully_added));
                    validationView.show();
                }
            }
        });

        // Pick the address through the search screen
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpNavigator.openSearchWithType(AddFavoriteActivity.this, SearchActivity.SearchType.FAVORITE, true);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so it does not cover the question layout.
                KeyboardUtils.hideSoftInput(getCurrentFocus().getWindowToken(), getSystemService(Context.INPUT_METHOD_SERVICE));

                questionLayout.setVisibility(View.VISIBLE);
            }
        });

        questionYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HOME and WORK slots are not removed. They are replaced with an empty
                // L2SearchResult that keeps the type and name, so the slot still exists without an
                // address. Any other type is removed from the list.
                if (originalFavorite.getFavoriteType() == L2SearchResult.FavoriteType.WORK || originalFavorite.getFavoriteType() == L2SearchResult.FavoriteType.HOME) {
                    L2SearchResult newPosition = new L2SearchResult();
                    newPosition.setFavoriteType(originalFavorite.getFavoriteType());
                    newPosition.setFavoriteName(originalFavorite.getName());
                    DestinationManager.getInstance().replaceDestination(originalFavorite, newPosition, DestinationManager.DestinationType.FAVORITE);
                } else {
                    // Remove item
                    DestinationManager.getInstance().removeDestination(originalFavorite, DestinationManager.DestinationType.FAVORITE);
                }

                CoyoteSoundManager.playThxBip();

                questionLayout.setVisibility(View.GONE);
                // Shows the "favorite_deleted" text set in onCreate; the success text is only set
                // on the validate path.
                validationView.show();
            }
        });

        questionNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionLayout.setVisibility(View.GONE);
            }
        });

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rechecked on every edit, so clearing the name disables validate immediately.
                updateSaveButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Computed once here from the initial result; an address picked later does not change the
        // layout chosen below.
        boolean isHomeOrWork = editedResult!=null && (editedResult.getFavoriteType() == L2SearchResult.FavoriteType.HOME || editedResult.getFavoriteType() == L2SearchResult.FavoriteType.WORK);
        if (editedResult != null) {
            nameInput.setText(editedResult.getName());
            // The address line is filled only for a set result; an unset HOME or WORK slot keeps
            // the layout's default text.
            if (editedResult.isSet()) {
                addressText.setText(AddressFormatter.formatAddress(editedResult));
            }
            // Delete is offered only for an existing typed favorite; for HOME or WORK the branch
            // below hides it again.
            if (editedResult.getFavoriteType() != L2SearchResult.FavoriteType.NONE) {
                deleteButton.setVisibility(View.VISIBLE);
            }
            else {
                deleteButton.setVisibility(View.GONE);
            }
        } else{
            deleteButton.setVisibility(View.GONE);
        }

        // Free-form favorites get a focused, editable name field. HOME and WORK instead show a
        // fixed icon and drop the name title and separators.
        if (!isHomeOrWork) {
            nameInput.setFocusable(true);
            nameInput.setFocusableInTouchMode(true);
            nameInput.requestFocus();
        } else {
            nameTitle.setVisibility(View.GONE);
            nameTitleSeparator.setVisibility(View.GONE);
            nameSeparator.setVisibility(View.GONE);
            nameIcon.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);

            // Converts 20 dp to pixels using the screen density, truncated to an int. At density
            // 2.0 this gives 40 px, and at 1.5 it gives 30 px.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) nameInput.getLayoutParams();
            layoutParams.bottomMargin = px;
            nameInput.setLayoutParams(layoutParams);
        }

        // Sets the initial enabled state, since the text watcher fires only on later edits.
        updateSaveButtonState();

    }

    @Override
    public void onBackPressed() {
        // Back first dismisses an open delete question and only leaves the screen when none is
        // showing.
        if(questionLayout.getVisibility() == View.VISIBLE){
            questionLayout.setVisibility(View.GONE);
        } else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JumpTrackerProxy.getTracker().trackActivity(this, IJumpTracker.ActivityId.AddFavorite);
        // Registered here and removed in onPause, so theme updates reach this screen only while it
        // is resumed.
        CoyoteApplication.getInstance().getThemeManager().addListener(this);
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before leaving, when a view holds focus.
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            KeyboardUtils.hideSoftInput(focusedView.getWindowToken(), getSystemService(Context.INPUT_METHOD_SERVICE));
        }
        CoyoteApplication.getInstance().getThemeManager().removeListener(this);
        // Stops any pending hide of the validation view once the screen is no longer in the
        // foreground.
        validationView.cancelHide();
        JumpTrackerProxy.getTracker().onActivityEnd(this);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // Address picked from the search screen
            case 9:
                if (resultCode == RESULT_OK) {
                     if (data != null) {
                        // The search screen returns the chosen place under the "destination"
                        // extra.
                        L2SearchResult result = (L2SearchResult) data.getSerializableExtra("destination");
                        if(result != null){
                            // Works on a copy with the doc id cleared, so later name and type
                            // changes do not touch the search result or the original favorite.
                            editedResult = new L2SearchResult(result);
                            editedResult.setDocId(null);
                            addressText.setText(AddressFormatter.formatAddress(editedResult));
                            // matches("") is true only for an empty field, so a name the user
                            // already typed is kept and only an empty field is filled from the
                            // picked place.
                            if(nameInput.getText().toString().matches("")){
                                nameInput.setText(editedResult.getName());
                            }
                            // Marked OTHER here; when editing an existing favorite, validate
                            // restores the original type before saving.
                            editedResult.setFavoriteType(L2SearchResult.FavoriteType.OTHER);
                            updateSaveButtonState();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Example: with a set result and the name "Gym", validate is enabled; with an empty name or no
     * result, it is disabled.
     */
    final void updateSaveButtonState() {
        validateButton.setEnabled(editedResult != null && editedResult.isSet()
                && nameInput.getText()!=null && nameInput.getText().length()>0);
    }

    @Override
    public void onThemeChanged(ThemeManager manager, String alias, boolean isAllTheme) {
        // The value color applied to nameInput just below is overridden at the end of this method
        // for HOME and WORK favorites.
        rootLayout.setBackgroundColor(manager.getColor("AddFavoriteBackgroundColor"));

        nameTitle.setTextColor(manager.getColor("AddFavoriteTitleColor"));
        addressTitle.setTextColor(manager.getColor("AddFavoriteTitleColor"));
        nameInput.setTextColor(manager.getColor("AddFavoriteValueColor"));
        nameInput.setHintTextColor(manager.getColor("AddFavoriteValueColor"));
        addressText.setTextColor(manager.getColor("AddFavoriteValueColor"));
        deleteButton.setTextColor(manager.getColor("AddFavoriteDeleteColor"));
        deleteButton.setTextColorPressed(manager.getColor("AddFavoriteDeletePressedColor"));

        StateListDrawable closeButtonDrawable = StateListDrawableBuilder.create()
                .addState(manager.getDrawable("JumpMenuQuitButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(manager.getDrawable("JumpMenuQuitButton"), StateListDrawableBuilder.State.NOT_PRESSED)
                .build();
        closeButton.setImageDrawable(closeButtonDrawable);

        bottomBackground.setImageDrawable(manager.getDrawable("JumpMenuBackground"));

        StateListDrawable backButtonImageDrawable = StateListDrawableBuilder.create()
                .addState(manager.getDrawable("SearchBackButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(manager.getDrawable("SearchBackButton"), StateListDrawableBuilder.State.NOT_PRESSED)
                .build();

        backButton.setImageDrawable(backButtonImageDrawable);

        topBackground.setImageDrawable(manager.getDrawable("SearchBackground"));
        bottomShadow.setImageDrawable(manager.getDrawable("SearchBottomShadow"));

        //Question layout
        questionLayout.setBackgroundColor(manager.getColor("FavoriteValidationBackgroundColor"));
        questionText.setTextColor(manager.getColor("FavoriteValidationTextColor"));

        StateListDrawable cancelButtonImageDrawable = StateListDrawableBuilder.create()
                .addState(manager.getDrawable("AddFavoriteCancelButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(manager.getDrawable("AddFavoriteCancelButton"), StateListDrawableBuilder.State.NOT_PRESSED)
                .build();

        cancelButton.setImageDrawable(cancelButtonImageDrawable);

        nameTitleSeparator.setImageDrawable(manager.getDrawable("FavoritesSeparator"));
        nameSeparator.setImageDrawable(manager.getDrawable("FavoritesSeparator"));
        addressTitleSeparator.setImageDrawable(manager.getDrawable("FavoritesSeparator"));
        addressSeparator.setImageDrawable(manager.getDrawable("FavoritesSeparator"));

        questionIcon.setImageDrawable(manager.getDrawable("FavoritesQuestionIcon"));
        validationView.setFavoriteIcon(manager.getDrawable("FavoritesValidationIcon"));

        // The disabled image is added first, and a StateListDrawable draws the first entry whose
        // states match, so a disabled button shows it whatever its other states.
        StateListDrawable validateButtonImageDrawable = StateListDrawableBuilder.create()
                .addState(manager.getDrawable("AddFavoriteValidateButtonDisabled"), StateListDrawableBuilder.State.DISABLED)
                .addState(manager.getDrawable("AddFavoriteValidateButton"), StateListDrawableBuilder.State.NOT_PRESSED)
                .addState(manager.getDrawable("AddFavoriteValidateButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(manager.getDrawable("AddFavoriteValidateButton"), StateListDrawableBuilder.State.ENABLED)
                .build();

        validateButton.setImageDrawable(validateButtonImageDrawable);

        StateListDrawable deleteButtonImageDrawable = StateListDrawableBuilder.create()
                .addState(manager.getDrawable("AddFavoriteDeleteButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(manager.getDrawable("AddFavoriteDeleteButton"), StateListDrawableBuilder.State.NOT_PRESSED)
                .build();

        deleteButton.setImageDrawable(deleteButtonImageDrawable);

        StateListDrawable yesButtonImageDrawable = StateListDrawableBuilder.create()
                .addState(manager.getDrawable("FavoritesBlueButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(manager.getDrawable("FavoritesBlueButton"), StateListDrawableBuilder.State.NOT_PRESSED)
                .build();

        questionYesButton.setImageDrawable(yesButtonImageDrawable);

        questionYesButton.setTextColor(manager.getColor("FavoriteBlueButtonTextColor"));
        questionYesButton.setTextColorPressed(manager.getColor("FavoriteBlueButtonPressedTextColor"));

        StateListDrawable noButtonImageDrawable = StateListDrawableBuilder.create()
                .addState(manager.getDrawable("FavoritesGreyButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(manager.getDrawable("FavoritesGreyButton"), StateListDrawableBuilder.State.NOT_PRESSED)
                .build();

        questionNoButton.setImageDrawable(noButtonImageDrawable);

        questionNoButton.setTextColor(manager.getColor("FavoriteGreyButtonTextColor"));
        questionNoButton.setTextColorPressed(manager.getColor("FavoriteGreyButtonPressedTextColor"));

        // Only HOME and WORK get an icon and the title color for the name. Other types keep the
        // value color set above, so this block must stay after that call.
        if (editedResult != null) {
            switch (editedResult.getFavoriteType()) {
                case HOME: {
                    nameIcon.setImageDrawable(manager.getDrawable("RouteDetailHome"));
                    nameInput.setTextColor(manager.getColor("AddFavoriteTitleColor"));
                    break;
                }
                case WORK: {
                    nameIcon.setImageDrawable(manager.getDrawable("RouteDetailWork"));
                    nameInput.setTextColor(manager.getColor("AddFavoriteTitleColor"));
                    break;
                }
            }
        }

    }

    @Override
    public void onConfirm() {
        finish();
    }

}
