/*
 * Static helpers that build and show AlertDialogs for messages, alerts, confirmations and text
 * prompts. Each reports how the dialog closed through an OnCloseListener: the OK or cancel label,
 * the typed text, or null. The setting WaeSettings.s().isDialogAllowCancel decides whether alert
 * and confirm dialogs can be cancelled, and after showing, focus moves to a button.
 */
package com.prisavo.wae;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog widget
 * 
 * 
 */
public class WaeDialog {

	/**
	 * An alert with no listener, so OK only closes the dialog.
	 */
	static public void message(Context context, String title, String message) {
		alert(context, title, message, null);
	}

	static public void alert(final Context context, String title,
			String message, final OnCloseListener onclose) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);

		// Without a listener, OK just closes the dialog and no cancel listener is set.
		if (onclose == null) {
			builder.setPositiveButton(context.getString(android.R.string.ok),
					null);
		} else {
			builder.setPositiveButton(context.getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Both OK and cancel report null, since an alert carries no value.
							onclose.onClose(context, null);
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					onclose.onClose(context, null);
				}
			});
		}

		if (title != null)
			builder.setTitle(title);

		// Non-cancelable dialogs ignore back and outside touches, so the cancel listener then
		// never fires.
		if (WaeSettings.s().isDialogAllowCancel == false)
			builder.setCancelable(false);

		AlertDialog dialog = builder.create();
		dialog.show();
		requestFocusOfDialogButton(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	static public void confirm(final Context context, String title,
			String message, final OnCloseListener onclose) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);

		if (onclose == null) {
			builder.setPositiveButton(context.getString(android.R.string.ok),
					null);
			// Cancel sits on the neutral button, not the negative one.
			builder.setNeutralButton(
					context.getString(android.R.string.cancel),
					null);
		} else {
			builder.setPositiveButton(context.getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The value is the localized OK label, so a listener has to compare it
							// against the same string resource.
							onclose.onClose(context, context.getString(android.R.string.ok));
						}
					});
			builder.setNeutralButton(
					context.getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onclose.onClose(context, context.getString(android.R.string.cancel));
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					onclose.onClose(context, null);
				}
			});
		}

		if (title != null) {
			builder.setTitle(title);
		}
		if (WaeSettings.s().isDialogAllowCancel == false)
			builder.setCancelable(false);

		AlertDialog dialog = builder.create();
		dialog.show();
		// Tries the positive button first and falls back to the negative one.
		requestFocusOfDialogButton(dialog, DialogInterface.BUTTON_POSITIVE,
				DialogInterface.BUTTON_NEGATIVE);
	}

	/**
	 * The message may be a JSON object. When it parses, its "title" field is shown as the message
	 * and its "imeOptions" field is parsed to an int for the input; otherwise the raw message is
	 * shown. The listener receives the typed text on OK or the search action, and null on cancel.
	 */
	static public void prompt(final Context context, String title,
			String message, String defaultValue, final OnCloseListener onclose) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}

		final EditText input = new EditText(context);
		RelativeLayout.LayoutParams input_layoutParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		input_layoutParams.setMargins(20, 3, 20, 4);
		input.setLayoutParams(input_layoutParams);
		input.setTextAppearance(context, android.R.style.TextAppearance_Medium);

		JSONObject messageJson = null;
		try {
			input.setSingleLine();
			input.setText(defaultValue);
			messageJson = new JSONObject(message);
			builder.setMessage(messageJson.getString("title"));
			input.setImeOptions(Integer.parseInt(messageJson
					.getString("imeOptions")));
		} catch (JSONException e) {
			builder.setMessage(message);
		}
		builder.setView(input);

		// When buttons get listeners below, the builder keeps the later cancel listener in place
		// of this one.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (dialog != null) {
					dialog.cancel();
					if (onclose != null)
						onclose.onClose(context, null);
				}
			}
		});

		// Set up the buttons
		if (messageJson == null) {
			if (messageJson == null && onclose == null) {
				builder.setPositiveButton(
						context.getString(android.R.string.ok), null);
				builder.setNeutralButton(
						context.getString(android.R.string.cancel), null);
			} else {
				builder.setPositiveButton(
						context.getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								onclose.onClose(context, input.getText()
										.toString());
							}
						});
				builder.setNeutralButton(
						context.getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								onclose.onClose(context, null);
							}
						});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						onclose.onClose(context, null);
					}
				});
			}
		}

		final AlertDialog dialog = builder.create();

		// Keeps the soft keyboard hidden when the dialog opens and pans the window instead of
		// resizing it.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action submits, yet true is returned for every action, consuming
				// them all. dismiss, unlike cancel, leaves the cancel listener out, so onclose gets
				// only the text.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					dialog.dismiss();
					System.out.println("input.setOnEditorActionListener onEditorAction onClose ");
					if (onclose != null)
						onclose.onClose(context, input.getText().toString());
				}
				return true;
			}
		});

		dialog.show();
	}

	/**
	 * Request focus on the first valid button. The first valid button is the
	 * first found in the order specified
	 * 
	 * @param whichButton
	 *            the order of buttons. BUTTON_POSITIVE, BUTTON_NEGATIVE,
	 *            BUTTON_NEUTRAL.
	 * 
	 */
	static private void requestFocusOfDialogButton(AlertDialog dialog,
			int... whichButton) {
		// Gives focus to the first button, in the given order, that exists and is visible, then
		// stops.
		for (int i = 0; i < whichButton.length; i++) {
			Button btn = dialog.getButton(whichButton[i]);
			if (btn != null) {
				if (btn.getVisibility() == View.VISIBLE) {
					btn.setFocusable(true);
					btn.setFocusableInTouchMode(true);
					btn.requestFocus();
					break;
				}
			}
		}
	}

	/**
	 * An abstract class, so callers supply an anonymous subclass that implements onClose.
	 */
	abstract static public class OnCloseListener {
		public abstract void onClose(Context context, String value);
	}
}
