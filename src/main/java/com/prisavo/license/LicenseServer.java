/*
 * Runs a license executable copied into app data and turns its result into UI and callbacks.
 * getLicenseServer sets up the shared static paths, context and singleton, and must run before any
 * command. startVerifyLicense and startInitLicense run the binary off the caller's thread, and
 * LicenseExecOutInfo parses its output. handleExecuteStatus checks the reported checksum against
 * the configured software id and key, maps the return code to an EmunLicenseTag value and passes
 * it to a NotifyUserLicense. The default listener picks a handler by the configured license type;
 * handlers open activities, report to ILicenseExecNotice, or reschedule verification on the shared
 * Timer.
 */
package com.prisavo.license;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prisavo.tools.ActivityIntentUtil;
import com.prisavo.tools.CommandExecutor;
import com.prisavo.tools.MD5Util;
import com.prisavo.tools.file.FileOperateUtil;
import com.prisavo.tools.res.ResourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;

class LicenseServer {
	private static final String TAG = "LicenseServer";
	private final static boolean DEBUG = true;

	/**
	 * Process-wide token appended to every command; created once by getRandomString and not
	 * cleared by either destroy method.
	 */
	private static String randomStr = null;
	/**
	 * Every context ever passed to getLicenseServer; the set collapses duplicates, and destoryApp
	 * finishes or stops each one before clearing it.
	 */
	private static HashSet<Context> licenseActivitySet = new HashSet<Context>();
	/**
	 * Latest context from getLicenseServer; the default listener, the handlers and the -400
	 * recovery read it when they run, and both destroy methods set it to null.
	 */
	private static Context mContext = null;
	private static Runtime mRuntime = Runtime.getRuntime();
	private static String rootLicensePath = null;
	private static String mLicenseFilePath = null;
	private static String mActiveCodePath = null;
	private static LicenseServer mLicenseServer = null;
	/**
	 * A single static slot shared by all callers; every success and failure report goes through it
	 * when set.
	 */
	public static ILicenseExecNotice iLicenseExecNotice = null;

	private static void log(String message) {
		if (DEBUG) {
			Log.d(TAG, message);
		}
	}

	/**
	 * Assigns the static field through the instance, so the last listener set replaces any earlier
	 * one for every caller.
	 */
	public void setLicenseExecNotice(ILicenseExecNotice iLicenseExecNotice) {
		this.iLicenseExecNotice = iLicenseExecNotice;
	}

	/**
	 * handleExecuteStatus also passes the literals 0, 1, 2 and 5, which equal DisabledProgram,
	 * NeedInit, NeedVerify and NeedRetry here.
	 */
	public class EmunLicenseTag {
		public final static int DisabledProgram = 0;
		public final static int NeedInit = 1;
		public final static int NeedVerify = 2;
		public final static int Success = 3;
		public final static int Failure = 4;
		public final static int NeedRetry = 5;
	}

	/**
	 * Created on demand because both destroy methods cancel and null the timer, and a cancelled
	 * Timer cannot schedule again; the next call builds a fresh one.
	 */
	private Timer getTimer() {
		if (timer == null) {
			timer = new Timer("license");
		}
		return timer;
	}

	/**
	 * A TimerTask can be scheduled only once, so each call hands back a task that has not been
	 * scheduled yet. A non-null listener replaces the stored task. Null with nothing stored
	 * creates a task with a null listener, which makes handleExecuteStatus fall back to
	 * mNotifyUserLicense. Null with a stored task returns a clone that keeps the stored listener.
	 * Handlers pass null when rescheduling, so later checks report to the listener that started
	 * verification.
	 */
	private LicenseTimerTask getVerifyLicenseTimerTask(NotifyUserLicense notifyUserLicense) {
		if (notifyUserLicense == null && verifyLicenseTimerTask == null) {
			verifyLicenseTimerTask = new LicenseTimerTask(notifyUserLicense);
			return verifyLicenseTimerTask;
		} else if (notifyUserLicense != null) {
			verifyLicenseTimerTask = new LicenseTimerTask(notifyUserLicense);
			return verifyLicenseTimerTask;
		} else {
			return (LicenseTimerTask) verifyLicenseTimerTask.clone();
		}
	}

