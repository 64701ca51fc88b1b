/*
 * Builds a twelve-key number pad in code and reports each tap to a single listener as an int code.
 * The listener field is read at click time, so it can be set or replaced after construction.
 */
package com.calretor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calretor.gb.R;

/**
 * Number pad for the box password fields: keys 1-9, OK, 0 and delete in four rows. KeyBoardUtil
 * connects it to an EditText.
 */
public class DIYKeyboardView extends LinearLayout {

    /**
     * These codes are negative, so they cannot collide with the digit codes, which are the
     * characters' values ('0' is 48).
     */
    public static final int KEYCODE_DONE = -4;
    public static final int KEYCODE_DELETE = -5;

    private OnKeyPressListener onKeyPressListener;

    public DIYKeyboardView(Context context) {
        this(context, null);
    }

    public DIYKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.bg_gray);
        // keys and codes are parallel arrays: entry i supplies both the label and the code
        // reported for the same button.
        String[] keys = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9",
                context.getString(R.string.enter), "0", context.getString(R.string.del)};
        int[] codes = new int[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', KEYCODE_DONE, '0', KEYCODE_DELETE};
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            // Every third key starts a new row, so the 12 keys make 4 rows of 3. Index 0 creates
            // the first row, so row is set before it is used.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            final int code = codes[i];
            Button key = new Button(context);
            key.setText(keys[i]);
            key.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onKeyPressListener != null) {
                        onKeyPressListener.onKeyPress(code);
                    }
                }
            });
            // A width of 0 with weight 1 gives the three keys of a row equal widths.
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnKeyPressListener(OnKeyPressListener listener) {
        this.onKeyPressListener = listener;
    }

    /**
     * primaryCode is the digit's character code, KEYCODE_DONE or KEYCODE_DELETE.
     */
    public interface OnKeyPressListener {
        void onKeyPress(int primaryCode);
    }
}
