/*
 * Shows a license error as a small centered window whose layout and strings are loaded through
 * ResourceUtils under the license/ prefix. The back key is treated as a request to end the whole
 * app, not just this screen.
 */
package com.prisavo.license;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.prisavo.content.PrisavoLogHandler;
import com.prisavo.tools.res.ResourceUtils;

public class LicenseErrorProgramActivity  extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window theWindow = this.getWindow();
        // A wrap-content layout with center gravity makes the activity appear as a compact dialog
        // over the blurred screen behind it.
        theWindow.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        theWindow.setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,LayoutParams.FLAG_KEEP_SCREEN_ON);
        theWindow.setFlags(LayoutParams.FLAG_BLUR_BEHIND, LayoutParams.FLAG_BLUR_BEHIND);
        theWindow.setGravity(Gravity.CENTER);

        ResourceUtils resourceUtils=ResourceUtils.getResourceUtils(this, LicenseConstant.JAR_NAME);

        View licenseErrorProgramView=resourceUtils.extractView("license_error_program_layout", null);
        // Views are looked up by tag, not by id, so these tag strings must match the ones in the
        // loaded layout.
        TextView license_app_error_TV=(TextView) licenseErrorProgramView.findViewWithTag("license_app_error_TV");
        license_app_error_TV.setText(resourceUtils.getString("license_app_error"));
        setTitle(resourceUtils.getString("license_app_error_title"));

        setContentView(licenseErrorProgramView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                // The activity finishes, asks LicenseServer to destroy the app, and then kills
                // this process, so the app ends instead of returning to an earlier screen.
                LicenseServer.getLicenseServer(this).destoryApp();
                android.os.Process.killProcess(android.os.Process.myPid());
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onResume() {
        PrisavoLogHandler.log(toString());
        super.onResume();
    }
}