	/**
	 * The first call loads the return-key strings into LicenseNoticesDataUtil and derives the
	 * binary and activecode paths under the native root. It copies the assets and sets mode 777
	 * only when the binary is missing. Every call, including later ones, reloads the activecode
	 * cache, registers the context and makes it current.
	 */
	public static LicenseServer getLicenseServer(Context context) {
		if (mLicenseServer == null) {

			String[] keyandvalue = ResourceUtils.getResourceUtils(context, "license/")
					.getStringArray("license_return_key_and_value");
			log(keyandvalue.length + "");
			LicenseNoticesDataUtil.putAll(keyandvalue);
			mLicenseServer = new LicenseServer();
			FileOperateUtil fileOperateUtil = FileOperateUtil.getFileOperateUtil(context);
			rootLicensePath = fileOperateUtil.getRootNativePath();
			mLicenseFilePath = rootLicensePath + "/license";
			mActiveCodePath = rootLicensePath + "/activecode.txt";
			File licenseFile = new File(mLicenseFilePath);
			if (!licenseFile.exists()) {
				fileOperateUtil.moveAssetsFiles2Data(true);
				CommandExecutor.changeFilesMode(licenseFile, "777");
			}
		}
		cacheLicenseSaveData(context);
		licenseActivitySet.add(context);
		log("init a context " + context);
		mContext = context;
		return mLicenseServer;
	}

