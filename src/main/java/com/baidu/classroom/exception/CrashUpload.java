/*
 * Sends data over HttpURLConnection with six-second connect and read timeouts. postCrashAnrFile
 * sends one file as a hand-built multipart/form-data POST under the field crash_anr and judges
 * success by the first response line. post sends an optional UTF-8 body and returns only the
 * status code. Both methods catch their errors and close their streams in finally blocks.
 */
package com.baidu.classroom.exception;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class CrashUpload {
	public static final boolean DBG = true;
	public static final String TAG = "CrashUpload";
	public static final String CRASH_ANR_REPORT = "/uploadCrashAnr.act";

	public static final String HOST_DATA = "http://"
			+ "data-upload.example" + "/android";
	public static final String HOST_CRASH = "http://"
			+ "reports-host.example";

	private static final String SERVER_SECURITY_PORT = "guard-host.example";

	private static final String SERVER_DATA_PORT = "data-upload.example";

	private static final String SERVER_CRASH_PORT = "reports-host.example";

	private final static int CONNECT_TIME_OUT = 6000;
	private final static int READ_TIME_OUT = 6000;

	/**
	 * True only when the upload completes and the first response line is exactly 0; the string
	 * argument is the full target URL.
	 */
	public static boolean postCrashAnrFile(String string, File file) {
		boolean ret = false;
		String end = "\r\n";
		String twoHyphens = "--";
		// The same value goes into the Content-Type header so that the server can find where the
		// parts start and end.
		String boundary = "***upload-boundary***";
		URL url;
		FileInputStream fStream = null;
		DataOutputStream ds = null;
		DataInputStream dis = null;
		try {
			byte[] buffer = new byte[1024];
			int length = -1;
			url = new URL(string);
			HttpURLConnection httpConn = (HttpURLConnection) url
					.openConnection();
			httpConn.setConnectTimeout(CONNECT_TIME_OUT);
			httpConn.setReadTimeout(READ_TIME_OUT);
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestMethod("POST");
			httpConn.setRequestProperty("Connection", "Keep-Alive");
			httpConn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			ds = new DataOutputStream(httpConn.getOutputStream());
			// Writes the opening boundary and the part header with the file name, and the empty
			// line after it ends the part headers.
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"crash_anr\"; filename=\""
					+ file.getName() + "\"" + end);
			ds.writeBytes(end);
			ds.flush();
			fStream = new FileInputStream(file);
			// Copies the file in chunks of at most 1024 bytes, so it is never held whole in
			// memory.
			while ((length = fStream.read(buffer, 0, 1024)) > 0) {
				ds.write(buffer, 0, length);
			}
			ds.writeBytes(end);
			// The closing boundary has two trailing hyphens, which ends the multipart body.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			ds.flush();
			dis = new DataInputStream(httpConn.getInputStream());
			// the server answers "0" on success
			String result = dis.readLine();
			if (null != result && 0 == result.compareTo("0")) {
				ret = true;
			}
		} catch (Exception e) {
			// A bad URL, a timeout or a missing file all give false instead of an exception.
			ret = false;
		} finally {
			if (null != fStream) {
				try {
					fStream.close();
				} catch (Exception e2) {
				}
			}
			if (null != ds) {
				try {
					ds.close();
				} catch (Exception e2) {
				}
			}
			if (null != dis) {
				try {
					dis.close();
				} catch (Exception e2) {
				}
			}
		}
		return ret;
	}

	/**
	 * Uses POST with param as the body, or GET when param is null. Returns 0 if the request fails
	 * before a status arrives; for a 404 the code is stored before getInputStream throws, so 404
	 * is returned.
	 */
	public static int post(String url, String param) {
		int res = 0;
		PrintWriter out = null;
		BufferedReader in = null;
		OutputStream outstream = null;
		try {
			URL realUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) realUrl
					.openConnection();
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			conn.setRequestProperty("contentType", "UTF-8");
			conn.setReadTimeout(READ_TIME_OUT);
			conn.setConnectTimeout(CONNECT_TIME_OUT);
			if (param != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setDoInput(true);
				outstream = conn.getOutputStream();
				outstream.write(param.getBytes("UTF-8"));
				outstream.flush();
			} else {
				conn.setRequestMethod("GET");
			}
			res = conn.getResponseCode();
			in = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (outstream != null) {
					outstream.close();
				}
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		return res;
	}
}
