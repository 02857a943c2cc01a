/*
 * Stacks a horizontal TypingInput list and a keyboard icon in one frame, and passes adapter,
 * answer and typing calls straight through to that input. Tapping the icon makes the input
 * visible, which through TypingInput.setVisibility focuses it and asks for the soft keyboard;
 * setKeyboardVisible and setVisibility drive the same path. setAdapter must run before
 * setCorrectAlternative or getCorrectAlternative, which reach the adapter without a null check.
 */
package com.beldaria.geomaster.typing;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.beldaria.geomaster.R;

/**
 * this class handles everything about the whole alternative typing thing
 */
public class TypedAlternatives extends FrameLayout implements View.OnClickListener {
    private TypingInput typingInput;

    public TypedAlternatives(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Pixel size of one icon, reused below as the keyboard icon's right and bottom margin.
        final int iconWidth = getResources().getDimensionPixelSize(R.dimen.icon_width);

        LayoutParams params;

        // the users input
        typingInput = new TypingInput(context);
        // TypingInput sets no layout manager of its own, so the single-row horizontal layout is
        // chosen here.
        typingInput.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // keyboard button
        ImageView keyboard = new ImageView(context);
        keyboard.setImageResource(R.drawable.ic_keyboard);
        keyboard.setOnClickListener(this);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        // Added first, so the keyboard icon added next is drawn above it where they overlap.
        addView(typingInput, params);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END | Gravity.BOTTOM;
        params.rightMargin = iconWidth;
        params.bottomMargin = iconWidth;
        addView(keyboard, params);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding the whole frame also hides the input, and through it the soft keyboard.
        typingInput.setVisibility(visibility);
    }

    public void setKeyboardVisible(boolean visible) {
        // Changes only the input; the frame and the keyboard icon stay visible, so the icon can
        // bring the input back.
        typingInput.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View view) {
        typingInput.setVisibility(VISIBLE);
    }

    public void setAdapter(TypingAdapter adapter) {
        typingInput.setAdapter(adapter);
    }

    public void clearSelection() {
        typingInput.resetInput();
        // resetInput refilters asynchronously, so the first child here is still the row on screen
        // before the reset; its background is cleared directly, and null means the list has no
        // rows yet.
        View child = typingInput.getChildAt(0);
        if(child != null) {
            child.setBackgroundResource(0);
        }
    }

    public void setCorrectAlternative(String alternative) {
        typingInput.setCorrectAlternative(alternative);
    }

    /**
     * enables or disables typing on the soft keyboard
     */
    public void setTypingEnabled(boolean enabled) {
        typingInput.setTypingEnabled(enabled);
    }

    public String getCorrectAlternative() {
        return typingInput.getCorrectAlternative();
    }
}
