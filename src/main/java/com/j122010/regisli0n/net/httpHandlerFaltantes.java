/*
 * Posts one integer as the form field data and returns the reply body, building a new
 * DefaultHttpClient for each call so no connection state carries over between calls.
 */
package com.j122010.regisli0n.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class httpHandlerFaltantes {
	/**
	 * Posts cod to posturl and returns the response body as text. On any exception it returns
	 * "error" (as httpHandler does), never the exception's message and never null.
	 */
	public String post(String posturl, int cod) {
		try {
			HttpPost httppost = new HttpPost(posturl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The form body becomes data=<cod>; for example, cod 42 is sent as data=42.
			params.add(new BasicNameValuePair("data", Integer
					.toString(cod)));
			httppost.setEntity(new UrlEncodedFormEntity(params));
			HttpParams httpParameters = new BasicHttpParams();
			// Both timeouts are in milliseconds: 600000 gives ten minutes to connect and ten
			// minutes of read silence, so one call can block its thread that long.
			int timeoutConnection = 600000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 600000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute(httppost);
			HttpEntity entity = response.getEntity();
			// The body is read before shutdown, because shutdown releases the connection it
			// streams from; the HTTP status is never checked, so an error page's body is returned
			// like any other.
			String responseText = EntityUtils.toString(entity);
			httpClient.getConnectionManager().shutdown();
			return responseText;
		} catch (Exception e) {
			return "error";
		}
	}
}
