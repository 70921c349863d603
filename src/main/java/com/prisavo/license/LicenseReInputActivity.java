/*
 * Form for re-entering the license ID plus family name, name, company, email and mobile number,
 * prefilled from the prisavo_license preferences. Confirm requires a license ID and an email,
 * saves all the fields, joins them into a space-separated user info string, and calls
 * LicenseServer.startInitLicense with a ReInputPageNotifyUserLicense callback. That callback
 * closes the form on tag 3. On any other tag it does what the back key and the exit button do:
 * destroys the server and opens LicenseRetryActivity.
 */
package com.prisavo.license;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavo.content.PrisavoLogHandler;
import com.prisavo.tools.res.ResourceUtils;

public class LicenseReInputActivity extends Activity {

    /**
     * The activity itself, kept so the anonymous listener and the handler can show Toasts and
     * build intents.
     */
    private Context mContext = null;
    private String license_input_license_error_need_retry_Str = null;
    private String license_input_empty_notice_str = null;
    private String license_confirming_str = null;
    private String license_confirm_str = null;
    private Button confirm_btn = null;
    /**
     * The message what value that the handler treats as a request to re-enable the confirm button.
     */
    private static final int CHANGE_CONFIRMING_BTN = 1;
    private LicenseServer licenseServer = null;
    /**
     * Preference keys under which the last submitted form values are saved, then read back to
     * prefill the fields.
     */
    private static final String LICENSEID_KEY = "LICENSEID_KEY";
    private static final String FAMILLY_NAME_KEY = "FAMILLY_NAME_KEY";
    private static final String NAME_KEY = "NAME_KEY";
    private static final String COMPANY_KEY = "COMPANY_KEY";
    private static final String EMAIL_KEY = "EMAIL_KEY";
    private static final String MOBILE_NUMBER_KEY = "MOBILE_NUMBER_KEY";
    /**
     * Preference file name for the form values, separate from
     * LicenseConstant.LICENSE_SHARED_PERFERENCE_TAG.
     */
    private static final String LICENSE_SHAREDPEFERENCE_TAG = "prisavo_license";
    /**
     * Stands in for an empty field in the user info string, so the string holds five
     * space-separated tokens whenever no field contains spaces.
     */
    public static final String UNDEFINED = "UNDEFINED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The layout and strings come from ResourceUtils under the license/ prefix, and each view
        // below is found by tag, so these tag strings must match the layout.
        ResourceUtils resourceUtils = ResourceUtils.getResourceUtils(this, LicenseConstant.JAR_NAME);
        View reinputLayout = resourceUtils.extractView("license_error_reinput_id_layout", null);
        setTitle(resourceUtils.getString("license_input_title"));
        setContentView(reinputLayout);
        mContext = this;

        TextView license_reinput_licenseID_key_TV = (TextView) reinputLayout.findViewWithTag("license_reinput_licenseID_key_TV");
        license_reinput_licenseID_key_TV.setText(resourceUtils.getString("license_reinput_licenseID_key_str"));

        TextView license_reinput_name_TV = (TextView) reinputLayout.findViewWithTag("license_reinput_name_TV");
        license_reinput_name_TV.setText(resourceUtils.getString("license_reinput_name_str"));


        TextView license_reinput_family_name_TV = (TextView) reinputLayout.findViewWithTag("license_reinput_family_name_TV");
        license_reinput_family_name_TV.setText(resourceUtils.getString("license_reinput_family_name_str"));


        TextView license_reinput_company_TV = (TextView) reinputLayout.findViewWithTag("license_reinput_company_TV");
        license_reinput_company_TV.setText(resourceUtils.getString("license_reinput_company_str"));

        TextView license_reinput_email_TV = (TextView) reinputLayout.findViewWithTag("license_reinput_email_TV");
        license_reinput_email_TV.setText(resourceUtils.getString("license_reinput_email_str"));

        TextView license_reinput_mobile_number_TV = (TextView) reinputLayout.findViewWithTag("license_reinput_mobile_number_TV");
        license_reinput_mobile_number_TV.setText(resourceUtils.getString("license_reinput_mobile_number_str"));



