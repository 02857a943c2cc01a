/*
 * Builds a game-start dialog in code: a row of image buttons, one per drawable id passed in, above
 * a three-way mode selector and an initial-bonus check box. Nothing is reported until an image is
 * tapped. The radio buttons and check box only hold state, which onClick reads at that moment.
 * onClick turns the checked radio button into a GameModel.Difficulty and passes it, the tapped
 * image's drawable id and the bonus flag to the DifficultyListener. It then dismisses the dialog.
 */
package com.beldaria.geomaster;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beldaria.gl.LayoutDirection;

public class DifficultyDialog extends BaseDialog implements View.OnClickListener {
    private final CheckBox bonusCheckBox;
    private final RadioGroup modeGroup;
    private final RadioButton normalButton;
    private final RadioButton expertButton;
    private final RadioButton practiceButton;
    /**
     * Must be non-null, since onClick calls it without a check.
     */
    private DifficultyListener listener;

    /**
     * ids must hold at least one drawable resource id, because ids[0] is read to decide whether
     * expert mode is offered. Each id becomes one image button whose tag carries it back to the
     * listener. videoAvailable only enables or disables the bonus check box.
     */
    public DifficultyDialog(Context context, DifficultyListener listener, boolean videoAvailable, int... ids) {
        super(context);
        // Clears the default dialog window background, so only the children's own backgrounds are
        // drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.listener = listener;

        final LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout iconRow = new LinearLayout(context);

        final Resources res = context.getResources();
        final int iconSize = res.getDimensionPixelSize(R.dimen.icons_height);
        final int margin = res.getDimensionPixelSize(R.dimen.quad_width);
        final int corners = res.getDimensionPixelSize(R.dimen.corners_radius);
        bonusCheckBox = new CheckBox(context);
        // The check box shares this dialog's click listener, and onClick returns early for it, so
        // toggling the bonus never closes the dialog.
        bonusCheckBox.setOnClickListener(this);
        bonusCheckBox.setEnabled(videoAvailable);

        // mode group
        modeGroup = new RadioGroup(context);
        modeGroup.setOrientation(RadioGroup.HORIZONTAL);
        normalButton = new RadioButton(context);
        normalButton.setText(com.beldaria.geomaster.R.string.mode_normal);
        normalButton.setMaxLines(1);
        expertButton = new RadioButton(context);
        expertButton.setText(com.beldaria.geomaster.R.string.mode_expert);
        expertButton.setMaxLines(1);
        // expert mode is not available when the first icon is the liberty icon
        if (ids[0] == com.beldaria.geomaster.R.drawable.ic_liberty) {
            expertButton.setEnabled(false);
        }
        practiceButton = new RadioButton(context);
        practiceButton.setText(com.beldaria.geomaster.R.string.mode_practice);
        practiceButton.setMaxLines(1);

        // One params object is shared by all three buttons, giving each the same horizontal
        // margin.
        RadioGroup.LayoutParams modeParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        modeParams.setMargins(margin, 0, margin, 0);
        modeGroup.addView(normalButton, 0, modeParams);
        modeGroup.addView(expertButton, 1, modeParams);
        modeGroup.addView(practiceButton, 2, modeParams);
        modeGroup.setBackgroundResource(R.drawable.glass_transparent_rounded_white);
        // Normal is preselected. onClick also falls back to NORMAL whenever no other button is
        // checked.
        modeGroup.check(normalButton.getId());

        // check box
        final String text = context.getString(R.string.initial_bonus);
        // Bolds two characters starting at the first place where the score format's rendering of 3
        // appears in the bonus text. If that rendering is not found, the text stays plain.
        int start = text.indexOf(TopPanel.scoreFormat.format(3L));
        SpannableString sb = new SpannableString(text);
        if (start >= 0) {
            sb.setSpan(new StyleSpan(Typeface.BOLD), start, start + 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        bonusCheckBox.setText(sb);
        bonusCheckBox.setMaxLines(1);
        bonusCheckBox.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        bonusCheckBox.setBackgroundResource(R.drawable.glass_transparent_rounded_white);
        // In RTL the right padding becomes margin and the left keeps the check box's existing left
        // padding. Otherwise the left becomes margin and the right takes that former left value.
        if (LayoutDirection.isRtl()) {
            bonusCheckBox.setPadding(bonusCheckBox.getPaddingLeft(), 0, margin, 0);
        } else {
            bonusCheckBox.setPadding(margin, 0, bonusCheckBox.getPaddingLeft(), 0);
        }

        // add icons
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
        params.setMargins(corners, corners, corners, corners);
        for (int id : ids) {
            ImageView button = new ImageView(context);
            // The tag stores the drawable id as an Integer, which onClick unboxes to report which
            // image was tapped.
            button.setTag(id);
            button.setBackgroundResource(R.drawable.glass_transparent_rounded_white);
            button.setImageResource(id);
            iconRow.addView(button, params);
            button.setOnClickListener(this);
        }

        // add layouts
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p1.gravity = Gravity.CENTER;
        content.addView(iconRow, p1);

        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p2.gravity = Gravity.CENTER_HORIZONTAL;
        p2.setMargins(margin, 0, margin, margin);
        content.addView(modeGroup, p2);

        LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p3.gravity = Gravity.CENTER_HORIZONTAL;
        p3.setMargins(margin, 0, margin, margin);
        content.addView(bonusCheckBox, p3);

        setContentView(content);
    }

    @Override
    public void onClick(View v) {
        // The bonus and mode controls only change state. Any other view wired to this listener is
        // an image button whose tag holds its drawable id.
        if (v instanceof CheckBox || v instanceof RadioButton) {
            return;
        }
        GameModel.Difficulty d = GameModel.Difficulty.NORMAL;
        // getCheckedRadioButtonId returns -1 when nothing is checked, which matches neither id and
        // keeps NORMAL.
        int selectedId = modeGroup.getCheckedRadioButtonId();
        if (selectedId == expertButton.getId()) {
            d = GameModel.Difficulty.EXPERT;
        } else if (selectedId == practiceButton.getId()) {
            d = GameModel.Difficulty.PRACTICE;
        }
        // The Integer tag set in the constructor is unboxed to the int id, and the dialog closes
        // right after reporting.
        listener.onModeChosen((Integer) v.getTag(), bonusCheckBox.isChecked(), d);
        dismiss();
    }

    interface DifficultyListener {
        void onModeChosen(int id, boolean isBonusChosen, GameModel.Difficulty difficulty);
    }
}
