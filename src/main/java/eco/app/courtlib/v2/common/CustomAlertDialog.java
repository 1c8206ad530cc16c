/*
 * Builds the app's styled alert from a title, a message and up to three buttons. A Builder gathers
 * texts, listeners and the cancelable flag; create() inflates custom_alert_dialog into a new
 * CustomAlertDialog, hides each part that was never set, and wires every button through setButton,
 * while show() runs create() and then shows the result. Each create() call makes a fresh dialog
 * from the builder's current values, so one builder can yield several dialogs.
 */
package eco.app.courtlib.v2.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import eco.app.courtlib.v2.R;

/**
 * Alert dialog in the app's own look (custom_alert_dialog): a title, a message and up to three
 * buttons. Built like android.app.AlertDialog; a button runs its listener, then closes the dialog.
 */
public class CustomAlertDialog extends Dialog {

	/**
	 * Every dialog gets R.style.Dialog, so its look comes from that style rather than from the
	 * caller.
	 */
	public CustomAlertDialog(Context context) {
		super(context, R.style.Dialog);
	}

	public static class Builder {
		private final Context context;
		private String title;
		private CharSequence message;
		private CharSequence positiveText, negativeText, neutralText;
		private DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;
		/**
		 * Starts as true, so back and outside touches close the dialog unless setCancelable(false)
		 * is called before create().
		 */
		private boolean cancelable = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(CharSequence title) {
			// Stored as a String so create() can test its length; a null title stays null and
			// later hides the title view.
			this.title = title == null ? null : title.toString();
			return this;
		}

		public Builder setTitle(int titleId) {
			return setTitle(context.getText(titleId));
		}

		/**
		 * 설정된 타이틀
		 */
		public String getTitle() {
			// Returns the text held so far, not what any created dialog shows, since create()
			// reads the field only once.
			return title;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int messageId) {
			return setMessage(context.getText(messageId));
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getText(textId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getText(textId), listener);
		}

		public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.neutralText = text;
			this.neutralListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public CustomAlertDialog create() {
			final CustomAlertDialog dialog = new CustomAlertDialog(context);
			dialog.setContentView(R.layout.custom_alert_dialog);

			TextView titleView = (TextView) dialog.findViewById(R.id.alertTitle);
			// Both null and "" hide the title, unlike the message, which is hidden only when null.
			if (title != null && title.length() > 0) {
				titleView.setText(title);
			} else {
				titleView.setVisibility(View.GONE);
			}

			TextView messageView = (TextView) dialog.findViewById(R.id.alertMessage);
			// An empty message is still shown as an empty text view; only null hides it.
			if (message != null) {
				messageView.setText(message);
			} else {
				messageView.setVisibility(View.GONE);
			}

			// Positive, neutral and negative map to their fixed ids and BUTTON_* codes whatever
			// order the setters were called in.
			setButton(dialog, R.id.alertPositive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, R.id.alertNeutral, neutralText, neutralListener, DialogInterface.BUTTON_NEUTRAL);
			setButton(dialog, R.id.alertNegative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);

			dialog.setCancelable(cancelable);
			return dialog;
		}

		public CustomAlertDialog show() {
			CustomAlertDialog dialog = create();
			dialog.show();
			return dialog;
		}

		/**
		 * A null text hides the button and skips its listener, so a listener given with null text
		 * never runs.
		 */
		private void setButton(final CustomAlertDialog dialog, int buttonId, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) dialog.findViewById(buttonId);
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null listener still leaves a working button that just closes the dialog.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					// Runs after the listener, so the dialog closes on every button press, even
					// when the listener shows something new.
					dialog.dismiss();
				}
			});
		}
	}
}
