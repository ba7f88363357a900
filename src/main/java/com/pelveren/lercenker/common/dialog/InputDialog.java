/*
 * Builds an alert dialog whose only content is a single-line text field, with cancel and OK
 * buttons labelled from string resources.
 */
package com.pelveren.lercenker.common.dialog;

import android.content.Context;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.pelveren.lercenker.R;

/**
 * Dialog with a text field and cancel and OK buttons, like ConfirmDialog. The caller reads the
 * input and wires the OK button itself after show().
 */
public class InputDialog extends AlertDialog {

    private final EditText editText;

    public InputDialog(@NonNull Context context) {
        super(context);
        editText = new EditText(context);
        editText.setSingleLine();
        setView(editText);
        // A null listener still adds the button, and a click on it just dismisses the dialog, as
        // AlertDialog buttons do.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (OnClickListener) null);
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), (OnClickListener) null);
    }

    /**
     * Fills the field (null empties it) with the cursor at the end.
     */
    public void setInput(String input) {
        editText.setText(input);
        // length() counts the text just set, so the cursor lands after the last character; empty
        // text gives position 0.
        editText.setSelection(editText.length());
    }

    public String getInput() {
        return editText.getText().toString();
    }
}
