/*
 * Static HTTP helpers; the one shown releases a response the caller is done with.
 */
package com.app.core.network;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
	/**
	 * Reads what is left of the response's entity so its connection can be reused. A null
	 * response and any error are ignored.
	 */
	public static void consumeResponse(HttpResponse httpResponse) {
		if (httpResponse == null) {
			return;
		}
		try {
			EntityUtils.consume(httpResponse.getEntity());
		} catch (Exception e) {
		}
	}
}
