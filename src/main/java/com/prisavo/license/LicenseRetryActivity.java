/*
 * Shows a retry screen after license verification fails and lets the user postpone, exit,
 * re-register or retry. onCreate builds the layout and its texts through ResourceUtils, finding
 * views by tag, and wires the four buttons. Postponing raises a retry counter kept in the
 * "LICENSE" preferences, and postponing or exiting reports failure through
 * LicenseServer.iLicenseExecNotice. Retry disables its button and calls startVerifyLicense with
 * the inner notifier. onResume picks which of postpone or exit to show from the license type and
 * counter, then refreshes the error text from LicenseExecOutInfo; the notifier refreshes it again
 * whenever verification reports back.
 */
package com.prisavo.license;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prisavo.tools.res.ResourceUtils;

import java.text.DecimalFormat;

/**
 * 授权重试界面
 */
public class LicenseRetryActivity extends Activity {

	/**
	 * Controls whether log() writes anything.
	 */
	private static final boolean DEBUG = true;
	private final static String TAG = "LicenseRetryActivity";
	private Context mCon = null ;
	private TextView error_notice_content_TV = null ;
	
	/**
	 * 授权服务器错误码
	 */
	private String error_code_notice_content_str = null ;
	/**
	 * 返回值错误提示
	 */
	private String error_value_notice_content_str = null ;
	/**
	 * 继续的 
	 */
	private Button cancle_btn = null;
	/**
	 * 离开
	 */
	private Button exit_btn = null ;
	
	/**
	 * 注册
	 */
	private Button register_btn = null;
	
	/**
	 * 重试 
	 */
	private Button retry_btn = null ;
	
	
	private String notice_title_TV_base_text_str = null ;
	private TextView notice_title_TV = null ;
	//===============以下为控制逻辑使用
	private static final String STR_FORMAT = "000";
	/**
	 * -xxx的最小值
	 */	
	private static final int SERVER_ERROR_CODE_MIX = -200 ;
	/**
	 * -xxx的最大值
	 */
	private static final int SERVER_ERROR_CODE_MAX = -1 ;
	
	/**
	 * 客户端错误的最大值
	 */
	private static final int CLIENT_ERROR_CODE_MAX = -201 ;
	
	/**
	 * 客户端错误的最小值
	 */
	private static final int CLIENT_ERROR_CODE_MIX = -399 ;
	
	/**
	 * Loaded from preferences in onCreate and raised by each postpone click; onResume compares it
	 * against 50 in NOTBLOCK mode.
	 */
	private int curRetryCount = 0 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up with findViewWithTag, so the layout must carry exactly these tags or
		// the casts below yield null buttons.
		ResourceUtils tag = ResourceUtils.getResourceUtils(this,"license/") ;
		setTitle(tag.getString("license_retry_title_str"));
		View rootView = tag.extractView("license_error_need_retry_layout", null) ;
		setContentView(rootView);
		mCon = this ;
		cancle_btn  = (Button) rootView.findViewWithTag("license_cancle_Btn");
		cancle_btn.setText(tag.getString("license_retry_next_time"));
		
		exit_btn = (Button) rootView.findViewWithTag("license_exit_Btn");
		exit_btn.setText(tag.getString("license_exit"));
		
		register_btn = (Button)rootView.findViewWithTag("license_register_Btn");
		register_btn.setText(tag.getString("license_register_str"));
		
		retry_btn = (Button)rootView.findViewWithTag("license_retry_Btn");
		retry_btn.setText(tag.getString("license_retry_str"));
		
		notice_title_TV = (TextView)rootView.findViewWithTag("license_retry_error_notice_title_TV");
		notice_title_TV_base_text_str = tag.getString("license_retry_error_notice_title_str") ;
		
		error_notice_content_TV = (TextView) rootView.findViewWithTag("license_retry_error_notice_content_TV");
		//错误码
		error_code_notice_content_str = tag.getString("license_error_return_code_notice");
		//返回值
		error_value_notice_content_str = tag.getString("license_error_return_value_notice");
		
