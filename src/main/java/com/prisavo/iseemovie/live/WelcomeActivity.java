/*
 * Runs a splash screen that prepares local files and then hands off to VideoNavigationActivity.
 * onCreate stops any running P2P service and calls initData, which copies bundled assets into app
 * storage only after an update or when the root folder is missing. When initData finishes, the
 * peer config download starts on its own thread. After 200 ms, handler messages run the license
 * check, the P2P start and the update service, and 1000 ms later open navigation. myUtil is set by
 * initData and read by downloadAndSavePeerconfig, so the download must come after it.
 */
package com.prisavo.iseemovie.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.prisavo.app.SoftUpdateService;
import com.prisavo.license.ILicenseExecNotice;
import com.prisavo.license.LicenseExecSettings;
import com.prisavo.license.LicenseUtils;
import com.prisavo.license.SoftInfo;
import com.prisavo.p2p.P2PHandler;
import com.prisavo.tools.CommandExecutor;
import com.prisavo.tools.IOperaterResultNotice;
import com.prisavo.tools.file.FileOperateUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import dallavan.free.R;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class WelcomeActivity extends Activity {
	/**
	 * With DEBUG false, log() writes nothing.
	 */
	private static final boolean DEBUG = false;
	private static final String TAG ="VideoNavigationActivity" ;
	
	private P2PHandler p2pHandler =null;
	private String sw_id =null;

	private String software_key =null;
	/**
	 * Message codes that mHandler dispatches on; each code selects one startup step.
	 */
	private static final int TAG_HIDE_WELOME_VIEW = 2;
	private static final int TAG_EXEC_LICENSE = 4;
	private static final int TAG_START_P2P = 5;
	private static final int TAG_START_CHECK_SOFTUPDATE = 6;	//比较最新和当前程序版本
	
	private FileOperateUtil myUtil=null;
	private Context mCon =null;
	/**
	 * Created with no looper argument while the activity is built, so handleMessage runs on the
	 * main thread.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			log("Handle is executing" + msg.what);
			Intent newintent = null;
			switch (msg.what) {
			case TAG_HIDE_WELOME_VIEW:
				log("222222222222222222222222");
				// The transition override follows startActivity; the splash is then finished so
				// back does not return to it.
				newintent= new Intent(mCon,VideoNavigationActivity.class);
				mCon.startActivity(newintent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				((Activity)mCon).finish();
				break;
			case TAG_EXEC_LICENSE:
				log("--- start init or verify license ");
				String default_license_id = mCon.getString(R.string.default_license_id);
				String license_type = mCon.getString(R.string.license_type);
				// A blank or empty license type falls back to "BLOCK".
				if(license_type==null||license_type.trim().length()==0){
					license_type="BLOCK";
				}
				// parseBoolean yields true only for "true" in any case; any other text gives
				// false.
				boolean isAutoInit = Boolean.parseBoolean(mCon.getString(R.string.is_auto_init));
				System.out.println("license_type:"+license_type);
				LicenseUtils.startLicense(
						mCon,
						LicenseExecSettings.createLicenseExecSettings(
								new SoftInfo(sw_id,software_key),
								license_type, isAutoInit,
								default_license_id), new ILicenseExecNotice() {
							
							@Override
							public void onOperaterSuccess(String type) {
								System.out.println("onOperaterSuccess"+type);
								// Only a successful TYPE_INIT reloads the navigation page's web
								// view; it is skipped while that static view is still null.
								if("TYPE_INIT".equals(type)){
									WebView webview = (WebView) VideoNavigationActivity.tempWebView;
									if(webview!=null){
										webview.reload();
									}
									
								}
							}
							
							@Override
							public void onOperaterFailure(String type) {
								System.out.println("onOperaterFailure"+type);
								
							}
							
							@Override
							public void onLicenseStatusChanged(String status) {
								System.out.println("onLicenseStatusChanged"+status);
							}
						});
				
				log("---end--- start init or verify license ");
				
				break;
			case TAG_START_P2P:
				log("---<>5");
				System.out.println();
				// P2P starts off the main thread, and the isP2PStarted check stops a second start.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(!P2PHandler.isP2PStarted){
							p2pHandler.startP2P();
						}
					}
				}).start();
				log("---<>end5");
				break;
			case TAG_START_CHECK_SOFTUPDATE:
				log("<<<_-----Time:"+System.currentTimeMillis());
				Intent intent = new Intent(mCon, SoftUpdateService.class);
				String packageName = mCon.getPackageName();
				String deviceTypeName= mCon.getString(R.string.deviceTypeName);
				// The save directory extra is sent as null.
				String downloadApkSaveDirectory = null;
				intent.putExtra("PACKAGE_NAME", packageName);	
				intent.putExtra("DEVICE_TYPE_NAME", deviceTypeName);
				intent.putExtra("DOWNLOAD_APK_SAVE_DIRECTORY", downloadApkSaveDirectory);
				intent.putExtra("FORCED_OPEN_DIALOG", false);	//是否强制显示弹出框
				startService(intent);
				log("<<<_-----Time:"+System.currentTimeMillis());
				
			}

			super.handleMessage(msg);
		}


	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		log("---onCreate--- ");
		log("---onSuperCreate--- ");
		super.onCreate(savedInstanceState);
		log("---end---onSuperCreate--- ");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.welcome);
		// mCon must be set before the P2P handler, initData and the handler messages use it.
		mCon = this;
		
		p2pHandler = new P2PHandler(mCon);
		//停止播放P2P服务
		p2pHandler.stopP2P();
		
		sw_id = mCon.getString(R.string.sw_id);
		software_key = mCon.getString(R.string.software_key);
		// On failure the notice reruns initData, at most three more times, tracked by count; the
		// initData shown here only ever calls onOperaterFinish.
		initData(new IOperaterResultNotice() {
			private int count=0;
			private final int MAXCOUNT=3;
			@Override
			public void onOperaterSuccess() {
				mHandler.sendEmptyMessageDelayed(TAG_HIDE_WELOME_VIEW,0);
			}
			
			@Override
			public void onOperaterFinish() {
				//下载远程配置文件 peerconfig.ini
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							downloadAndSavePeerconfig("UTF-8");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
				
				// The three setup messages are queued in order ahead of the delayed hand-off, so
				// they are all handled before the activity finishes. The peer config download is
				// not awaited.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mHandler.sendEmptyMessage(TAG_EXEC_LICENSE);
						mHandler.sendEmptyMessage(TAG_START_P2P);
						mHandler.sendEmptyMessage(TAG_START_CHECK_SOFTUPDATE);
						mHandler.sendEmptyMessageDelayed(TAG_HIDE_WELOME_VIEW, 1000);
					}
				}, 200);
				
			}
			
			@Override
			public void onOperaterFailure() {
				if(count<MAXCOUNT){
					count++;
					initData(this);
				}
				
			}
		});
		
		log("---end---onCreate");
	}
	
	
	
	/****P2P远程地址配置*****/
    public void downloadAndSavePeerconfig(String charsetName) throws IOException{
    	String url = mCon.getString(R.string.default_peerconfig_str);
    	// Uses myUtil, so initData must already have run.
    	String saveAddr=myUtil.getRootNativePath()+"/peerconfig.ini";
    	String sourceContent = null;
		URL urlObj = new URL(url);  
		log("URL-->"+url);
		HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();  
        // Connect timeout is 5 s and read timeout is 10 s.
        conn.setConnectTimeout(5 * 1000);  
        conn.setReadTimeout(10 * 1000);
        conn.setRequestMethod("GET");

        InputStream inputStream = null;
        
        // The body is read only on HTTP 200 with a non-blank charset; otherwise sourceContent
        // stays null and no file is written.
        if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){  
        	inputStream = conn.getInputStream();
        	if(charsetName!=null&&charsetName.trim().length()>0){
    			sourceContent= IOUtils.toString(inputStream, charsetName);
    			System.out.println(sourceContent);
        	}
        	inputStream.close();
        } 
        conn.disconnect();
        
        /**
 	      * 将字符串写入到文本文件中
 	      */
        if(sourceContent !=null&&sourceContent.length()>0){
        	// An empty or failed download leaves any existing peerconfig.ini untouched; a
        	// non-empty body overwrites it.
        	File peerconfigFile = new File(saveAddr);
        	if(!peerconfigFile.exists()){
        		peerconfigFile.createNewFile();
        	}
        	 //向文件写入内容
        	FileUtils.writeStringToFile(peerconfigFile, sourceContent);
        }

    }


	private void initData(final IOperaterResultNotice notice) {
		// Sets the shared myUtil that downloadAndSavePeerconfig relies on.
		myUtil = FileOperateUtil.getFileOperateUtil(mCon);
		
		final SharedPreferences softupdateSP = getSharedPreferences("SOFTUPDATE_SP", 
				Context.MODE_PRIVATE);
		// Defaults to true when the flag was never stored, so a first launch counts as updated and
		// copies the assets.
		final boolean isSoftUpdated = softupdateSP.getBoolean(
				"HAS_DOWNLOADANDINSTALLAPK_TAG", true); 
		
		final File rootFile = new File(myUtil.getRootPath());
		// The copy is skipped only when the root folder exists and the flag is false. Example:
		// first run gives true, so the copy thread runs and stores false; the next run with the
		// folder present finishes at once on the calling thread.
		if(rootFile.exists() && isSoftUpdated==false){
			notice.onOperaterFinish();
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					//软件升级后根据 isSoftUpdated标志来决定是否覆盖同名文件 init
					if(isSoftUpdated)softupdateSP.edit().putBoolean("HAS_DOWNLOADANDINSTALLAPK_TAG", false).commit();

					myUtil.moveAssetsFiles2Data(true);
					// Sets mode 755 on the native root path, after the copy has placed files
					// there.
					CommandExecutor.changeFilesModeQuicklyForAndroid(new File(myUtil.getRootNativePath()),"755");
					// Here the notice runs on the worker thread. This works either way, since
					// onOperaterFinish only starts a thread and posts to mHandler.
					notice.onOperaterFinish();
				}
			}).start();
		}
		
	}
	
	private void log(String value){
		if(DEBUG) Log.d(TAG, "-----"+value);
	}
}
