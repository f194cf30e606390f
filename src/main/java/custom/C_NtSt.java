package custom;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;

import xConfig.Config;

public class C_NtSt {

	private Boolean connected = false;
	Config config = new Config();

	private Context context;

	public C_NtSt(Context context) {
		this.context = context;
	}

	public Boolean xIsConn() {

		final ConnectivityManager cm = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		/**
		 * 기기에 활성화된 네트워크가 있으면 서버 URL 에 접속을 시도한다.
		 * connectTimeout 과 readTimeout 은 3초이며, 응답 코드가 200 이면 connected = true,
		 * 그 외의 응답이나 예외가 발생하면 connected = false 를 대입한다.
		 * 활성화된 네트워크가 없으면 connected 값은 바뀌지 않는다.
		 * 
		 * 작업 Thread 가 끝날 때까지 기다린 후 connected 값을 반환한다.
		 */

		Thread thread = new Thread() {
			public void run() {

				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

				if (activeNetwork != null
						&& activeNetwork.isConnectedOrConnecting()) {

					try {
						String url_con = "http://" + "www.sampleworks.example";

						URL url1 = new URL(url_con);

						HttpURLConnection httpUrlConn = (HttpURLConnection) url1.openConnection();
						httpUrlConn.setConnectTimeout(3 * 1000); // 3초
						httpUrlConn.setReadTimeout(3 * 1000); // 3초
						httpUrlConn.connect();

						if (httpUrlConn.getResponseCode() == 200) {
							connected = true;
						} else {
							connected = false;
						}
						httpUrlConn.disconnect();

					} catch (Exception e) {
						connected = false;
					}

				}
			}
		};

		thread.start();

		try {
			thread.join();

		} catch (InterruptedException e1) {
			e1.printStackTrace();

		}

		return connected;

	}

	public Boolean xIsNet() {

		final ConnectivityManager cm = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		Thread thread = new Thread() {
			public void run() {

				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				if (activeNetwork != null
						&& activeNetwork.isConnectedOrConnecting()) {
					connected = true;
				} else {
					connected = false;
				}
			}
		};

		thread.start();

		try {
			thread.join();

		} catch (InterruptedException e1) {

			e1.printStackTrace();

		}

		return connected;

	}

}