        // Declared final so the confirm listener can read them when the button is clicked.
        final EditText id_ET = (EditText) reinputLayout.findViewWithTag("license_input_linceseID_ET");
        id_ET.setHint(resourceUtils.getString("license_reinput_licenseID_key_hint_str"));
        final EditText famillyName_ET = (EditText) reinputLayout.findViewWithTag("license_input_family_name_ET");
        famillyName_ET.setHint(resourceUtils.getString("license_reinput_family_name_hint_str"));
        final EditText name_ET = (EditText) reinputLayout.findViewWithTag("license_input_name_ET");
        name_ET.setHint(resourceUtils.getString("license_reinput_name_hint_str"));
        final EditText company_ET = (EditText) reinputLayout.findViewWithTag("license_input_company_ET");
        company_ET.setHint(resourceUtils.getString("license_reinput_company_hint_str"));
        final EditText email_ET = (EditText) reinputLayout.findViewWithTag("license_input_email_ET");
        email_ET.setHint(resourceUtils.getString("license_reinput_email_hint_str"));
        final EditText mobile_number_ET = (EditText) reinputLayout.findViewWithTag("license_input_mobile_number_ET");
        mobile_number_ET.setHint(resourceUtils.getString("license_reinput_mobile_number_hint_str"));




        final String license_input_email_empty_notice_str= resourceUtils.getString("license_input_email_empty_notice");
        license_input_license_error_need_retry_Str = resourceUtils.getString("license_input_license_error_need_retry");
        license_confirming_str = resourceUtils.getString("license_confirming");
        license_confirm_str = resourceUtils.getString("license_confirm");
        license_input_empty_notice_str = resourceUtils.getString("license_input_empty_notice");
        confirm_btn = (Button) reinputLayout.findViewWithTag("license_confirm_linceseID_Btn");
        confirm_btn.setText(resourceUtils.getString("license_confirm"));
        // Mode 0 is MODE_PRIVATE.
        final SharedPreferences license_sharedPreferences = getSharedPreferences(LICENSE_SHAREDPEFERENCE_TAG, 0);
        // When no ID has been saved, the field shows the default license ID from
        // LicenseExecSettings. createLicenseExecSettings must therefore run before this activity
        // starts, or this line throws NullPointerException.
        id_ET.setText(license_sharedPreferences.getString(LICENSEID_KEY, LicenseExecSettings.getLicenseExecSettings().getDefaultLicenseID()));
        famillyName_ET.setText(license_sharedPreferences.getString(FAMILLY_NAME_KEY, ""));
        name_ET.setText(license_sharedPreferences.getString(NAME_KEY, ""));
        company_ET.setText(license_sharedPreferences.getString(COMPANY_KEY, ""));
        email_ET.setText(license_sharedPreferences.getString(EMAIL_KEY, ""));
        mobile_number_ET.setText(license_sharedPreferences.getString(MOBILE_NUMBER_KEY, ""));
        licenseServer = LicenseServer.getLicenseServer(this);
        // One callback instance serves every confirm click in this activity.
        final ReInputPageNotifyUserLicense normalNotifyUserLicense = new ReInputPageNotifyUserLicense(licenseServer, this);

        confirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               
                String licneseIDStr = id_ET.getText().toString().trim();
                String famillyNameStr = famillyName_ET.getText().toString().trim();
                String nameStr = name_ET.getText().toString().trim();
                String companyStr = company_ET.getText().toString().trim();
                String emailStr = email_ET.getText().toString().trim();
                String mobileNumberStr = mobile_number_ET.getText().toString().trim();

