/*
 * Cancel/OK alert dialog that reports only the OK press to a single ConfirmListener; the dialog
 * itself is the click handler for both buttons.
 */
package com.pelveren.lercenker.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.pelveren.lercenker.R;

public class ConfirmDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private ConfirmListener listener;

    /**
     * Only this constructor installs the two buttons and makes the dialog cancel on back or on an
     * outside touch. The other two constructors pass straight to AlertDialog and add no buttons.
     */
    public ConfirmDialog(@NonNull Context context) {
        super(context);
        super.setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), this);
        super.setButton(BUTTON_POSITIVE, context.getString(R.string.ok), this);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * May be null or replaced at any time; onClick checks it when a button is pressed.
     */
    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button also arrives here, but it does nothing beyond the dismissal
        // AlertDialog applies to its buttons.
        if (which == BUTTON_POSITIVE) {
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }

    /**
     * The one setButton form that still works, so callers can replace a button's text or handler,
     * including those set in the constructor.
     */
    @Override
    public void setButton(int whichButton, CharSequence text, OnClickListener listener) {
        super.setButton(whichButton, text, listener);
    }

    // The other setButton variants are disabled and do nothing.

    @Override
    public void setButton(int whichButton, CharSequence text, Drawable icon, OnClickListener listener) {
    }

    @Override
    public void setButton(int whichButton, CharSequence text, Message msg) {
    }


    public ConfirmDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public ConfirmDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
