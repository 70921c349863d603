package com.prisavo.wae.jsobject.Net;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.prisavo.view.ProgressView;
import com.prisavo.wae.WaeAbstractJsObject;
import com.prisavo.wae.WaeWebView;
import com.prisavo.wae.jsobject.WAE.MessageManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于提供JavaScript层面的Http客户端
 */
public final class HttpClient extends WaeAbstractJsObject {

	private static final boolean DEBUG = true;
	private static final String TAG = "wae";

	/**
	 * Static, so cached bodies are shared by every HttpClient instance. Keys are the URL strings
	 * exactly as passed, and a soft value may be cleared by the garbage collector under memory
	 * pressure.
	 */
	private static final ConcurrentHashMap<String, SoftReference<String>> cacheData = new ConcurrentHashMap<String, SoftReference<String>>(
			20, 1.0f);

	/**
	 * Both timeouts are in seconds and are multiplied by 1000 before reaching HttpURLConnection,
	 * so 20 becomes 20000 ms; 0 means no timeout there.
	 */
	private int mConnectionTimeOut = 20;
	private int mReadTimeOut = 30;

	private String mEncoding = "UTF-8";
	/**
	 * Only getWithSync consults this flag; the async paths always go to the source.
	 */
	private boolean returnCacheData = false;

	private void log(String content) {
		if (DEBUG) {
			Log.d(TAG, content);
		}
	}

	@Override
	protected void init() {
	}

	/**
	 * Set the connection timeout seconds,Default is 20 seconds
	 * 
	 * @param connectionTimeOut
	 */
	public void setConnectionTimeOut(int connectionTimeOut) {
		this.mConnectionTimeOut = connectionTimeOut;
	}

	/**
	 * Set the read timeout seconds,Default is 30 seconds
	 * 
	 * @param readTimeOut
	 */
	public void setReadTimeOut(int readTimeOut) {
		this.mReadTimeOut = readTimeOut;
	}

	/**
	 * Set the encoding. Default is UTF-8
	 * 
	 * @param encoding
	 */
	public void setEncoding(String encoding) {
		this.mEncoding = encoding;
	}

	/**
	 * Set the available cache data.Default is false
	 * 
	 * @param returnCacheData
	 *            false not return cache, true return cache data
	 */
	public void setReturnCacheData(boolean returnCacheData) {
		this.returnCacheData = returnCacheData;
	}

