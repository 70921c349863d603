/*
 * Gives page scripts access to the hosting app through the view's activity. It can read the
 * package name, version name and label, finish the activity, end the process directly or after
 * confirmation, and open the system settings page for a package.
 */
package com.prisavo.wae.jsobject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.prisavo.wae.WaeAbstractJsObject;
import com.prisavo.wae.WaeDialog;
import com.prisavo.wae.WaeSettings;

public class Application extends WaeAbstractJsObject {

	@Override
	protected void init() {

	}

	public String getPackageName() {
		return view.activity.getPackageName();
	}
	
	/**
	 * Returns "" when there is no activity or the package cannot be found, and never returns a
	 * partial value.
	 */
	public String versionName() {
        String versionName = "";
        if (view.activity == null) {
            return versionName;
        }
        PackageInfo pi;
        try {
            pi = view.activity.getPackageManager().getPackageInfo(view.activity.getPackageName(), 0);
            if (pi != null) {
                versionName = pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
	
    /**
     * Any exception during lookup or label loading yields "", so callers never get null from a
     * failed lookup.
     */
    public String appLabel() {
        String appLabel = "";
        if (view.activity == null) {
            return appLabel;
        }
        try {
            PackageManager pm = view.activity.getPackageManager();
            PackageInfo pi = view.activity.getPackageManager().getPackageInfo(view.activity.getPackageName(), 0);
            appLabel = pi.applicationInfo.loadLabel(pm).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appLabel;
    }
    
	/**
	 * close current activity, it will return to the last activity.
	 */
	public void finishActivity() {
		// finish() is posted to the activity's UI thread, whichever thread calls this method.
		System.out.println("finishActivity");
		view.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.activity.finish();
			}
		});

	}
	

	/**
	 * brutal exit
	 */
	public void exitSilent() {
		System.exit(0);
	}

	/**
	 * Asks "EXIT ?" and exits when confirmed, if the back action is CONFIRM.
	 */
	public void exit() {
		String exitStr = Internationalization.get("TAG_EXIT", "EXIT ?");
		if (WaeSettings.s().backAction == WaeSettings.BackAction.CONFIRM) {
			WaeDialog.confirm(this.view.activity, "", exitStr,
					new WaeDialog.OnCloseListener() {
						@Override
						public void onClose(Context context, String selected) {
							if (context.getString(android.R.string.ok).equalsIgnoreCase(selected)) {
								if (context instanceof Activity) {
									System.exit(0);
								}
							}
						}
					});
		}
	}
    
    /**
     * Builds a "package:" URI from the given name and opens the system application-details
     * settings screen for it.
     */
    public void gotoAppDetails(String pkgName) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.fromParts("package", pkgName, null));
        this.view.activity.startActivity(intent);
    }

}
