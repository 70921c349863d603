/*
 * Shows html/index.html from the copied tvata folder in a full-screen web view without a title
 * bar. It also offers two click listeners that edit the EPG and authority server addresses.
 * onCreate sets the window features before setContentView, calls
 * HuanTaiActivity.grantPagePermissions, turns on key sounds and keeps the started view in the
 * static tempWebView. Each listener fills its field from the private "vakaka" preferences, else
 * from a default string resource. A save writes the trimmed address back, copies it into the
 * matching static field of DallaVanJsExpands and reloads tempWebView when it is set.
 */
package com.prisavo.iseemovie.live;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.prisavo.tools.file.FileOperateUtil;
import com.prisavo.wae.WaeSettings;
import com.prisavo.wae.WaeWebView;
import com.prisavo.wae.jsobject.plugins.DallaVanJsExpands;
import com.prisavo.wae.license.WaeLicenseActivity;

import dallavan.free.R;

/**
 * The main screen: html/index.html in a WaeWebView, with the EPG and authority address dialogs
 * that the page opens through plugins.DallaVanJsExpands.
 */
public class VideoNavigationActivity extends WaeLicenseActivity {

	/**
	 * Static so the dialog listeners can reload the page; it holds the view of the latest
	 * onCreate.
	 */
	public static WaeWebView tempWebView = null;

	/**
	 * Its key "EPG_KEY" also picks which DallaVanJsExpands field a save updates.
	 */
	public View.OnClickListener epg_listener = new AddressDialog(R.layout.menu_item_epg_dialog_layout,
			R.id.epg_address_ET, "EPG_KEY", R.string.default_epg_address_str,
			R.string.menu_item_name_epg_str, R.string.js_notes_need_input_epg_address);

	/**
	 * Any key other than "EPG_KEY" sends saves to DallaVanJsExpands.authority_Server.
	 */
	public View.OnClickListener authority_linstener = new AddressDialog(R.layout.menu_item_authority_dialog_layout,
			R.id.authority_address_ET, "AUTHORITY_KEY", R.string.default_authority_address_str,
			R.string.menu_item_name_authority_str, R.string.js_notes_need_input_authority_address);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as Android refuses window features once content has been
		// added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.videonavigation);
		HuanTaiActivity.grantPagePermissions();
		WaeSettings.s().needPlayKeySound = true;
		tempWebView = startWebView(R.id.videonavigation, "file://"
				+ FileOperateUtil.getFileOperateUtil(this).getRootPath() + "/html/index.html");
	}

	private SharedPreferences vakaka() {
		return getSharedPreferences("vakaka", Context.MODE_PRIVATE);
	}

	/**
	 * Shows the saved address (else the default) and saves what is typed, refusing an empty one.
	 */
	private class AddressDialog implements View.OnClickListener {
		final int layout, editId, defaultId, titleId, emptyNoticeId;
		final String key;

		AddressDialog(int layout, int editId, String key, int defaultId, int titleId, int emptyNoticeId) {
			this.layout = layout;
			this.editId = editId;
			this.key = key;
			this.defaultId = defaultId;
			this.titleId = titleId;
			this.emptyNoticeId = emptyNoticeId;
		}

		@Override
		public void onClick(View v) {
			// Inflated anew on each click, so the field starts from the saved value and not from
			// an unsaved earlier edit.
			final View content = getLayoutInflater().inflate(layout, null);
			final EditText edit = (EditText) content.findViewById(editId);
			edit.setText(vakaka().getString(key, getString(defaultId)));
			new AlertDialog.Builder(VideoNavigationActivity.this)
					.setTitle(titleId)
					.setView(content)
					.setPositiveButton(R.string.dialog_buttom_save, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Trimmed before the check, so an entry of spaces alone counts as
							// empty.
							String address = edit.getText().toString().trim();
							if (address.length() == 0) {
								Toast.makeText(VideoNavigationActivity.this, emptyNoticeId, Toast.LENGTH_SHORT).show();
								return;
							}
							vakaka().edit().putString(key, address).commit();
							if ("EPG_KEY".equals(key)) {
								DallaVanJsExpands.epg_server_address = address;
							} else {
								DallaVanJsExpands.authority_Server = address;
							}
							if (tempWebView != null) {
								tempWebView.reload();
							}
						}
					})
					.setNegativeButton(R.string.dialog_buttom_back, null)
					.show();
		}
	}
}