	/**
	 * Execute http get request,only return ResponseCode data
	 * 
	 * @param url
	 *            http url address
	 * @return Result ResponseCode
	 */
	public int start(String url) {
		// The connection and status read happen on the calling thread. Only a 200 moves the body
		// read to the thread pool, which then sends a complete event with the body; -1 means a
		// malformed URL or a failed request.
		try {
			URL urlObj = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlObj
					.openConnection();
			conn.setRequestMethod("GET");
			final int finalResponseCode = conn.getResponseCode();

			if (finalResponseCode == HttpURLConnection.HTTP_OK) {
				view.activity.application.threadPool.execute(new Runnable() {
					public void run() {
						InputStream inputStream = null;
						try {
							inputStream = conn.getInputStream();

							String result = IOUtils.toString(inputStream);
							sendMessage(view, objectId, null, url,
									finalResponseCode, result);
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (inputStream != null) {
								try {
									inputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
			}

			return finalResponseCode;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * Sync get,return result and use the default connectionTimeOut
	 * 
	 * @param url
	 *            http url address
	 * @return
	 */
	public String getWithSync(String url) {
		return getWithSync(url, mConnectionTimeOut);
	}

	/**
	 * Sync get,return result
	 * 
	 * @param url
	 *            http url address
	 * @param connectionTimeOut
	 *            connectionTimeOut seconds
	 * @return
	 */
	public String getWithSync(final String url, final int connectionTimeOut,
			final int readTimeOut, final String encoding) {

		// On a cache hit, the cached body is returned at once while the same URL is refetched on
		// the pool to refresh the cache; value.get() is null if the collector cleared it.
		if (returnCacheData) {
			SoftReference<String> value = cacheData.get(url);
			if (value != null) {
				log("getWithSync with cache data");

				view.activity.application.threadPool.execute(new Runnable() {
					public void run() {
						// isAsync is false, so an http refresh sends no event; asset and file URLs
						// still send theirs.
						getWithSyncInner(url, connectionTimeOut, readTimeOut,
								encoding, false);
					}
				});

				return value.get();
			}
		}

		String result = null;

		// show and hide only post to the UI thread; the fetch itself runs on the calling thread
		// between them.
		show();

		result = getWithSyncInner(url, connectionTimeOut, readTimeOut,
				encoding, false);

		hide();

		return result;
	}

	/**
	 * Sync get,return result
	 * 
	 * @param url
	 *            http url address
	 * @param connectionTimeOut
	 *            connectionTimeOut seconds
	 * @return
	 */
	@Deprecated
	public String getWithSync(final String url, final int connectionTimeOut) {
		// The deprecated overloads chain downward: (url, timeout) adds mEncoding, then (url,
		// timeout, encoding) adds mReadTimeOut.
		return getWithSync(url, connectionTimeOut, mEncoding);
	}

	/**
	 * Sync get,return result
	 * 
	 * @param url
	 *            http url address
	 * @param connectionTimeOut
	 *            connectionTimeOut seconds
	 * @param encoding
	 *            the return result encoding
	 * @return
	 */
	@Deprecated
	public String getWithSync(final String url, final int connectionTimeOut,
			final String encoding) {
		return getWithSync(url, connectionTimeOut, mReadTimeOut, encoding);
	}

	/**
	 * Async get
	 * 
	 * @param url
	 *            address
	 */
	public void getWithAsync(String url) {
		getWithAsync(url, mConnectionTimeOut);
	}

	/**
	 * Async get
	 * 
	 * @param url
	 * @param connectionTimeOut
	 *            connectionTimeOut seconds
	 */
	public void getWithAsync(final String url, final int connectionTimeOut,
			final int readTimeOut, final String enconding) {
		log("getWithAsync");
		// Nothing is returned; the body reaches the page only through the complete event that
		// getWithSyncInner sends with isAsync true.
		view.activity.application.threadPool.execute(new Runnable() {
			public void run() {
				getWithSyncInner(url, connectionTimeOut, readTimeOut, enconding,
						true);
			}
		});
	}

	/**
	 * Async get
	 * 
	 * @param url
	 * @param connectionTimeOut
	 *            connectionTimeOut seconds
	 */
	@Deprecated
	public void getWithAsync(final String url, final int connectionTimeOut) {
		getWithAsync(url, connectionTimeOut, mEncoding);
	}

	/**
	 * Async get
	 * 
	 * @param url
	 * @param connectionTimeOut
	 *            connectionTimeOut seconds
	 */
	@Deprecated
	public void getWithAsync(final String url, final int connectedntTimeOut,
			final String enconding) {
		log("getWithAsync");
		getWithAsync(url, connectedntTimeOut, mReadTimeOut, enconding);
	}

	/**
	 * Fetches a URL's body as a string and caches it on success. It returns "" when reading fails,
	 * or "Response Code is N" for a non-200 http reply, e.g. "Response Code is 404"; isAsync
	 * decides only whether the http branch sends an event.
	 */
	private String getWithSyncInner(String url, int connectionTimeOut,
			int readTimeOut, String encoding, boolean isAsync) {
		InputStream inputStream = null;
		String result = "";
		// Stays 0 when no response is read, as on a malformed URL or connect failure, so an async
		// event then carries code 0.
		int responseCode = 0;

		if (url.startsWith("file:///android_asset/")) {
			String tempUrl = url.substring("file:///android_asset/"
					.length());
			try {
				inputStream = view.activity.getAssets().open(tempUrl);
				result = IOUtils.toString(inputStream, encoding);
				cacheData.put(url, new SoftReference<String>(result));
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(inputStream);
				// local resources are always reported, with code 400
				sendMessage(view, objectId, null, url, 400, result);
			}
		} else if (url.startsWith("file://")) {
			try {
				result = FileUtils.readFileToString(new File(URI
						.create(url)), encoding);
				cacheData.put(url, new SoftReference<String>(result));
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				sendMessage(view, objectId, null, url, 400, result);
			}
		} else {
			try {
				URL urlObj = new URL(url);
				log("URL-->" + url);

				HttpURLConnection conn = (HttpURLConnection) urlObj
						.openConnection();
				conn.setConnectTimeout(connectionTimeOut * 1000);
				conn.setReadTimeout(readTimeOut * 1000);
				conn.setRequestMethod("GET");

				responseCode = conn.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					inputStream = conn.getInputStream();

					// A null or blank encoding falls back to IOUtils' overload without a charset.
					if (encoding != null && encoding.trim().length() > 0) {
						result = IOUtils.toString(inputStream, encoding);
					} else {
						result = IOUtils.toString(inputStream);
					}
					cacheData.put(url, new SoftReference<String>(result));
				} else {
					result = "Response Code is " + responseCode;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Sent in finally, so an async caller gets an event even when an exception left
				// result empty.
				if (isAsync) {
					sendMessage(view, objectId, null, url, responseCode, result);
				}

				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return result;
	}

	/**
	 * Fills in defaults: a null eventType becomes complete and null content becomes "". With no
	 * extra arguments Java passes an empty array, not null, so the shown callers take the second
	 * call.
	 */
	private static void sendMessage(WaeWebView view, int objectId,
			String eventType, String fromUrl, int responseCode, String content,
			Object... args) {
		if (eventType == null) {
			eventType = "complete";
		}
		if (content == null) {
			content = "";
		}

		if (args == null) {
			MessageManager.sendMessage(view, objectId, eventType, fromUrl,
					responseCode, content);
		} else {
			MessageManager.sendMessage(view, objectId, eventType, fromUrl,
					responseCode, content, args);
		}
	}

	/**
	 * Execute http get request,return result<br/>
	 * 
	 * @param url
	 *            http url address
	 * @return String Result String
	 */
	public String get(String url) {
		// Uses the Apache client rather than HttpURLConnection and returns the body whatever the
		// status, or null if the request failed; the timeout and encoding settings don't apply.
		HttpEntity entity = getHttpEntity(url);

		try {
			if (entity != null) {
				String contentString = null;
				try {
					contentString = IOUtils.toString(entity.getContent());
				} catch (IOException e) {
					e.printStackTrace();
				}

				return contentString;
			}
		} finally {
			if (entity != null) {
				try {
					entity.consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	private HttpEntity getHttpEntity(String url) {
		HttpEntity entity = null;
		try {
			// Builds a new DefaultHttpClient for each call; any exception, including an invalid
			// URL, yields a null entity.
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpget);
			entity = response.getEntity();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entity;
	}

	@Deprecated
	public void getCurrentPageUrl() {
		// WebView.getUrl must be called on the UI thread, so both the read and the event are
		// posted there.
		view.activity.runOnUiThread(new Runnable() {
			public void run() {
				MessageManager.sendMessage(view, objectId,
						"GetCurrentPageUrl", view.getUrl());
			}
		});
	}

	public void getDataAsyncByCallBack(final String url,
			final String functionName) {
		log("getWithAsync");
		view.activity.application.threadPool.execute(new Runnable() {
			public void run() {
				// Uses the instance defaults with isAsync false, so http data arrives only through
				// the script call, while asset and file URLs also send an event.
				String data = getWithSyncInner(url, mConnectionTimeOut,
						mReadTimeOut, mEncoding, false);
				System.out.println(new StringBuilder().append(functionName)
						.append("({ arguments : ")
						.append(MessageManager.toJson(new String[] { data }))
						.append(" })").toString());
				// Calls the named page function with an object whose arguments field is the body,
				// wrapped by MessageManager.toJson as a one-element array.
				view.execScriptLineAsync(new StringBuilder().append(functionName)
						.append("({ arguments : ")
						.append(MessageManager.toJson(new String[] { data }))
						.append(" })").toString());
			}
		});
	}

	/**
	 * 获取指定的RUL的响应头
	 * 
	 * @param urlStr
	 * @return
	 */
	public String getResponseHeaders(String urlStr) {
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			// Reading the header map makes the request; no timeouts are set here.
			Map<String, List<String>> headFields = conn.getHeaderFields();

			JSONObject jsonObject = new JSONObject();
			for (Map.Entry<String, List<String>> headFieldEntry : headFields
					.entrySet()) {
				try {
					// Only each header's first value is kept, so a repeated header such as
					// Set-Cookie loses its later values.
					jsonObject.put(headFieldEntry.getKey(), headFieldEntry
							.getValue().get(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			System.out.println(jsonObject.toString());
			return jsonObject.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Created lazily and reused; it is touched only inside runOnUiThread blocks.
	 */
	private View progressView = null;

	private View getProgressViewInner() {
		View result = null;
		if (progressView != null) {
			result = progressView;
		} else {
			progressView = ProgressView.getProgressView(view.activity);

			// Consuming every touch stops taps from reaching the page beneath while a synchronous
			// request runs.
			progressView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			result = progressView;
		}

		return result;
	}

	private void show() {
		view.activity.runOnUiThread(new Runnable() {
			public void run() {
				view.activity.show(getProgressViewInner(), true);
			}
		});
	}

	private void hide() {
		view.activity.runOnUiThread(new Runnable() {
			public void run() {
				view.activity.hide(getProgressViewInner());
			}
		});
	}

	@Override
	protected void finalize() throws Throwable {
		Log.d("devlog", "release HttpClient");
		super.finalize();
	}
}
