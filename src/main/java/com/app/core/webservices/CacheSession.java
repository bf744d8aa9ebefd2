/*
 * Makes the parameterless open calls default to USE_CACHE_IF_FRESH instead of the DISABLE_CACHE
 * that WebSession uses, so a plain open can answer from the shared HTTP cache.
 */
package com.app.core.webservices;

import java.util.concurrent.ScheduledExecutorService;

import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("serial")
public abstract class CacheSession extends WebSession {

	
	// ====================================================================================================
	// PUBLIC CONSTRUCTORS
	// ====================================================================================================
	
	/** Constructor */
	public CacheSession(
			final ScheduledExecutorService sessionExecutor,
			final DefaultHttpClient httpClient) {
		super(sessionExecutor, httpClient);
	}
	
	
	// ====================================================================================================
	// PUBLIC METHODS
	// ====================================================================================================
	
	@Override
	public void open() {
		// Each cached response is revalidated with If-None-Match and If-Modified-Since; a 304
		// reply or an IOException hands back the cached copy instead.
		open(WebSession.CacheStrategy.USE_CACHE_IF_FRESH);
	}
	
	@Override
	public void open(final long delay) {
		open(WebSession.CacheStrategy.USE_CACHE_IF_FRESH, delay);
	}

}