	/**
	 * Reads activecode.txt and splits it on single spaces only. It needs at least four tokens and
	 * stores the first four as LicenseSaveData. For "a b c d\n", the last token trims to "d"; for
	 * "a b c d e", the fifth token is only logged. A missing file, an IOException or fewer than
	 * four tokens leaves the previous cached data untouched.
	 */
	public static void cacheLicenseSaveData(Context context) {
		try {
			// Depends on getLicenseServer having set mActiveCodePath; new File(null) throws
			// NullPointerException, which neither catch block handles.
			File mActiveCodeFile = new File(mActiveCodePath);
			if (!mActiveCodeFile.exists()) {
				log("activecode.txt is not exist ");
				return;
			}
			FileInputStream fins = new FileInputStream(mActiveCodeFile);
			String content = IOUtils.toString(fins);
			fins.close();
			StringTokenizer commaToker = new StringTokenizer(content, " ");

			if (commaToker.countTokens() >= 4) {
				int k = 0;
				String[] result = new String[commaToker.countTokens()];
				while (commaToker.hasMoreTokens()) {
					result[k] = commaToker.nextToken().trim();
					log("License cache data is " + result[k]);
					k++;
				}
				LicenseSaveData.setLicenseSaveData(new LicenseSaveData(result[0], result[1], result[2],
						result[3]));
			} else {
				log("licenseSaveData Error,Maybe the License's fields is error");
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			log("activecode.txt is not exist ");
		} catch (IOException e) {
			e.printStackTrace();
			log("activecode.txt is not exist ");
		}
		System.gc();

	}

	/**
	 * These settings supply the license type, the auto-init flag, the default license id and the
	 * checksum inputs used below.
	 */
	public static void initLicenseServer(LicenseExecSettings licenseExecSettings) {
		LicenseExecSettings.setLicenseExecSettings(licenseExecSettings);
	}

	private LicenseServer() {
	}

	/**
	 * Delay 0 runs the verify at once on the timer's background thread, never on the caller's
	 * thread.
	 */
	public void startVerifyLicense(NotifyUserLicense notifyUserLicense) {
		log("startVerifyLicense");

		getTimer().schedule(getVerifyLicenseTimerTask(notifyUserLicense), 0);
	}

	/**
	 * One-shot task that runs one verify. clone gives a fresh schedulable copy with the same
	 * listener, because a task that has been scheduled cannot be scheduled again.
	 */
	private class LicenseTimerTask extends TimerTask implements Cloneable {
		private NotifyUserLicense notifyUserLicense;

		public LicenseTimerTask(NotifyUserLicense notifyUserLicense) {
			super();
			this.notifyUserLicense = notifyUserLicense;
		}

		@Override
		public void run() {
			log("LicenseTimerTask run and retryVerifyLicense");
			retryVerifyLicense(notifyUserLicense);
			this.cancel();
		}

		@Override
		protected TimerTask clone() {
			return new LicenseTimerTask(notifyUserLicense);
		}
	}

	public interface NotifyUserLicense {
		/**
		 *
		 * @param licenseTag
		 *            license状态标签
		 * @param type
		 */
		public void notifyLicense(int licenseTag, HandleLicenseTpye type);
	}

	/**
	 * Maps the license type string BLOCK, NOTBLOCK, CLIENTNOTBLOCK or SILENT to its handler. Any
	 * other value, null included, since the constant is on the left of equals, uses the base
	 * handler.
	 */
	public class BaseNotifyUserLicense implements NotifyUserLicense {
		Context baseNotifyContext = null;

		public BaseNotifyUserLicense(Context baseNotifyContext) {
			this.baseNotifyContext = baseNotifyContext;
		}

		@Override
		public void notifyLicense(int licenseTag, HandleLicenseTpye type) {
			String license_Type = LicenseExecSettings.getLicenseExecSettings().getLicenseType();
			if ("BLOCK".equals(license_Type)) {
				new BlockReturnStatusHandler().handleNotifyLicense(baseNotifyContext, licenseTag, type);

			} else if ("NOTBLOCK".equals(license_Type)) {
				new NotBlockReturnStatusHandler().handleNotifyLicense(baseNotifyContext, licenseTag, type);

			} else if ("CLIENTNOTBLOCK".equals(license_Type)) {
				new ClientNotBlockReturnStatusHandler().handleNotifyLicense(baseNotifyContext, licenseTag, type);

			} else if ("SILENT".equals(license_Type)) {
				new SilentReturnStatusHandler().handleNotifyLicense(baseNotifyContext, licenseTag, type);
			} else {
				new BaseReturnStatusHandler().handleNotifyLicense(baseNotifyContext, licenseTag, type);
			}
		}

	}

	/**
	 * Used whenever a caller passes a null listener; it reads mContext at notification time, not
	 * when this field is created.
	 */
	private LicenseServer.NotifyUserLicense mNotifyUserLicense = new LicenseServer.NotifyUserLicense() {
		@Override
		public void notifyLicense(int licenseTag, HandleLicenseTpye handleLicenseTpye) {

			new LicenseServer.BaseNotifyUserLicense(mContext).notifyLicense(licenseTag, handleLicenseTpye);
		}
	};

	/**
	 * With MAX_RETRY_COUNT at 0, the check ++curRetryCount <= 0 is false even on the first
	 * failure: the count goes from 0 to 1, NeedRetry is sent and the count is reset to 0.
	 */
	private int curRetryCount = 0;
	private final int MAX_RETRY_COUNT = 0;
	private Timer timer = null;
	private LicenseTimerTask verifyLicenseTimerTask = null;

	/**
	 * Runs "<binary> verify <token>" through the single-string exec, which splits on whitespace.
	 * It waits for the process, then hands stdout to LicenseExecOutInfo. On IOException it reports
	 * TYPE_VERIFY failure and still calls handleExecuteStatus, which then reads license data this
	 * call has not updated.
	 */
	private void retryVerifyLicense(NotifyUserLicense notifyUserLicense) {

		InputStream ins = null;
		try {
			Process process = mRuntime.exec(mLicenseFilePath + " verify " + getRandomString());
			ins = process.getInputStream();
			process.waitFor();
			LicenseExecOutInfo.setLicenseData(ins);
		} catch (IOException e) {
			if (iLicenseExecNotice != null) {
				iLicenseExecNotice.onOperaterFailure("TYPE_VERIFY");
			}
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			try {
				if (ins != null) {
					ins.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		handleExecuteStatus(notifyUserLicense, HandleLicenseTpye.VERIFY);

	}

	public void startInitLicense(final String licenseStr, NotifyUserLicense notifyUserLicense) {
		startInitLicense(licenseStr, null, notifyUserLicense);
	}

	/**
	 * Runs init on a new thread so the caller never waits on the process. The argument array is
	 * the path, "init", licenseStr, the token and then each whitespace token of paramsStr, so the
	 * five-word UNDEFINED string gives nine arguments. String.valueOf passes a null licenseStr as
	 * "null". The command string is only logged.
	 */
	public void startInitLicense(final String licenseStr, final String paramsStr,
			final NotifyUserLicense notifyUserLicense) {
		Thread initLicenseThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (notifyUserLicense != null) {
					log(" " + notifyUserLicense.toString());
				}
				String command;
				InputStream ins = null;
				try {
					List<String> commandArgs = new ArrayList<String>();
					commandArgs.add(mLicenseFilePath);
					commandArgs.add("init");
					commandArgs.add(String.valueOf(licenseStr));
					commandArgs.add(getRandomString());
					if (paramsStr == null) {
						command = mLicenseFilePath + " init " + licenseStr + " " + getRandomString();
					} else {
						command = mLicenseFilePath + " init " + licenseStr + " " + getRandomString() + " "
								+ paramsStr;
						StringTokenizer paramsToker = new StringTokenizer(paramsStr);
						while (paramsToker.hasMoreTokens()) {
							commandArgs.add(paramsToker.nextToken());
						}
					}
					log("command:" + command);
					// The array form keeps licenseStr as one argument even if it holds spaces.
					Process initLicenseProcess = mRuntime.exec(commandArgs.toArray(new String[commandArgs.size()]));
					ins = initLicenseProcess.getInputStream();
					initLicenseProcess.waitFor();
					LicenseExecOutInfo.setLicenseData(ins);
				} catch (IOException e) {
					if (iLicenseExecNotice != null) {
						iLicenseExecNotice.onOperaterFailure("TYPE_INIT");
					}
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					try {

						if (ins != null) {
							ins.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// Runs after every attempt, including failed ones, so the listener always gets a
				// tag.
				handleExecuteStatus(notifyUserLicense, HandleLicenseTpye.INIT);
			}
		});
		initLicenseThread.start();
	}

	/**
	 * A null listener is replaced by mNotifyUserLicense, so a result is always delivered. A
	 * checksum mismatch sends DisabledProgram. Otherwise, return 1 sends Success and -229 sends
	 * NeedInit. The retry and re-input page listeners get Failure for any other code. -400
	 * restores the files and sends NeedRetry, and every remaining code also ends in NeedRetry.
	 */
	private void handleExecuteStatus(NotifyUserLicense notifyUserLicense, HandleLicenseTpye type) {
		if (notifyUserLicense == null) {
			notifyUserLicense = mNotifyUserLicense;
			log("-->In Function handleExecuteStatus --> notifyUserLicense is null and make a new one");
		}
		log("-->notifyUserLicense Type is " + notifyUserLicense.toString() + "type is " + type);
		int returnValue = 0;
		LicenseExecOutInfo licenseData = LicenseExecOutInfo.getLicenseData();
		log("licenseData-->" + licenseData.toString());
		// The checksum reported by the license binary must match this app's software id and key.
		String data = LicenseExecSettings.getLicenseExecSettings().getSoftInfo().getSw_id()
				+ "," + LicenseExecSettings.getLicenseExecSettings().getSoftInfo().getSoftware_key();

		// Takes the 16 characters at indexes 5 to 20 of the MD5 digest of "sw_id,software_key",
		// and the binary's chksum field must equal them exactly.
		String subMd5Str = MD5Util.getMD5Str(data).substring(5, 21);
		log("--->MD5 value " + licenseData.chksum + "<--->" + subMd5Str);
		if (!subMd5Str.equals(licenseData.chksum)) {
			log("非法App");
			log(notifyUserLicense.toString());
			notifyUserLicense.notifyLicense(0, type);

		} else {
			log(notifyUserLicense.toString());
			try {
				returnValue = licenseData.returnValue;
				switch (returnValue) {
				case 1:
					notifyUserLicense.notifyLicense(EmunLicenseTag.Success, type);
					break;
				case -229:
					notifyUserLicense.notifyLicense(1, type);
					break;
				default:
					log("retry count is " + curRetryCount);
					// These page listeners get Failure directly and never reach the file restore
					// or the retry counter below.
					if (notifyUserLicense instanceof LicenseReInputActivity.ReInputPageNotifyUserLicense
							|| notifyUserLicense instanceof LicenseRetryActivity.LicenseRetryNotifyUserLicense) {
						notifyUserLicense.notifyLicense(EmunLicenseTag.Failure, type);
					} else if (licenseData.returnValue == -400) {
						log("<---->now is retrying ");
						FileOperateUtil myUtil = FileOperateUtil.getFileOperateUtil(mContext);
						myUtil.moveAssetsFiles2Data(true);
						CommandExecutor.changeFilesModeQuicklyForAndroid(new File(myUtil.getRootNativePath()),
								"777");
						notifyUserLicense.notifyLicense(5, type);
						curRetryCount = 0;
					} else {
						if (licenseData.returnValue != -400) {
							if (++curRetryCount <= MAX_RETRY_COUNT) {
								notifyUserLicense.notifyLicense(2, type);
								break;
							}
							notifyUserLicense.notifyLicense(5, type);
						}
						curRetryCount = 0;
					}
					break;

				}
			} finally {
				log("License return " + returnValue);
				cacheLicenseSaveData(mContext);
			}
		}

	}

	/**
	 * Default tag handling. DisabledProgram opens the error page and then stops the server, but
	 * only with a non-null context. Success schedules another verify in 3600000 ms (one hour) and
	 * reports success by type. NeedVerify verifies again at once. Every other tag verifies again
	 * in 600000 ms (ten minutes).
	 */
	class BaseReturnStatusHandler {
		public void handleNotifyLicense(Context handleContext, int licenseTag, HandleLicenseTpye type) {
			log("------->BaseReturnStatusHandler License Tag is --->" + licenseTag);
			switch (licenseTag) {
			case LicenseServer.EmunLicenseTag.DisabledProgram:
				if (handleContext != null) {
					Intent intent = new Intent(handleContext, LicenseErrorProgramActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ActivityIntentUtil.startActivity(handleContext, intent);
					// Cancels the timer and clears mContext, so no verify stays scheduled after
					// the error page opens.
					destoryServer();
				}
				break;
			case LicenseServer.EmunLicenseTag.Success:
				log(getTimer() + " <__>" + verifyLicenseTimerTask);
				// Passing null clones the stored task, so the hourly check reports to the same
				// listener as before.
				getTimer().schedule(getVerifyLicenseTimerTask(null), 3600000L);
				cacheLicenseSaveData(mContext);
				if (iLicenseExecNotice != null) {
					if (HandleLicenseTpye.INIT == type) {
						iLicenseExecNotice.onOperaterSuccess("TYPE_INIT");
					} else {
						iLicenseExecNotice.onOperaterSuccess("TYPE_VERIFY");
					}
				}
				break;
			case LicenseServer.EmunLicenseTag.NeedVerify:
				log("is retring");
				getTimer().schedule(getVerifyLicenseTimerTask(null), 0);
				cacheLicenseSaveData(mContext);
				break;
			default:
				getTimer().schedule(getVerifyLicenseTimerTask(null), 600000L);
				break;
			}

		}

	}

	/**
	 * Shows pages for NeedInit and NeedRetry. NeedInit auto-inits when the settings allow it and
	 * otherwise opens the re-input page. NeedRetry opens the retry page tagged BLOCK. Because
	 * NeedRetry is handled here, the base ten-minute reschedule does not happen for it.
	 */
	class BlockReturnStatusHandler extends BaseReturnStatusHandler {
		@Override
		public void handleNotifyLicense(Context handleContext, int licenseTag, HandleLicenseTpye type) {
			log("------->BlockReturnStatusHandler License Tag is --->" + licenseTag);
			switch (licenseTag) {
			case LicenseServer.EmunLicenseTag.NeedInit:
				log("NeedInit --> Execute Init");
				if (LicenseExecSettings.getLicenseExecSettings().isAutoInit()) {
					autoInitAndNeedInit(handleContext, licenseTag);
				} else {
					if (handleContext != null) {
						Intent intent = new Intent(handleContext, LicenseReInputActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ActivityIntentUtil.startActivity(handleContext, intent);
					}
				}
				break;
			case LicenseServer.EmunLicenseTag.NeedRetry:
				log("Execute Init");
				if (handleContext != null) {
					Intent intent = new Intent(handleContext, LicenseRetryActivity.class);
					intent.putExtra("INTENT_TYPE_KEY", "BLOCK");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ActivityIntentUtil.startActivity(handleContext, intent);

				}
				break;
			default:
				super.handleNotifyLicense(handleContext, licenseTag, type);
				break;
			}
		}

	}

	/**
	 * NeedInit works as in the blocking handler. NeedRetry after init always opens the retry page
	 * tagged NOTBLOCK. After verify it opens the page for every code except the five listed, which
	 * show nothing. Neither path reschedules a verify.
	 */
	class NotBlockReturnStatusHandler extends BaseReturnStatusHandler {
		@Override
		public void handleNotifyLicense(Context handleContext, int licenseTag, HandleLicenseTpye type) {
			log("------->NotBlockReturnStatusHandler License Tag is --->" + licenseTag);
			switch (licenseTag) {
			case LicenseServer.EmunLicenseTag.NeedInit:
				log("NeedInit --> Execute Init");
				if (LicenseExecSettings.getLicenseExecSettings().isAutoInit()) {
					autoInitAndNeedInit(handleContext, licenseTag);
				} else {
					if (handleContext != null) {
						Intent intent = new Intent(handleContext, LicenseReInputActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ActivityIntentUtil.startActivity(handleContext, intent);
					}
				}
				break;
			case LicenseServer.EmunLicenseTag.NeedRetry:
				log("Execute Retry");
				if (handleContext != null) {
					if (type == HandleLicenseTpye.INIT) {
						Intent intent = new Intent(handleContext, LicenseRetryActivity.class);
						intent.putExtra("INTENT_TYPE_KEY", "NOTBLOCK");
						ActivityIntentUtil.startActivity(handleContext, intent);
					} else if (type == HandleLicenseTpye.VERIFY) {
						LicenseExecOutInfo licenseData = LicenseExecOutInfo.getLicenseData();
						switch (licenseData.returnValue) {
						case -206:
						case -201:
						case -209:
						case -6:
						case -2:
							break;
						default:
							Intent intent = new Intent(handleContext, LicenseRetryActivity.class);
							intent.putExtra("INTENT_TYPE_KEY", "NOTBLOCK");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ActivityIntentUtil.startActivity(handleContext, intent);
							break;
						}
					}
				}
				break;
			default:
				super.handleNotifyLicense(handleContext, licenseTag, type);
				break;
			}
		}

	}

	/**
	 * Reverse of the non-blocking rule: after verify, only the listed codes open the retry page
	 * tagged CLIENTNOTBLOCK, and any other code shows nothing. After init, NeedRetry always opens
	 * it.
	 */
	class ClientNotBlockReturnStatusHandler extends BaseReturnStatusHandler {
		@Override
		public void handleNotifyLicense(Context handleContext, int licenseTag, HandleLicenseTpye type) {
			log("------->ClientNotBlockReturnStatusHandler License Tag is --->" + licenseTag);
			switch (licenseTag) {
			case LicenseServer.EmunLicenseTag.NeedInit:
				log("NeedInit --> Execute Init");
				if (LicenseExecSettings.getLicenseExecSettings().isAutoInit()) {
					autoInitAndNeedInit(handleContext, licenseTag);
				} else {
					if (handleContext != null) {
						Intent intent = new Intent(handleContext, LicenseReInputActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ActivityIntentUtil.startActivity(handleContext, intent);
					}
				}
				break;
			case LicenseServer.EmunLicenseTag.NeedRetry:
				log("Execute Retry");
				if (handleContext != null) {
					if (type == HandleLicenseTpye.INIT) {
						Intent intent = new Intent(handleContext, LicenseRetryActivity.class);
						intent.putExtra("INTENT_TYPE_KEY", "CLIENTNOTBLOCK");
						ActivityIntentUtil.startActivity(handleContext, intent);
					} else if (type == HandleLicenseTpye.VERIFY) {
						LicenseExecOutInfo licenseData = LicenseExecOutInfo.getLicenseData();
						switch (licenseData.returnValue) {
						case -5:
						case -3:
						case -10:
						case -20:
						case -22:
						case -21:
						case -12:
						case -11:
						case -18:
						case -19:
						case -9:
						case -17:
						case -15:
						case -16:
						case -14:
						case -13:
						case -205:
						case -212:
						case -229:
						case -219:
							Intent intent = new Intent(handleContext, LicenseRetryActivity.class);
							intent.putExtra("INTENT_TYPE_KEY", "CLIENTNOTBLOCK");
							ActivityIntentUtil.startActivity(handleContext, intent);
							break;
						default:
							break;
						}
					}
				}
				break;
			default:
				super.handleNotifyLicense(handleContext, licenseTag, type);
				break;
			}
		}

	}

	/**
	 * Opens no pages and never reschedules, not even the hourly check after Success. NeedInit
	 * starts an init and returns early, so only the init's own result reloads the cache. Success
	 * reports to the notice listener, and other tags are ignored apart from the cache reload.
	 */
	class SilentReturnStatusHandler extends BaseReturnStatusHandler {
		@Override
		public void handleNotifyLicense(Context handleContext, int licenseTag, HandleLicenseTpye type) {
			log("SilentReturnStatusHandler-->handleNotifyLicense-->License Tag is --->" + licenseTag);
			switch (licenseTag) {
			case LicenseServer.EmunLicenseTag.NeedInit:
				if (LicenseExecSettings.getLicenseExecSettings().isAutoInit()) {
					log("need Execute Auto Init silent ");
					autoInitAndNeedInitSilent(handleContext, licenseTag);
				} else {
					// The null listener sends the result to mNotifyUserLicense, which again picks
					// the silent handler while the type stays SILENT.
					startInitLicense(LicenseExecSettings.getLicenseExecSettings().getDefaultLicenseID(), null);
				}
				return;
			case LicenseServer.EmunLicenseTag.Success:
				if (iLicenseExecNotice != null) {
					if (HandleLicenseTpye.INIT == type) {
						iLicenseExecNotice.onOperaterSuccess("TYPE_INIT");
					} else {
						iLicenseExecNotice.onOperaterSuccess("TYPE_VERIFY");
					}
				}
				break;
			default:
				break;
			}
			cacheLicenseSaveData(mContext);
		}

	}

	/**
	 * Starts an init with the default id and five UNDEFINED parameters. Its listener opens the
	 * retry page from mContext for any tag except Success, with NEW_TASK because mContext may not
	 * be an Activity. It then passes the tag on with the type forced to INIT. handleContext only
	 * gates the start; the pages use mContext.
	 */
	private void autoInitAndNeedInit(Context handleContext, int licenseTag) {
		log("Execute Auto Init");
		if (handleContext != null) {
			String licneseIDStr = LicenseExecSettings.getLicenseExecSettings().getDefaultLicenseID();
			String paramsStr = "UNDEFINED UNDEFINED UNDEFINED UNDEFINED UNDEFINED";

			BaseNotifyUserLicense normalNotifyUserLicense = new BaseNotifyUserLicense(mContext) {
				public void notifyLicense(int licenseTag, HandleLicenseTpye handleLicenseTpye) {
					switch (licenseTag) {
					case EmunLicenseTag.Success:

						break;

					default:
						log("Context" + mContext);
						Intent intent = new Intent(mContext, LicenseRetryActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						break;
					}
					super.notifyLicense(licenseTag, HandleLicenseTpye.INIT);
				};

			};
			startInitLicense(licneseIDStr, paramsStr, normalNotifyUserLicense);
		}
	}

	/**
	 * Same init as autoInitAndNeedInit but with a null listener, so the result reaches the
	 * type-selected handler with no extra page.
	 */
	private void autoInitAndNeedInitSilent(Context handleContext, int licenseTag) {
		log("Execute Auto Init silent");
		if (handleContext != null) {
			String licneseIDStr = LicenseExecSettings.getLicenseExecSettings().getDefaultLicenseID();
			String paramsStr = "UNDEFINED UNDEFINED UNDEFINED UNDEFINED UNDEFINED";
			startInitLicense(licneseIDStr, paramsStr, null);
		}
	}

	public enum HandleLicenseTpye {
		VERIFY, INIT
	}

	/**
	 * Stops scheduled verification and drops the current context. It keeps the singleton, the
	 * registered contexts and the notice listener, so getLicenseServer and getTimer can resume
	 * later.
	 */
	public void destoryServer() {
		curRetryCount = 0;

		log("License Server is Destory");
		if (verifyLicenseTimerTask != null) {
			verifyLicenseTimerTask.cancel();
			verifyLicenseTimerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		mContext = null;
		System.gc();
	}

	/**
	 * Full shutdown: stops the timer, sends EXIT to the notice listener, then finishes each
	 * registered Activity and stops each registered Service. Clearing mLicenseServer makes the
	 * next getLicenseServer reload resources and paths.
	 */
	public void destoryApp() {
		curRetryCount = 0;

		log("License Server is Destory");
		if (verifyLicenseTimerTask != null) {
			verifyLicenseTimerTask.cancel();
			verifyLicenseTimerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (iLicenseExecNotice != null) {
			iLicenseExecNotice.onLicenseStatusChanged("EXIT");
		}

		if (licenseActivitySet != null) {
			for (Context tempCon : licenseActivitySet) {
				if (tempCon instanceof Activity) {
					((Activity) tempCon).finish();
				} else if (tempCon instanceof Service) {
					((Service) tempCon).stopSelf();
				}
			}
			licenseActivitySet.clear();
		}
		mLicenseServer = null;
		mContext = null;
		System.gc();
	}

	/**
	 * Seeds with the current time and caches nextLong as decimal text, which may be negative, such
	 * as "-42". Every init and verify in the process then sends the same token.
	 */
	private String getRandomString() {
		if (randomStr == null || randomStr.length() <= 0) {
			Random random = new Random(System.currentTimeMillis());
			randomStr = random.nextLong() + "";
		}
		return randomStr;
	}
}
