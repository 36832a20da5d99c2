/*
 * The cut is computed in onMeasure from the width available: shownText lays out fullText with
 * StaticLayout and, when it needs more than trimLines lines, returns either the whole text with
 * the expanded label or a shortened head with "…" and the collapsed label. The shown form goes
 * through setText with settingShown set, so it neither replaces fullText nor resets expanded.
 */
package com.lordemex.channel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lordemex.channel.R;

/**
 * TextView that shows at most trimLines lines, cut with "…" and the collapsedText label, and
 * switches to the whole text with the expandedText label. Text that fits is shown as it is.
 * Each setText starts collapsed.
 */
public class CollapsedTextView extends TextView {

    private static final int LABEL_COLOR = 0xFF1A97E4;

    private String expandedText;
    private String collapsedText;
    private int trimLines;
    private boolean expanded;
    /** The text as the caller set it; getText may hold a cut form of it. */
    private CharSequence fullText;
    /**
     * True only while onMeasure sets the shown form, which lets setText tell it apart from text
     * set by a caller.
     */
    private boolean settingShown;

    public CollapsedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CollapsedTextView);
        expandedText = a.getString(R.styleable.CollapsedTextView_expandedText);
        collapsedText = a.getString(R.styleable.CollapsedTextView_collapsedText);
        trimLines = a.getInt(R.styleable.CollapsedTextView_trimLines, 2);
        a.recycle();
        if (expandedText == null) {
            expandedText = "收起";
        }
        if (collapsedText == null) {
            collapsedText = "展开";
        }
        // TextView's constructor set the text before the fields above were ready.
        fullText = getText();
    }

    /** Lines shown while collapsed. */
    public void setTextMaxLine(int lines) {
        // Values below 1 become 1, because shownText reads line trimLines - 1.
        trimLines = Math.max(1, lines);
        requestLayout();
    }

    /** Toggles between the collapsed and the whole text. */
    public void switchs() {
        // Only a relayout is requested; the next onMeasure builds the new form.
        expanded = !expanded;
        requestLayout();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!settingShown) {
            fullText = text == null ? "" : text;
            expanded = false;
        }
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // With an UNSPECIFIED width, or no room left after padding, no line count can be computed,
        // so the text is left as it is.
        if (fullText != null && View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED && width > 0) {
            CharSequence shown = shownText(width);
            // Text is set only when it differs, so measuring a form that is already shown does not
            // set it again and ask for another layout.
            if (!TextUtils.equals(shown, getText())) {
                settingShown = true;
                setText(shown);
                settingShown = false;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private CharSequence shownText(int width) {
        StaticLayout full = layout(fullText, width);
        if (full.getLineCount() <= trimLines) {
            return fullText;
        }
        if (expanded) {
            return withLabel(fullText, " ", expandedText);
        }
        // The first cut point is the end of the last allowed line. Each pass drops one more
        // character and checks again, until the head plus "… " and the label fits in trimLines
        // lines or end reaches 0. For example, if the label pushes two lines onto a third,
        // characters come off the end until the label fits on line two.
        int end = full.getLineEnd(trimLines - 1);
        CharSequence shown;
        do {
            CharSequence head = fullText.subSequence(0, end);
            // Trailing whitespace is removed so that "…" follows the last visible character.
            while (head.length() > 0 && Character.isWhitespace(head.charAt(head.length() - 1))) {
                head = head.subSequence(0, head.length() - 1);
            }
            shown = withLabel(head, "… ", collapsedText);
            end--;
        } while (end > 0 && layout(shown, width).getLineCount() > trimLines);
        return shown;
    }

    private CharSequence withLabel(CharSequence text, String joint, String label) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text).append(joint);
        int start = sb.length();
        sb.append(label);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either end
        // of the label.
        sb.setSpan(new ForegroundColorSpan(LABEL_COLOR), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    private StaticLayout layout(CharSequence text, int width) {
        // The view's own paint and line spacing are used so that these line counts match what
        // TextView draws.
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }
}
