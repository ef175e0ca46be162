/*
 * Performs one HTTP GET or POST per task on its own thread and stores the body, the status code
 * and a done flag on the task. enqueue appends tasks to a static queue. startNext runs the head of
 * the queue as current, and clears current when the queue is empty. run sets done only after
 * response and responseCode are assigned. The static helpers test status codes and decode bodies
 * as UTF-8.
 */
package app.ads;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import app.log.Logger;

public class HttpRequestTask implements Runnable {
	public static final ArrayList<HttpRequestTask> queue = new ArrayList<HttpRequestTask>();
	public final ResponseHandler handler;
	public final int requestType;
	public final String url;
	public final boolean isGet;
	public final String params;
	public byte[] response;
	public int responseCode;
	public boolean done;
	public static HttpRequestTask current;
	
	public HttpRequestTask(ResponseHandler handler, int requestType, String url, boolean isGet, String params) {
		this.handler = handler;
		this.requestType = requestType;
		this.url = url;
		this.isGet = isGet;
		this.params = params;
		response = null;
		this.done = false;
	}
	
	public static HttpRequestTask enqueue(ResponseHandler handler, int requestType, String url, boolean isGet, String params) {
		HttpRequestTask requestTask = new HttpRequestTask(handler, requestType, url, isGet, params);
		queue.add(requestTask);
		return requestTask;
	}

	public void run() {
		DataInputStream dis = null;
		InputStream is = null;
		ByteArrayOutputStream baos;
		int respCode = -1;
		byte[] byteArray = null;
		// Spaces in the URL become %20, so "a b" is sent as "a%20b"; for GET, non-empty params are
		// appended after '?'.
		String url = this.url.replaceAll(" ", "%20"), param = this.params;
		boolean get = this.isGet;
		try {
			baos = new ByteArrayOutputStream();
			if (get && (param != null) && !param.equals(""))
				url = url + "?" + param;
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// This static setting changes the default for HttpURLConnection instances across the
			// whole process.
			HttpURLConnection.setFollowRedirects(false);
			if (!get) {
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setDoInput(true);
				// A POST body is written only for non-empty params, encoded as UTF-8.
				if (param != null && !param.equals("")) {
					String len = Integer.toString(param.getBytes().length);
					c.setRequestProperty("Content-Length", len);
					c.getOutputStream().write(param.getBytes("UTF-8"));
				}
			}
			c.setConnectTimeout(10*1000);
			c.setReadTimeout(10*1000);
			c.connect();
			// The status is read before getInputStream, which throws for error statuses such as
			// 404, so responseCode keeps 404 while response becomes null.
			respCode = c.getResponseCode();
			is = c.getInputStream();
			dis = new DataInputStream(is);
			int length = c.getContentLength();
			int ch;
			byte[] b = new byte[8192];
			while ((ch = is.read(b)) != -1) {
				baos.write(b, 0, ch);
			}
			// A body shorter than the declared Content-Length counts as a failure; an unknown
			// length is -1, so the check never fails in that case.
			if (baos.size() < length) {
				Logger.error("HTTPC", "* Exc: baos.size= " + baos.size() + "; lenght = "+length);
				throw new Exception();
			}
			byteArray = baos.toByteArray();
		} catch (Exception e) {
			byteArray = null;
			Logger.error("HTTPC", "* Exc: " + e.toString());
		} finally {
			try {
				if (dis != null)
					dis.close();
				if (is != null)
					is.close();
			} catch (Exception e) {
				// Nothing Done
			}
		}

		// done is set last; on any failure response is null, and responseCode stays -1 unless a
		// status had already been read.
		this.response = byteArray;
		this.responseCode = respCode;
		this.done = true;
	}
	
	/**
	 * With no current task, only requestType 0 counts as active; otherwise the current task's type
	 * must match.
	 */
	public static boolean isRequestActive(int requestType) {
		return (current == null) ? requestType == 0 : current.requestType == requestType;
	}
	
	/**
	 * Accepts 2xx and 3xx: 302 / 100 gives 3 and true, while 404 gives 4 and false; -1 marks a
	 * missing response.
	 */
	public static boolean isSuccessCode(int code) {
		if (code == -1) return false;
		int i = code / 100;
		return (i == 2) || (i == 3);
	}
	
	/**
	 * A null response or an unsupported charset yields an empty string.
	 */
	public static String decodeUtf8(byte[] response) {
		if (response == null) return "";
		String result = "";
		try {
			result = new String(response, "UTF-8"); }
		catch (UnsupportedEncodingException ignored) {}
		return result;
	}
	
	/**
	 * Resets done on the head task, makes it current and runs it on a new thread; this method does
	 * not take it off the queue.
	 */
	public static void startNext() {
		if (queue.isEmpty()) {
			current = null;
			return;
		}
		HttpRequestTask next = queue.get(0);
		next.done = false;
		current = next;
		new Thread(next).start();
	}
	
	public interface ResponseHandler {
		void onResponse(HttpRequestTask httpTask, int requestType, int responseCode, byte[] response);
	}
}
