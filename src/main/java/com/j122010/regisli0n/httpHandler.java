package com.j122010.regisli0n;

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

public class httpHandler {
	/**
	 * Envía cod como el campo data del formulario a posturl y devuelve el cuerpo de la respuesta.
	 * campos añade más campos al formulario, en pares nombre, valor.
	 * Si la llamada falla devuelve "error" (comprobarPermisoWeb pasa entonces a la licencia
	 * guardada), nunca null.
	 */
	public String post(String posturl, int cod, String... campos) {
		try {
			HttpPost httppost = new HttpPost(posturl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("data", Integer.toString(cod)));
			for (int i = 0; i + 1 < campos.length; i += 2) params.add(new BasicNameValuePair(campos[i], campos[i + 1]));
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute(httppost);
			HttpEntity entity = response.getEntity();
			String responseText = EntityUtils.toString(entity);
			httpClient.getConnectionManager().shutdown();
			return responseText;
		} catch (Exception e) {
			return "error";
		}
	}
}