                PrisavoLogHandler.log("Input License is :" + licneseIDStr);
                // The license ID is checked before the email; if either is empty, its own Toast is
                // shown and nothing is sent.
                if (licneseIDStr != null && licneseIDStr.length() > 0) {
                	if(emailStr != null && emailStr.length() > 0){
                    // Disabling the button blocks repeat submissions while the server works;
                    // within this class, only the handler's CHANGE_CONFIRMING_BTN case re-enables
                    // it.
                    confirm_btn.setText(license_confirming_str);
                    confirm_btn.setEnabled(false);
                    // All six fields are committed before the request, so the form is prefilled
                    // with them next time even if the license check fails.
                    SharedPreferences.Editor editor = license_sharedPreferences.edit();
                    editor.putString(LICENSEID_KEY, licneseIDStr);
                    editor.putString(FAMILLY_NAME_KEY, famillyNameStr);
                    editor.putString(NAME_KEY, nameStr);
                    editor.putString(COMPANY_KEY, companyStr);
                    editor.putString(EMAIL_KEY, emailStr);
                    editor.putString(MOBILE_NUMBER_KEY, mobileNumberStr);
					editor.commit();
					// space-separated user info, empty fields replaced by UNDEFINED
					StringBuilder userInfo=new StringBuilder();
					// With family "fam", empty name and company, email "mail" and mobile "123",
					// params becomes "fam UNDEFINED UNDEFINED mail 123".
					userInfo.append((famillyNameStr!= null&&famillyNameStr.length()>0)?famillyNameStr:UNDEFINED).append(" ");
					userInfo.append((nameStr!= null&&nameStr.length()>0)?nameStr:UNDEFINED).append(" ");
					userInfo.append((companyStr!= null&&companyStr.length()>0)?companyStr:UNDEFINED).append(" ");
					userInfo.append((emailStr!= null&&emailStr.length()>0)?emailStr:UNDEFINED).append(" ");
					userInfo.append((mobileNumberStr!= null&&mobileNumberStr.length()>0)?mobileNumberStr:UNDEFINED);
					String params=userInfo.toString();
					Log.d("license", "add Params "+params);
                    // The outcome arrives later through normalNotifyUserLicense.notifyLicense.
                    licenseServer.startInitLicense(licneseIDStr,params,normalNotifyUserLicense);
                	}else{
                		 Toast.makeText(mContext, license_input_email_empty_notice_str, Toast.LENGTH_LONG).show();	
                	}
                } else {
                    Toast.makeText(mContext, license_input_empty_notice_str, Toast.LENGTH_LONG).show();
                }
            }
        });

        Button exit_btn = (Button) reinputLayout.findViewWithTag("license_exit_app_Btn");
        exit_btn.setText(resourceUtils.getString("license_cancle"));
        exit_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reuses the back-key handling; passing a null event works because the BACK branch
                // never reads the event.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Stops the license server, sends the user to LicenseRetryActivity and closes this
                // form. Returning true keeps the default back handling from running, while other
                // keys fall through to Activity.
                licenseServer.destoryServer();
                startActivity(new Intent(this, LicenseRetryActivity.class));
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Built with the no-argument constructor while the activity is being constructed, so messages
     * are handled on that thread's looper, the main thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Restores the confirm label, re-enables the button and shows the retry notice.
                case CHANGE_CONFIRMING_BTN:
                    confirm_btn.setText(license_confirm_str);
                    confirm_btn.setEnabled(true);
                    Toast.makeText(mContext, license_input_license_error_need_retry_Str, Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

	/**
	 * Inner subclass of LicenseServer.BaseNotifyUserLicense, which needs an enclosing
	 * LicenseServer; the licenseServer.super(...) call supplies it as the outer instance.
	 */
	public class ReInputPageNotifyUserLicense extends LicenseServer.BaseNotifyUserLicense{
		
	
		public ReInputPageNotifyUserLicense(LicenseServer licenseServer,
				Context baseNotifyContext) {
			licenseServer.super(baseNotifyContext);
		}
		@Override
		public void notifyLicense(int licenseTag, LicenseServer.HandleLicenseTpye type) {
				// Tag 3 is handled as success: the registered ILicenseExecNotice, if there is one,
				// gets onOperaterSuccess with TYPE_INIT, and the form closes.
				switch (licenseTag) {
				case 3:
					if(LicenseServer.iLicenseExecNotice!=null){
						LicenseServer.iLicenseExecNotice.onOperaterSuccess(ILicenseExecNotice.TYPE_INIT);}
					LicenseReInputActivity.this.finish();
				break;

			// Any other tag is treated like the back key: the server is destroyed and
			// LicenseRetryActivity opens. This override itself reports no failure to
			// iLicenseExecNotice.
			default:
				LicenseReInputActivity.this.licenseServer.destoryServer();
				LicenseReInputActivity.this.startActivity(new Intent(LicenseReInputActivity.this.mContext, LicenseRetryActivity.class));
				LicenseReInputActivity.this.finish();
				break;
			}
			// The base notifyLicense runs after either branch and always receives VERIFY, whatever
			// type was passed in.
			super.notifyLicense(licenseTag, LicenseServer.HandleLicenseTpye.VERIFY);
		}
		
	}
  
}
