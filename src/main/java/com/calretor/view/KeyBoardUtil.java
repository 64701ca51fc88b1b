package com.calretor.view;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

/**
 * Writes the keys of a DIYKeyboardView into one EditText at its cursor: digits are inserted,
 * delete removes the selection or the character before the cursor, OK hides the pad.
 */
public class KeyBoardUtil {

    private DIYKeyboardView keyboardView;
    private EditText editText;

    public KeyBoardUtil(DIYKeyboardView keyboardView, EditText editText) {
        this.keyboardView = keyboardView;
        this.editText = editText;
        // The pad serves one field at a time: the latest KeyBoardUtil takes it over.
        keyboardView.setOnKeyPressListener(new DIYKeyboardView.OnKeyPressListener() {
            @Override
            public void onKeyPress(int primaryCode) {
                onKey(primaryCode);
            }
        });
    }

    private void onKey(int primaryCode) {
        Editable editable = editText.getText();
        int start = Math.max(0, editText.getSelectionStart());
        int end = Math.max(0, editText.getSelectionEnd());
        if (primaryCode == DIYKeyboardView.KEYCODE_DONE) {
            hideKeyboard();
        } else if (primaryCode == DIYKeyboardView.KEYCODE_DELETE) {
            if (start != end) {
                editable.delete(Math.min(start, end), Math.max(start, end));
            } else if (start > 0) {
                editable.delete(start - 1, start);
            }
        } else {
            editable.replace(Math.min(start, end), Math.max(start, end), Character.toString((char) primaryCode));
        }
    }

    public void showKeyboard() {
        keyboardView.setVisibility(View.VISIBLE);
    }

    private void hideKeyboard() {
        keyboardView.setVisibility(View.GONE);
    }
}