		final LicenseServer licenseServer = LicenseServer.getLicenseServer(this);
		// One notifier is built here and reused for every retry click.
		final LicenseRetryNotifyUserLicense normalNotifyUserLicense = new LicenseRetryNotifyUserLicense(licenseServer, this);  
		//读取重试次数
		final SharedPreferences license_sp = getSharedPreferences("LICENSE", Context.MODE_PRIVATE);
		if(null != license_sp){
			// Defaults to 0 when no count has been stored yet.
			curRetryCount = license_sp.getInt("SP_RETRY_COUNT", 0);
		}
		cancle_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//记录授权失败次数 
				SharedPreferences.Editor editor = license_sp.edit()  ;
				curRetryCount++ ;
				// commit writes synchronously, so the new count is stored before finish() runs.
				editor.putInt("SP_RETRY_COUNT", curRetryCount).commit() ;
				//回调
				if(null != LicenseServer.iLicenseExecNotice){
					LicenseServer.iLicenseExecNotice.onOperaterFailure("TYPE_VERIFY");
				}
				finish() ;
			}
		});
		
		exit_btn.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				//回调
				if(null != LicenseServer.iLicenseExecNotice){
					LicenseServer.iLicenseExecNotice.onOperaterFailure("TYPE_VERIFY");
				}
				finish();
				// finish() comes first, then the server is asked to destroy the app.
				licenseServer.destoryApp();
			}
		});
		
		register_btn.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				//关闭当前界面
				finish();
				Intent registerIntent = new Intent(mCon,LicenseReInputActivity.class);
				startActivity(registerIntent);
			}
		});
		
		retry_btn.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				// Stays disabled until updateErrorCode runs again, which happens in the notifier
				// callback.
				retry_btn.setClickable(false);//设置为不可点击，等授权完成之后再设置成可点
				retry_btn.setEnabled(false); 
				
				licenseServer.startVerifyLicense(normalNotifyUserLicense);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		String curIntentType = LicenseExecSettings.getLicenseExecSettings().getLicenseType();
		log("curLicense Type " + curIntentType);
		// BLOCK shows only exit, CLIENTNOTBLOCK only postpone, and NOTBLOCK postpone until 50
		// postpones are recorded and exit after that; any other type, including null, shows
		// postpone.
		if("BLOCK".equals(curIntentType)){
			cancle_btn.setVisibility(View.GONE);
			exit_btn.setVisibility(View.VISIBLE);
		}else if("CLIENTNOTBLOCK".equals(curIntentType)){
			exit_btn.setVisibility(View.GONE);
			cancle_btn.setVisibility(View.VISIBLE);
		}else if("NOTBLOCK".equals(curIntentType)){
			if(curRetryCount >= 50){
				cancle_btn.setVisibility(View.GONE);
				exit_btn.setVisibility(View.VISIBLE);
			}else{
				exit_btn.setVisibility(View.GONE);
				cancle_btn.setVisibility(View.VISIBLE);
			}
		}else{
			exit_btn.setVisibility(View.GONE);
			cancle_btn.setVisibility(View.VISIBLE);
		}
		updateErrorCode();
		super.onResume();
	}

	private void updateErrorCode(){
		// runOnUiThread runs at once on the UI thread and posts otherwise, so both onResume and
		// the notifier callback can call this.
		runOnUiThread(new Runnable() {
			int error_code = 0 ;
			String returnResult = null ;
			public void run() {
				retry_btn.setClickable(true);
				retry_btn.setEnabled(true); 
				// The text is always rebuilt from the latest stored return value, and the retry
				// button is re-enabled whatever the outcome.
				error_code= LicenseExecOutInfo.getLicenseData().returnValue ;
				//获取错误码对应的提示
				returnResult = LicenseNoticesDataUtil.getValue(error_code);
				// Both bounds are exclusive, so -2 to -199 count as server codes: -15 becomes
				// "806" plus "015". -202 to -398 count as client codes: -250 becomes "606250".
				// Every other value, including -1, -200, -201, -399 and non-negative codes, shows
				// 400.
				if (error_code < SERVER_ERROR_CODE_MAX && error_code > SERVER_ERROR_CODE_MIX) {
					// With no mapped message, the code goes in the content line and the title is
					// left unchanged. With a message, the message fills the content and the code
					// moves into the title.
					if (null == returnResult) {
						error_notice_content_TV.setText(error_code_notice_content_str
								+" 806"
								+ haoAddOne(Math.abs(error_code) + ""));
					} else {
						error_notice_content_TV.setText(error_value_notice_content_str
								+ returnResult);
						notice_title_TV.setText((notice_title_TV_base_text_str
								+" 806"
								+ haoAddOne(Math.abs(error_code) + "")+" :"));
					}
				} else if (error_code < CLIENT_ERROR_CODE_MAX && error_code > CLIENT_ERROR_CODE_MIX) {
					if(null== returnResult){
						error_notice_content_TV.setText(error_code_notice_content_str
								+" 606"
								+ haoAddOne(Math.abs(error_code) + ""));
					}else{
						error_notice_content_TV.setText(error_value_notice_content_str
								 + returnResult);
						notice_title_TV.setText((notice_title_TV_base_text_str
									+ " 606"
									+haoAddOne(Math.abs(error_code) + "")+" :"));
					}			
				} else {
					if (null == returnResult) {
						error_notice_content_TV.setText(error_code_notice_content_str
								+ " "
								+ 400);
					} else {
						error_notice_content_TV.setText(error_value_notice_content_str
								 + returnResult);
						notice_title_TV.setText((notice_title_TV_base_text_str
								+ 400
								+ " : "));
					}
				}
			}
		});
	}
	/**
	 * Parses a decimal string and pads it with zeros to at least three digits, so "5" gives "005"
	 * and "1234" stays "1234"; a non-numeric string throws NumberFormatException.
	 */
	public static String haoAddOne(String liuShuiHao) { 
		Integer intHao = Integer.parseInt(liuShuiHao);
		DecimalFormat df = new DecimalFormat(STR_FORMAT);
		return df.format(intHao);
	} 
	
	public class LicenseRetryNotifyUserLicense extends LicenseServer.BaseNotifyUserLicense{

		public LicenseRetryNotifyUserLicense(LicenseServer licenseServer,
				Context baseNotifyContext) {
			// BaseNotifyUserLicense is an inner class of LicenseServer, so its constructor must be
			// called through an enclosing LicenseServer instance.
			licenseServer.super(baseNotifyContext);
		}
		
		@Override
		public void notifyLicense(int licenseTag,LicenseServer.HandleLicenseTpye handleLicenseTpye){
			log("LicenseRetryNotifyUserLicense.notifyLicense");
			// Runs for every tag, before the tag decides whether this screen closes.
			updateErrorCode();
			switch(licenseTag){
			 // Tag 1 closes the screen and hands the tag to the base class, tag 3 only closes it,
			 // tag 4 only logs and keeps it open, and any other tag goes to the base class without
			 // closing.
			 case 1:
				 finish();
				 super.notifyLicense(licenseTag, LicenseServer.HandleLicenseTpye.VERIFY);
				 break ;
			case 3:
				 finish() ;
				 break ;
			case 4:
				 log("LicenseServer.EmunLicenseTag.Failure") ;
				 break ;
			default:
				 super.notifyLicense(licenseTag,LicenseServer.HandleLicenseTpye.VERIFY);
			 }
		}
	}
	 
	// 拦截退出键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the screen can only be left through its buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	} 
	
	private static void log(final String value){
		if(DEBUG){
			Log.d(TAG, value);
		}
	}
}
