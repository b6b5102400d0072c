/*
 * Runs HTTP GETs and multipart file uploads on background threads and reports the results to a
 * caller's Handler. Each request builds a Message whose what is the URL's hashCode and whose arg1
 * starts as HTTP_RETURN_FAILED. request fills in obj and arg1. GET results are posted only on
 * success, but uploadFile posts in every case. One instance from getInstance holds both executors,
 * so requests queued on the single-thread executor run one after another, in the order they were
 * submitted.
 */
package com.calmeto.smartclient.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calmeto.smartclient.ui.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetWorkUtil {

	private static NetWorkUtil mNetWorkUtil = null;

	/**
	 * Sizes are fixed by core count: with 4 cores the pool keeps 5 threads and grows to 9.
	 */
	private static final int CPU_COUNT = Runtime.getRuntime()
			.availableProcessors();
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
	private static final int KEEP_ALIVE = 1;

	/**
	 * The queue holds 64 tasks. Once it is full and all threads are busy, DiscardOldestPolicy
	 * silently drops the oldest queued request, and no message is ever sent for it.
	 */
	private ExecutorService threadPoolExecutor = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(64),
			new ThreadPoolExecutor.DiscardOldestPolicy());

	private ExecutorService singleThreadExecutor = Executors
			.newSingleThreadExecutor();

	/**
	 * Overwritten by every start and upload call, so it only holds the most recent caller's
	 * Context.
	 */
	private Context context;

	public static NetWorkUtil getInstance() {
		if (mNetWorkUtil == null) {
			mNetWorkUtil = new NetWorkUtil();
		}
		return mNetWorkUtil;
	}

	CustomProgressDialog dialog;

	/**
	 * Requests go to the single-thread executor, so they finish in submission order. The handler
	 * can match a reply to its URL through msg.what, and it hears nothing when a request fails.
	 */
	public synchronized void startOneHttpRequestWithParams(Context context,
			final Handler handler, final String urlpath, boolean isshow_progress,
			String tipinfo) {
		this.context = context;

		singleThreadExecutor.execute(new Runnable() {

			@Override
			public void run() {

				Message msg = handler.obtainMessage();
				msg.arg1 = MtnosHttpConst.HTTP_RETURN_FAILED;
				msg.what = urlpath.hashCode();

				request(context, urlpath, msg);

				if (msg.arg1 == MtnosHttpConst.HTTP_RETURN_SUCCESS) {
					handler.sendMessage(msg);
				}
			}
		});

	}

	/**
	 * Same as startOneHttpRequestWithParams, but requests run in parallel on the pool, so replies
	 * can arrive in any order.
	 */
	public synchronized void startMultiHttpRequestWithParams(Context context,
			final Handler handler, final String urlpath, boolean isshow_progress,
			String tipinfo) {
		this.context = context;

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				Message msg = handler.obtainMessage();
				msg.arg1 = MtnosHttpConst.HTTP_RETURN_FAILED;
				msg.what = urlpath.hashCode();

				request(context, urlpath, msg);

				if (msg.arg1 == MtnosHttpConst.HTTP_RETURN_SUCCESS) {
					handler.sendMessage(msg);
				}

			}
		});

	}

	/**
	 * Performs a blocking GET and writes into msg. arg1 becomes HTTP_RETURN_SUCCESS only after a
	 * 200 response has been read, and any other status leaves msg unchanged.
	 */
	public void request(Context context, String urlpath, Message msg) {
		InputStream in = null;
		try {
		
			Log.e("TAG", urlpath);
			URL Url = new URL(urlpath);
		
			HttpURLConnection url_con = (HttpURLConnection) Url.openConnection();
			url_con.setConnectTimeout(MtnosHttpConst.HTTP_CONNECTION_TIMEOUT);
			url_con.setReadTimeout(MtnosHttpConst.HTTP_SO_TIMEOUT);
			url_con.setDoInput(true);
			
			if (url_con.getResponseCode() == 200) {
				in = url_con.getInputStream();
				BufferedReader rd = new BufferedReader(new InputStreamReader(in, MtnosHttpConst.HTTP_ENCODER));
			
				// Only the first line of the body is kept, so the server's reply is expected on a
				// single line, as with compact JSON.
				msg.obj = rd.readLine();
				Log.e("yuqi", "-----------" + msg.obj.toString());
				msg.arg1 = MtnosHttpConst.HTTP_RETURN_SUCCESS;
				
				rd.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// carousel requests wait until the network is back and then retry
			if (urlpath.contains("plantCarousel")) {
				boolean b = true;
				while (b) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					if (Utils.isNetworkAvailable(context)) {
						b = false;
						request(context, urlpath, msg);
					}
				}
			}
		} finally {
			try {
				if (in != null) {
					in.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends one file as a multipart/form-data POST in a single part named "file", using the fixed
	 * boundary "*****", and reports the result through the handler.
	 */
	public void uploadFile(Context context, final String uploadUrl, final Handler handler,
			final String filename, boolean isshow_progress, String tipinfo) {
		this.context = context;
		Log.e("TAG", "url----------" + uploadUrl);
		Log.e("TAG", filename);

		singleThreadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.arg1 = MtnosHttpConst.HTTP_RETURN_FAILED;
				msg.what = uploadUrl.hashCode();

				try {
					String end = "\r\n";
					String twoHyphens = "--";
					String boundary = "*****";
					int bufferSize = 1 * 1024;

					URL url = new URL(uploadUrl);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					con.setDoInput(true);
					con.setDoOutput(true);
					con.setUseCaches(false); // Don't use a cached copy.
					con.setRequestMethod("POST");
					con.setRequestProperty("Connection", "Keep-Alive");
					con.setRequestProperty("Charset", "UTF-8");
					con.setRequestProperty("Content-Type",
							"multipart/form-data;" + "boundary=" + boundary);
					DataOutputStream ds = new DataOutputStream(con.getOutputStream());

					ds.writeBytes(twoHyphens + boundary + end);
					// The filename is whatever follows the last '/', so "/sdcard/img/a.jpg" is
					// sent as "a.jpg".
					ds.writeBytes("Content-Disposition: form-data; "
							+ "name=\"file\";filename=\""
							+ filename.substring(filename.lastIndexOf("/") + 1,
							filename.length()) + "\"" + end);
					ds.writeBytes(end);
					// 取得文件的FileInputStream
					FileInputStream fStream = new FileInputStream(
							new File(filename));
					int length = -1;
					// 从文件读取数据至缓冲区
					byte[] buffer = new byte[bufferSize];
					// 将资源数据写入DataOutputStream中
					while ((length = fStream.read(buffer)) != -1) {
						ds.write(buffer, 0, length);
					}
					// 添加结束标志
					// 数据结束标志
					ds.writeBytes(end);
					// This closing delimiter has two extra hyphens, which tell the server the
					// multipart body ends here.
					ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
					fStream.close();

					ds.flush();
					InputStream in = con.getInputStream();
					if (con.getResponseCode() == 200) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						byte[] chunk = new byte[bufferSize];
						int n;
						while ((n = in.read(chunk)) != -1) {
							bos.write(chunk, 0, n);
						}
						// The whole response body is read and decoded with the platform default
						// charset, unlike request, which keeps only one line.
						msg.obj = new String(bos.toByteArray());
						Log.e("yuqi", "-----------" + msg.obj.toString());

						msg.arg1 = MtnosHttpConst.HTTP_RETURN_SUCCESS;

					}

					// The message is posted even when the status is not 200, with arg1 still
					// HTTP_RETURN_FAILED, so the handler always gets an upload result.
					handler.sendMessage(msg);
					ds.close();
				} catch (Exception e) {
					msg.arg1 = MtnosHttpConst.HTTP_RETURN_FAILED;
					e.printStackTrace();
					handler.sendMessage(msg);
				}
			}
		});
	}
}
