/*
 * Builds a native alert dialog from script calls. Setters configure one shared builder, so
 * settings carry over between shows. A show method then attaches an optional content view (none, a
 * single-line input, or an embedded web view) and displays the dialog. Button, back and close
 * events go back to the page through MessageManager, tagged with this object's id. An optional
 * timeout dismisses the shown dialog after a delay.
 */
package com.prisavo.wae.jsobject.UI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.prisavo.wae.WaeAbstractJsObject;
import com.prisavo.wae.jsobject.WAE.MessageManager;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * 原生的dialog,functions：set(title/text/ok/cancel);show();
 * 
 */
public class Dialog extends WaeAbstractJsObject {
	private AlertDialog.Builder builder = null;
	private EditText inputBox = null;
	private WebView htmlView = null;
	private AlertDialog alertDialog = null;
	/**
	 * Written by page script inside the embedded web view through the bridge, then sent with the
	 * close message.
	 */
	String returnValue = null;
	private int mDelayMillis = 0;

	@Override
	protected void init() {
		builder = new AlertDialog.Builder(view.getContext());
	}

	public void setAllowBack(boolean allow) {
		builder.setCancelable(allow);
		if (allow) {
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					MessageManager.sendMessage(view, objectId, "Back");
				}
			});
		}
	}

	public void setTitle(String title) {
		builder.setTitle(title);
	}

	public void setMessage(String message) {
		builder.setMessage(message);
	}

	public void setOKBtn(String text) {
		// set ok message
		builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// inputBox stays set after showInput, so later OK clicks still report its text;
				// when it is unset, the literal string "null" is sent.
				if (inputBox != null) {
					MessageManager.sendMessage(view, objectId, "OK",
							inputBox.getText().toString());
				} else {
					MessageManager.sendMessage(view, objectId, "OK", "null");
				}
			}
		});
	}

	public void setCancelBtn(String text) {
		builder.setNegativeButton(text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				MessageManager.sendMessage(view, objectId, "Cancle", "Cancle");
			}
		});
	}

	public void setNeutralBtn(String btnName) {
		builder.setNeutralButton(btnName,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MessageManager.sendMessage(view, objectId, "Neutral",
								"Neutral");
					}
				});
	}

	public void setTimeout(int timeout) {
		mDelayMillis = timeout;
	}

	private void removeDialogDelayed() {
		// A value of zero or less leaves the dialog open until it is closed some other way.
		if (mDelayMillis > 0) {
			view.activity.uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Reads the field when it runs, so if a newer show replaced alertDialog, that
					// newer dialog is the one dismissed.
					if (alertDialog != null) {
						alertDialog.dismiss();
					}
				}
			}, mDelayMillis);
		}
	}

	public void show() {
		// Clears any input box or HTML view that an earlier show left on the shared builder.
		builder.setView(null);
		showInner();
	}

	public void showInner() {
		alertDialog = builder.show();
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				System.out.println("alertDialog dismiss");
			}
		});
		removeDialogDelayed();
	}

	public void showInput(String text) {
		inputBox = new EditText(view.getContext());
		inputBox.setSingleLine();
		inputBox.setText(text);
		builder.setView(inputBox);
		showInner();
	}

	public void showHtmlUrl(String url, String jscode) {
		initWebView(jscode);
		try {
			java.net.URI uri;
			uri = new java.net.URI(view.getUrl());
			java.net.URI nuri = uri.resolve(url);
			htmlView.loadUrl(nuri.toString());
		} catch (URISyntaxException e) {
			e.printStackTrace();
			htmlView.loadData("Error URL: " + url, "text/plain", "utf-8");
			// If the URI is malformed, the dialog is not shown.
			return;
		}
		showInner();
	}

	public void showHtmlData(String data, String jscode) {
		initWebView(jscode);
		htmlView.loadDataWithBaseURL(view.getUrl(), data, "text/html", "utf-8",
				"");
		showInner();
	}

	private void initWebView(final String jscode) {
		htmlView = new WebView(view.getContext());
		htmlView.addJavascriptInterface(new Object() {
			public String _getJsCode() {
				return jscode;
			}

			public String _fixReturnJsCode() {
				return "";
			}

			public void setReturnValue(String str) {
				returnValue = str;
			}
		}, "waedialog");

		htmlView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (jscode != null && jscode.length() > 0) {
					// After the page loads, its script fetches the code through the waedialog
					// bridge and evaluates it.
					view.loadUrl("javascript:setTimeout('eval(waedialog._getJsCode())',1);");
					view.loadUrl("javascript:setTimeout('eval(waedialog._fixReturnJsCode())',1);");
				}
			}
		});

		htmlView.setWebChromeClient(new WebChromeClient() {
			// Runs when page script closes the window and sends the value that setReturnValue last
			// stored, which is null if it was never set.
			public void onCloseWindow(WebView w) {
				MessageManager.sendMessage(view, objectId, "close",
						returnValue);
			}
		});

		builder.setView(htmlView);
	}
}
