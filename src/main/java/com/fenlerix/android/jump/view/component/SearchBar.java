/*
 * Builds its field and two buttons in code and is itself the single listener for text changes,
 * editor actions and clicks, passing each to the OnTextEventListener. Two flags gate reporting:
 * listening must be set, and settingText hides changes made by setText. setActive(true) turns
 * listening on and focuses the field. setActive(false) only changes focus and the voice button, so
 * reporting stays as it was.
 */
package com.fenlerix.android.jump.view.component;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The search field of the search page and of the menus. Active (search page), it is edited: each
 * change goes to onTextChanged, the keyboard's search key to onTextSubmitted, the clear button
 * empties it and calls onTextCleared, and the microphone starts voice recognition, whose words
 * come back to the activity under request 65635. Inactive (menus), a tap on it calls
 * onTextCleared, which opens an empty search.
 */
public class SearchBar extends LinearLayout implements TextWatcher, TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * The activity must match this code in its result handling to read the recognised words.
     */
    static final int VOICE_RECOGNITION_REQUEST_CODE = 65635;

    private EditText editText;
    private ImageButton clearButton;
    private ImageButton voiceButton;
    private OnTextEventListener listener;
    private boolean active;
    /** Set while listening: between register/startListening and unregister/stopListening/release. */
    private boolean listening;
    /** Set while setText changes the field, so the change is not reported as typed. */
    private boolean settingText;

    public SearchBar(Context context) {
        super(context);
        init();
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(getContext());
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        editText.setOnClickListener(this);
        // Zero width with weight 1 lets the field take all the width the two buttons leave.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        clearButton = new ImageButton(getContext());
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setOnClickListener(this);
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        voiceButton = new ImageButton(getContext());
        voiceButton.setImageResource(android.R.drawable.ic_btn_speak_now);
        voiceButton.setOnClickListener(this);
        addView(voiceButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The bar itself takes clicks, so a tap on any part of an inactive bar reaches onClick.
        setOnClickListener(this);
        // Starts inactive: not focusable and without the voice button until setActive(true).
        setActive(false);
    }

    public void setListener(OnTextEventListener listener) {
        this.listener = listener;
    }

    public CharSequence getSearchText() {
        return editText.getText();
    }

    /** Shows the text without reporting it as typed. */
    public void setText(String text) {
        // The flag is needed because EditText.setText calls afterTextChanged synchronously, before
        // setText returns.
        settingText = true;
        editText.setText(text);
        // Puts the cursor after the new text.
        editText.setSelection(editText.length());
        settingText = false;
    }

    public void setActive(boolean active) {
        this.active = active;
        editText.setFocusable(active);
        editText.setFocusableInTouchMode(active);
        editText.setCursorVisible(active);
        voiceButton.setVisibility(active ? VISIBLE : GONE);
        if (active) {
            // Becoming active also turns reporting on, so the search page needs no separate
            // startListening call.
            listening = true;
            editText.requestFocus();
        }
    }

    public void register() {
        listening = true;
    }

    public void unregister() {
        listening = false;
    }

    public void startListening() {
        listening = true;
    }

    public void stopListening() {
        listening = false;
    }

    /** Stops reporting, until set active or listening again. */
    public void release() {
        listening = false;
    }

    @Override
    public void onClick(View view) {
        if (view == voiceButton) {
            startVoiceRecognition();
        } else if (view == clearButton || !active) {
            // setText suppresses afterTextChanged, so onTextCleared is reported once, here, and
            // not also by the watcher.
            setText("");
            if (listening && listener != null) {
                listener.onTextCleared();
            }
        }
    }

    private void startVoiceRecognition() {
        // The recognition result can only come back to an Activity, so with any other context the
        // tap does nothing.
        if (!(getContext() instanceof Activity)) return;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            ((Activity) getContext()).startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // With no recognizer installed, the voice button is hidden and not offered again.
            voiceButton.setVisibility(GONE);
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Any editor action submits the current text, whatever actionId is; returning true
        // consumes it.
        if (listening && listener != null) {
            listener.onTextSubmitted(editText.getText().toString());
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Drops changes made by setText, changes while not listening, and changes when no listener
        // is set.
        if (settingText || !listening || listener == null) return;
        // Deleting the last character reports onTextCleared instead of onTextChanged with an empty
        // string.
        if (s.length() == 0) {
            listener.onTextCleared();
        } else {
            listener.onTextChanged(s.toString());
        }
    }
}
