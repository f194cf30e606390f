/*
 * Sends one HTTP GET to a server and returns the response body as a string, blocking the caller
 * until the request finishes. xStart runs sendData on a new thread and joins it. sendData builds
 * the request with makeHttpGet and stores the body in answer, which stays "" if any exception
 * occurs.
 */
package custom;

import java.io.IOException;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class C_getSvr extends Thread {

	private String answer = "";
	private String requestIndex = "";
	private String paramValue = "";
	private String serverUrl = "";

	public C_getSvr(int req_num, String param_value, String url_string) {
		this.requestIndex = Integer.toString(req_num);
		this.paramValue = param_value;
		this.serverUrl = "http://" + url_string;
	}

	public String xStart() {
		Thread thread = new Thread() {
			public void run() {
				try {
					sendData();

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		thread.start();

		try {
			// join makes xStart synchronous, so a call from the UI thread still blocks that thread
			// for the whole request.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return answer;
	}

	private void sendData() throws ClientProtocolException, IOException,
			Exception {

		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpGet = makeHttpGet(requestIndex, paramValue, serverUrl);
		httpGet.addHeader("User-Agent", "xPwMob");

		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		try {
			// BasicResponseHandler returns the body for status codes below 300 and throws
			// HttpResponseException otherwise, which leaves answer unchanged.
			answer = httpclient.execute(httpGet, responseHandler);
		} finally {
			// A new client is created for each call, so its connection manager is shut down even
			// when execute throws.
			httpclient.getConnectionManager().shutdown();
		}
	}

	private HttpGet makeHttpGet(String req_num, String param_value,
			String url_string) {

		Vector<NameValuePair> nameValues = new Vector<NameValuePair>();

		nameValues.add(new BasicNameValuePair("s1", req_num));
		nameValues.add(new BasicNameValuePair("s2", param_value));

		HttpGet httpget = new HttpGet(url_string
				+ "?"
				+ (URLEncodedUtils.format(nameValues,
						null)));

		httpget.setHeader(
				"Cookie",
				C_cookie
				.xGetCookieValue(serverUrl));

		return httpget;
	}
}
