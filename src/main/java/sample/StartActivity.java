/*
 * Demo activity for driving a remote player from buttons. Start-up copies bundled asset files into
 * app storage, sets mode 755 on their native folder, and then requests a player through create.
 * The public methods take a View, the signature layout click handlers use. The mediaPlayer field
 * is shared state: play, stop and the listener methods all dereference it. They therefore need
 * create to have run first.
 */
package sample;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.prisavo.player.call.aidl.BasePrisavoPlayer;
import com.prisavo.player.call.aidl.ICreatePlayerServiceResult;
import com.prisavo.player.call.aidl.R;
import com.prisavo.player.service.OnCompletionListener;
import com.prisavo.player.service.OnDestroyPlayListener;
import com.prisavo.player.service.OnErrorListener;
import com.prisavo.player.service.OnPreparedListener;
import com.prisavo.tools.CommandExecutor;
import com.prisavo.tools.file.FileOperateUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class StartActivity extends Activity {
	
	/**
	 * Assigned only in create. While it is null, every button method except test and player throws
	 * NullPointerException.
	 */
	BasePrisavoPlayer mediaPlayer = null;
	
	private static final String APKS_PATH_IN_ASSETS = "apks/prisavo_player/";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        FileOperateUtil myUtil = FileOperateUtil.getFileOperateUtil(this);
        
        // The copy runs before the mode change so that newly copied files also get mode 755.
        myUtil.moveAssetsFiles2Data(false);
        // This and the matching log after the mode change bracket it, so their difference is its
        // duration in milliseconds.
        Log.d("time", System.currentTimeMillis()+"");
        // Mode 755 gives the owner read, write and execute, and everyone else read and execute.
        CommandExecutor.changeFilesModeQuicklyForAndroid(new File(myUtil.getRootNativePath()), "755");
        
        Log.d("time", System.currentTimeMillis()+"");
        // Passes null because create never reads its View.
        create(null);
	}
	
	public void create(View view) {
		// The outcome arrives through the three callbacks, which only print. The value returned
		// here is printed separately.
		mediaPlayer = BasePrisavoPlayer.create(this, BasePrisavoPlayer.IntentType.JarIntent, new ICreatePlayerServiceResult() {
			@Override
			public void onCreateSuccess(BasePrisavoPlayer resultPrisavoPlayer) {
				System.out.println("onCreateSuccess"+resultPrisavoPlayer);
			}
			
			@Override
			public void onCreateFailure() {
				System.out.println("onCreateFailure");				
			}

			@Override
			public void onCanCreateNow() {
				System.out.println("onCanCreateNow");
			}
		});
		System.out.println(mediaPlayer);
	}

	public void play(View view) {
		// Playback always starts from the same fixed network URL.
		mediaPlayer.start("http://192.168.1.253:8080/html5/intro.mp4");
	}

	public void stop(View view) {
		mediaPlayer.stop();
	}

	public void test(View view) {
		try {
			// Reads the whole "aaa" asset as text. The FileNotFoundException catch must come
			// before IOException, its superclass, or the code would not compile.
			System.out.println(IOUtils.toString(getAssets().open("aaa")));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		File apk = new File(getCacheDir(), "tvata_player03.apk");
		try {
			// If listing or copying throws, execution still continues, and the archive is parsed
			// from whatever file is already at that cache path.
			String[] apks = getAssets().list(APKS_PATH_IN_ASSETS);
			System.out.println(apks.length);
			// The package manager reads only real files, so the archive is copied out of the assets.
			FileUtils.copyInputStreamToFile(getAssets().open(APKS_PATH_IN_ASSETS+"tvata_player03.apk"), apk);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		PackageManager pm = getPackageManager();
		// The copy of the asset, whose path is built from the asset folder constant.
		String filePath = apk.getPath();
		// GET_ACTIVITIES also fills the activities array. The call returns null when the file
		// cannot be parsed as a package.
		PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
		
		System.out.println(info);
	}

	public void prepared(View view) {
		setOnPreparedListener("prepared");
	}
	
	public void completion(View view) {
		// Playback is started before the listener is registered.
		play(view);
		setOnCompletionListener("completion");
	}

	public void error(View view) {
		setOnErrorListener("error");
	}

	public void player(View view) {
		setPlayerListener("player");
	}

	public void playerStoped(View view) {
		// Like completion, this starts playback first and then attaches the listener.
		play(view);
		mediaPlayer.setOnDestoryPlayerListener(new OnDestroyPlayListener.Stub() {
			@Override
			public void OnDestroyPlay() throws RemoteException {
				System.out.println("Listener-->OnDestroyPlay");
			}
		});
	}

	private void setOnPreparedListener(String tag) {
		mediaPlayer.setOnPreparedListener(new OnPreparedListener.Stub() {
			@Override
			public void onPrepared() throws RemoteException {
				System.out.println("Listener-->Prepared");
			}
		});
	}

	private void setOnCompletionListener(String tag) {
		mediaPlayer.setOnCompletionListener(new OnCompletionListener.Stub() {
			@Override
			public void onCompletion() throws RemoteException {
				System.out.println("Listener-->CompletionSuccess");
			}
		});
	}

	private void setOnErrorListener(String tag) {
		mediaPlayer.setOnErrorListener(new OnErrorListener.Stub() {
			@Override
			public void onError() throws RemoteException {
				System.out.println("Listener-->Error");
			}
		});
	}

	private void setPlayerListener(String tag) {
		// Called on the class rather than on mediaPlayer, so it works even before create has
		// produced a player.
		BasePrisavoPlayer.setExtraServiceConnection(new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				System.out.println("Listener-->onServiceDisconnected");
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				System.out.println("Listener-->onServiceConnected");
			}
		});
	}
}
