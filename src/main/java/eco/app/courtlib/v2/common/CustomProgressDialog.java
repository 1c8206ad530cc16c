/*
 * Shows a progress dialog that holds only a wrap-sized spinner. The shorter show overloads each
 * pass through to the six-argument one with defaults (not cancelable, no cancel listener). That
 * overload creates the dialog, configures it and shows it before returning it.
 */
package eco.app.courtlib.v2.common;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import eco.app.courtlib.v2.R;

public class CustomProgressDialog extends Dialog {

    public static CustomProgressDialog show(Context context, CharSequence title,CharSequence message) {
        return show(context, title, message, false);
    }

    public static CustomProgressDialog show(Context context, CharSequence title,CharSequence message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null);
    }

    public static CustomProgressDialog show(Context context, CharSequence title,CharSequence message, boolean indeterminate, boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }

    public static CustomProgressDialog show(Context context, CharSequence title,CharSequence message, boolean indeterminate, boolean cancelable, OnCancelListener cancelListener) {

        CustomProgressDialog dialog = new CustomProgressDialog(context);

        // Requesting the no-title feature must come before any content is added, which
        // addContentView below does.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        ProgressBar pb = new ProgressBar(context);
        dialog.addContentView(pb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The dialog is already visible when it is returned.
        dialog.show();
        return dialog;

    }

    public CustomProgressDialog(Context context) {
        // The NewDialogProgress style can only be applied through the superclass constructor, so
        // it is fixed at construction.
        super(context, R.style.NewDialogProgress);
    }
}
