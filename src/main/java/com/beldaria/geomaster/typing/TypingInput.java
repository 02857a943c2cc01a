/*
 * Turns a RecyclerView into the text field for the typing game: it takes focus, asks for the soft
 * keyboard and hands the IME a connection whose Editable is the adapter's typedText. Each edit
 * through that connection changes the shared buffer and refilters the adapter, and Enter turns the
 * first match into the answer. The typingEnabled flag gates every edit and starts false, so
 * setTypingEnabled(true) must be called before any input is taken. setAdapter must come before the
 * keyboard connects, because the connection reads the adapter's buffer when it is created.
 */
package com.beldaria.geomaster.typing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

public class TypingInput extends RecyclerView {
    private InputMethodManager inputMethodManager;
    private TypingAdapter typingAdapter;
    private boolean typingEnabled;

    public TypingInput(Context context) {
        super(context);

        // Without focusability in touch mode requestFocus fails and the IME has no view to attach
        // to.
        setFocusableInTouchMode(true);

        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void setAdapter(TypingAdapter adapter) {
        typingAdapter = adapter;
        // The typed reference is kept because RecyclerView's own getter returns the base adapter
        // type.
        super.setAdapter(adapter);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Showing focuses the view first, since the keyboard opens for the focused view; any other
        // state closes it.
        if(visibility == VISIBLE) {
            requestFocus();
            inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        } else {
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        Log.d("SOFT", "onCreateInputConnection: ");
        outAttrs.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        // Done is the action shown on the keyboard, and BaseInputConnection turns an editor action
        // into Enter key events that sendKeyEvent handles; no-extract keeps the keyboard from
        // opening its full-screen edit box.
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI;

        // fullEditor true makes the base class apply IME edits to getEditable, i.e. the shared
        // typedText.
        return new TypingInputConnection(this, true);
    }

    /**
     * Clears both flags before refiltering so the empty publish neither reports nor colours rows;
     * the empty query leaves one blank text row.
     */
    public void resetInput() {
        if(typingAdapter != null) {
            typingAdapter.setAnswered(false);
            typingAdapter.setSingleMatchMode(false);
            typingAdapter.typedText.clear();
            typingAdapter.getFilter().filter("");
        }
    }

    public void setCorrectAlternative(String alternative) {
        // No null check: setAdapter must come first.
        typingAdapter.setCorrectAnswer(alternative);
    }

    public void setTypingEnabled(boolean enabled) {
        // Enabling also clears answered and single-match mode so new input starts unjudged;
        // disabling leaves them, so the shown verdict stays coloured.
        typingEnabled = enabled;
        if(enabled && typingAdapter != null) {
            typingAdapter.setAnswered(false);
            typingAdapter.setSingleMatchMode(false);
        }
    }

    public String getCorrectAlternative() {
        return typingAdapter.getCorrectAnswer();
    }

    public class TypingInputConnection extends BaseInputConnection {
        private final String logTag = TypingInputConnection.class.getCanonicalName();
        private SpannableStringBuilder typedText;

        TypingInputConnection(View targetView, boolean fullEditor) {
            super(targetView, fullEditor);
            // Takes the buffer by reference, so BaseInputConnection edits land in the adapter's
            // typedText.
            this.typedText = ((TypingInput)targetView).typingAdapter.typedText;
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Ignored while disabled or when nothing is typed, returning false.
            if(typingEnabled && typedText.length() > 0) {
                boolean result = super.deleteSurroundingText(beforeLength, afterLength);
                Log.d(logTag, "deleteSurroundingText: " + typedText.toString());
                // Refilters with the text left after the deletion.
                typingAdapter.getFilter().filter(typedText.toString());
                return result;
            }
            return false;
        }

        @Override
        public Editable getEditable() {
            // BaseInputConnection applies commits and deletions to this Editable.
            return typedText;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            Log.d(logTag, "commitText: " + text);
            if(typingEnabled) {
                boolean result = super.commitText(text, newCursorPosition);
                // Commits longer than one character, such as a picked suggestion, switch on
                // single-match mode: committing "peru" when only "Peru" matches is judged straight
                // away.
                if (text.length() > 1) {
                    typingAdapter.setSingleMatchMode(true);
                }
                // This goes to the View's setEnabled, not the typingEnabled field read by the
                // other methods here.
                setEnabled(false);
                // The filter sees the buffer after the commit is inserted.
                typingAdapter.getFilter().filter(typedText.toString());
                return result;
            }
            // While typing is disabled the text is dropped, though the call still reports success.
            return true;
        }

        @Override
        public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
            Log.d(logTag, "getExtractedText: ");
            // Whenever the IME asks for the extracted text, a non-empty buffer is emptied and the
            // list refiltered; null means no extracted text is given.
            if(typingEnabled && typedText.length() > 0) {
                typedText.clear();
                typingAdapter.getFilter().filter(typedText.toString());
            }
            return null;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            Log.d(logTag, "sendKeyEvent: " + event);
            // Only key-up acts, so each press runs once.
            if(typingEnabled && event.getAction() == KeyEvent.ACTION_UP) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_ENTER:
                        // take the first match as the answer
                        typedText.clear();
                        // Example: typed "ger" with first match "Germany" becomes "germany", and
                        // the answered publish reports whether that equals the answer.
                        typedText.append(typingAdapter.getFirstMatch().toLowerCase());
                        // Set before filtering so the resulting publish takes the answered branch.
                        typingAdapter.setAnswered(true);
                        typingAdapter.getFilter().filter(typedText.toString());
                        break;
                    case KeyEvent.KEYCODE_DEL:
                        // delete the last character
                        if (typedText.length() > 0) {
                            // Removes one character from the end: "ger" becomes "ge", which still
                            // shows matches.
                            typedText.delete(typedText.length() - 1, typedText.length());
                            typingAdapter.getFilter().filter(typedText.toString());
                        } else {
                            // Nothing to delete; the empty refilter still refreshes the list.
                            typingAdapter.getFilter().filter("");
                        }
                        break;
                }
            }

            // The base class is never called, so other keys are dropped, and every event reports
            // as handled.
            return true;
        }
    }
}
