/*
 * Posts one form-encoded request with a session cookie on a single-use background thread and
 * reports the reply through onSuccess or onFailure, which subclasses supply. With no network it
 * calls onFailure(ERROR_VERIFY_FAILED) at once and posts nothing. In synchronous mode connect
 * waits for the thread and then calls one of the two callbacks on the calling thread.
 */
package com.quatera.common.billing;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public abstract class BillingHttpPostBase {

	/**
	 * Sent as the "session" cookie on each request.
	 */
	String mSession;

	public BillingHttpPostBase(String session) {
		this.mSession = session;
	}

	public void connect(Context context,final String url, boolean isSync,
			final String entity) {
		if (!BillingConfig.isConnected(context)) {
			onFailure(BillingConfig.ERROR_VERIFY_FAILED);
			return;
		}

		// A new executor per call; the shutdown at the end of connect lets its one thread exit
		// once the task finishes.
		ExecutorService es = Executors.newSingleThreadExecutor();

		Future<String> future = es.submit(new Callable<String>() {
			@Override
			public String call() throws Exception {
				HttpPost httpPost = new HttpPost(url);
				httpPost.addHeader("Cookie", "session=" + mSession);// セッション情報を付加

				DefaultHttpClient httpClient = null;
				String str = null;
				try {
					List<NameValuePair> requestParamList = new ArrayList<NameValuePair>();
					// The whole entity string travels as the single UTF-8 form field "request".
					requestParamList.add(new BasicNameValuePair("request", entity));
					UrlEncodedFormEntity urlEncodedEntity = new UrlEncodedFormEntity(
							requestParamList, HTTP.UTF_8);
					urlEncodedEntity
							.setContentType("application/x-www-form-urlencoded");
					httpPost.setEntity(urlEncodedEntity);
					httpClient = new DefaultHttpClient();

					str = httpClient.execute(
							httpPost,
							new ResponseHandler<String>() {

								@Override
								public String handleResponse(HttpResponse hr)
										throws ClientProtocolException,
										IOException {
									int status = hr.getStatusLine()
											.getStatusCode();
									String str = EntityUtils.toString(hr.getEntity(),
											HTTP.UTF_8);
									// レスポンスログ
									BillingConfig.debugLog(str);
									// A 403 body counts as a reply and reaches onSuccess just like
									// a 200 body; any other status yields null.
									if (status == HttpStatus.SC_OK || status == HttpStatus.SC_FORBIDDEN) {
										return str;
									}
									return null;
								}
							});

				} catch (IOException e) {
					// 通信エラー時は null を返して失敗扱いにする
				}
				// Null after an IOException, which the synchronous path reports as
				// ERROR_VERIFY_FAILED.
				return str;

			}
		});

		// 同期呼び出し
		if (isSync) {
			// With isSync false no callback runs and the reply is dropped; an interrupted or
			// failed wait here only prints a stack trace.
			try {
				String data = future.get();
				if (data != null) {
					onSuccess(data);
				} else {
					onFailure(BillingConfig.ERROR_VERIFY_FAILED);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}

		}
		es.shutdown();

	}

	public abstract void onSuccess(String data);

	public abstract void onFailure(int statusCode);

}
