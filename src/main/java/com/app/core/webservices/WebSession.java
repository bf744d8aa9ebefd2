/*
 * Runs background attempts of subclass HTTP work, with retries, caching and cancellation, and
 * reports each stage on the Android main thread. open schedules a SessionTask on an executor. The
 * task first posts to the main looper to open the session (state reset, network listener added,
 * onSessionOpen) or to count a retry. It then runs onSessionTry on the worker thread, and posts
 * again to choose success, failure, cancellation or a delayed retry. Each main-thread hop is
 * paired with the mSessionMsgHandled semaphore, so the worker blocks until the callback has
 * finished. execute serves requests according to the CacheStrategy and checks for closing or
 * cancelling after each request.
 */
package com.app.core.webservices;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.app.core.app.ManagedApp;
import com.app.core.cache.Cache;
import com.app.core.cache.FileCache;
import com.app.core.cache.HttpCache;
import com.app.core.network.HttpClientManager;
import com.app.core.network.HttpHelper;
import com.app.core.network.NetworkListener;
import com.app.core.network.NetworkMonitor;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

@SuppressWarnings("serial")
public abstract class WebSession implements NetworkListener {

	
	// ====================================================================================================
	// PUBLIC CLASSES
	// ====================================================================================================
	
	public enum CacheStrategy {
		/**
		 * Neither reads nor stores cache entries; the plain open calls use it.
		 */
		DISABLE_CACHE,
		/**
		 * Always goes to the network but still stores the new response under the request's key;
		 * refresh uses it.
		 */
		DO_NOT_USE_CACHE,
		/**
		 * On a cache hit, sends a conditional request with the cached ETag and Last-Modified
		 * values; a 304 or an IOException returns the cached response.
		 */
		USE_CACHE_IF_FRESH,
		/**
		 * Any cached response is returned without contacting the network; a miss goes to the
		 * network and the result is stored.
		 */
		USE_CACHE_IF_EXISTS,
		/**
		 * Never contacts the network; a miss leaves no response, so execute throws
		 * WebSessionException.
		 */
		USE_CACHE_ONLY,
	}
	
	public enum SessionState {
		/**
		 * Set when a session opens and kept across retries until the closing callback picks one of
		 * the other three.
		 */
		UNFINISHED,
		SUCCEEDED,
		CANCELLED,
		FAILED,
	}
	
	
	// ====================================================================================================
	// PRIVATE CLASSES
	// ====================================================================================================
	
	private class SessionTask implements Runnable {		
		
		
		// ====================================================================================================
		// PUBLIC VARIABLES
		// ====================================================================================================
		
		public boolean mIsCancelled = false;
		
		/**
		 * Zero until run starts; close reads it to tell a task still waiting from one already
		 * running.
		 */
		public long mTaskThreadId = 0;
		
		public final CacheStrategy mTaskCacheStrategy;
		
		
		// ====================================================================================================
		// PUBLIC CONSTRUCTORS
		// ====================================================================================================
		
		public SessionTask(final CacheStrategy cacheStrategy) {
			mTaskCacheStrategy = cacheStrategy;
		}


		// ====================================================================================================
		// OVERRIDDEN METHODS
		// ====================================================================================================
		
		@Override
		public void run() {			
			
			// Recorded first so that execute, publishProgress and shouldBreak can assert they run
			// on this worker.
			mTaskThreadId = Thread.currentThread().getId();
			
			// Open the session and count retries on the main thread before trying
			{				
				// On a first attempt the session is still closed, so its state is reset and the
				// listener added; on a retry mIsClosed is already false, and only the retry count
				// changes.
				final Handler onTryHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
					@Override
					public boolean handleMessage(final Message msg) {
												
						if(mIsClosed) {							
							mIsClosed = false;
							mRetryCount = 0;
							mSessionException = null;
							mSessionState = SessionState.UNFINISHED;							
							mCacheStrategy = mTaskCacheStrategy;							
							NetworkMonitor.get().addNetworkListener(WebSession.this);							
							onSessionOpen();							
						}
						
						// A leftover exception means the previous attempt failed: the first retry
						// raises the count to 1, the second to 2.
						if(mSessionException != null) {
							++mRetryCount;
							mSessionException = null;
						}						
						mSessionMsgHandled.release();
						
						return true;
					}
				});
				
				final Message onTryMsg = onTryHandler.obtainMessage(0);
				onTryHandler.sendMessage(onTryMsg);			
				// The worker waits here until the callback above has run, so onSessionTry never
				// starts before onSessionOpen has finished; interrupts do not end the wait.
				mSessionMsgHandled.acquireUninterruptibly();
				
			}
			
			try {					
				// An exception is kept for the closing callback rather than thrown; the finally
				// aborts the last request and consumes its response whether or not the attempt
				// failed.
				onSessionTry();
			} catch (final Exception e) {
				e.printStackTrace();
				mSessionException = e;
			} finally {					
				closeLastExecution();
			}
			
			// Invoke onClosed
			{				
				final Handler onClosedHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
					@Override
					public boolean handleMessage(final Message msg) {
						
						// A cancelled task reports CANCELLED even if onSessionTry threw.
						if(mIsCancelled == false) {
							
							if(mSessionException != null) {							
								
								final boolean retry = onSessionException(mSessionException, mRetryCount);
								
								// A retry returns before the closing steps, so mIsClosed stays
								// false, onSessionClosed does not fire, and the new task becomes
								// mScheduledSessionTask.
								if(retry) {								
									// The delay grows linearly with the count: after the first
									// retry count of 1 the next attempt waits 2000 ms, and with a
									// count of 3 it waits 6000 ms.
									scheduleSessionTask(mTaskCacheStrategy, mRetryCount * 2 * 1000);
									mSessionMsgHandled.release();
									return true;									
								} else {									
									mSessionState = SessionState.FAILED;									
								}							
								
							} else {							
								mSessionState = SessionState.SUCCEEDED;								
							}
							
						} else {							
							mSessionState = SessionState.CANCELLED;							
						}
						
						if(mSessionState == SessionState.SUCCEEDED) {
							onSessionSucceeded();
						} else if(mSessionState == SessionState.CANCELLED) {
							onSessionCancelled();
						} else if(mSessionState == SessionState.FAILED) {
							onSessionFailed();
						} else {
							assert(false);
						}
						
						// The field is cleared only if it still points at this task, so a newer
						// task scheduled by an open after close stays in place.
						if(mScheduledSessionTask == SessionTask.this) {
							mScheduledSessionTask = null;
						}
						
						// Marking the session closed here lets the next open callback reset the
						// state and add the listener again.
						mIsClosed = true;
						NetworkMonitor.get().removeNetworkListener(WebSession.this);						
						onSessionClosed();						
						mSessionMsgHandled.release();
						
						return true;
					}
				});
				
				final Message onClosedMsg = onClosedHandler.obtainMessage(0);
				onClosedHandler.sendMessage(onClosedMsg);
				mSessionMsgHandled.acquireUninterruptibly();
				
			}
		}
	}
	
	
	// ====================================================================================================
	// PRIVATE VARIABLES
	// ====================================================================================================
	
	private static final DefaultHttpClient mDefaultHttpClient = HttpClientManager.get().getDefaultHttpClient();        
	
	/**
	 * One shared worker thread runs the tasks of every session built with the no-argument
	 * constructor, so their attempts run one after another.
	 */
	private static final ScheduledExecutorService mDefaultSessionExecutor = Executors.newSingleThreadScheduledExecutor();        
	
	/**
	 * Shared by all sessions in the process; its on-disk part lives in the Http folder under the
	 * app's cache directory.
	 */
	private static final HttpCache mHttpCache = new HttpCache("http", 2, new FileCache("http", 400, new File(ManagedApp.get().getCacheDirectory(), "Http")));
	
	private final ScheduledExecutorService mScheduledSessionExecutor;
	
	private final DefaultHttpClient mHttpClient;
	
	/**
	 * Starts true; the open callback sets it false, and the closing callback or close sets it true
	 * again, all on the main thread; the worker reads it in execute.
	 */
	private boolean mIsClosed = true;
	
	private SessionState mSessionState = SessionState.UNFINISHED;
	
	private int mRetryCount = 0;
	
	/**
	 * With the default onSessionException, 0 means a single attempt and no retries.
	 */
	private int mMaxRetryCount = 0;
	
	/**
	 * Written by the worker when onSessionTry throws; read and cleared on the main thread.
	 */
	private Exception mSessionException = null;
	
	private SessionTask mScheduledSessionTask = null;
	
	private ScheduledFuture<?> mScheduledSessionFuture = null;
	
	/**
	 * Kept so close can abort the request in flight from the main thread, and closeLastExecution
	 * can consume its response.
	 */
	private HttpUriRequest mLastHttpRequest = null;
	
	private HttpResponse mLastHttpResponse = null;
	
	/**
	 * Starts with no permits; each main-thread callback releases exactly one, which the waiting
	 * worker thread takes.
	 */
	private final Semaphore mSessionMsgHandled = new Semaphore(0);
	
	/**
	 * Copied from the task when the session opens, and read by execute on the worker.
	 */
	private CacheStrategy mCacheStrategy = CacheStrategy.DISABLE_CACHE;
	
	private String mDefaultUserAgent = null;
	
	
	// ====================================================================================================
	// PUBLIC CONSTRUCTORS
	// ====================================================================================================
		
	protected WebSession(final ScheduledExecutorService scheduledExecutor, final DefaultHttpClient httpClient) {
		assert(httpClient != null);
		mScheduledSessionExecutor = scheduledExecutor;
		mHttpClient = httpClient;
	}
	
	/**
	 * Uses the process-wide executor and HTTP client shared by all such sessions.
	 */
	public WebSession() {
		mScheduledSessionExecutor = mDefaultSessionExecutor;
		mHttpClient = mDefaultHttpClient;
	}
	
	
	// ====================================================================================================
	// PUBLIC METHODS
	// ====================================================================================================

	public boolean getIsClosed() {
		checkAccess();
		return mIsClosed;
	}
	
	public void setMaxRetryCount(final int maxRetryCount) {
		checkAccess();
		mMaxRetryCount = maxRetryCount;
	}
	
	public SessionState getSessionState() {
		checkAccess();
		return mSessionState;
	}	
	
	public String getDefaultUserAgent() {
		return mDefaultUserAgent;
	}
	
	public void setDefaultUserAgent(final String userAgent) {
		mDefaultUserAgent = userAgent;
	}
	
	protected CacheStrategy getCacheStrategy() {
		return mCacheStrategy;
	}
	
	/**
	 * close marks the current task cancelled, which is what allows the following open to schedule
	 * a new one, since open ignores calls while a live task exists.
	 */
	public void refresh() {
		assert(checkAccess());
		close();
		open(CacheStrategy.DO_NOT_USE_CACHE);
	}
	
	public void open() {
		open(CacheStrategy.DISABLE_CACHE);
	}
	
	public void open(final CacheStrategy cacheStrategy) {
		open(cacheStrategy, 0L);
	}
	
	public void open(final long delay) {
		open(CacheStrategy.DISABLE_CACHE, delay);
	}
	
	public void open(final CacheStrategy cacheStrategy, final long delay) {
		assert(checkAccess());
		// While a task is pending or running and not cancelled, this does nothing, and the
		// strategy and delay given here are dropped.
		if((mScheduledSessionTask == null) || mScheduledSessionTask.mIsCancelled) {
			scheduleSessionTask(cacheStrategy, delay);
		}
	}
	
	public void close() {
		
		assert(checkAccess());
		
		if((mScheduledSessionTask == null) || mScheduledSessionTask.mIsCancelled) {
			return;
		}
		
		assert(mScheduledSessionFuture != null);
		mScheduledSessionTask.mIsCancelled = true;
		// cancel(false) lets a running attempt finish; it then reports CANCELLED through
		// mIsCancelled. A retry still waiting its delay never runs, so the session closes here.
		if(mScheduledSessionFuture.cancel(false) && !mIsClosed && mScheduledSessionTask.mTaskThreadId == 0) {
			// For a first attempt still waiting, the session was never opened (mIsClosed is true),
			// so no callbacks fire and the state is left as it was.
			mSessionState = SessionState.CANCELLED;
			onSessionCancelled();
			mScheduledSessionTask = null;
			mIsClosed = true;
			NetworkMonitor.get().removeNetworkListener(this);
			onSessionClosed();
		}
		
		try {					
			// Aborting the request in flight makes a blocked request on the worker fail, so the
			// attempt ends soon; any exception from this is ignored.
			cancelExecution();
		} catch (final Exception e) {
		}
	}
	
	public boolean isCancelling() {
		if(mScheduledSessionTask == null) {
			return false;
		}
		return mScheduledSessionTask.mIsCancelled;
	}
	
	
	// ====================================================================================================
	// OVERRIDDEN METHODS
	// ====================================================================================================
	
	@Override
	public void onNetworkConnected(final NetworkMonitor networkMonitor) {
		// Only an open session refreshes; the callback must come on the main thread, because
		// refresh asserts that it does.
		if(mIsClosed) {
			return;
		}
		refresh();
	}
	
	@Override
	public void onNetworkDisconnected(final NetworkMonitor networkMonitor) {
	}

	
	// ====================================================================================================
	// PROTECTED METHODS
	// ====================================================================================================
	
	protected abstract void onSessionTry() throws Exception;
	
	protected abstract void onSessionSucceeded();
	
	protected abstract void onSessionFailed();
	
	protected HttpResponse execute(final HttpUriRequest httpRequest) throws Exception {	
		
		assert(mScheduledSessionTask != null);
		assert(mScheduledSessionTask.mTaskThreadId == Thread.currentThread().getId());		
		assert(httpRequest != null);		
		
		// The session can be closed while the worker is still running, for example right after
		// close, so no new request starts.
		if(mIsClosed) {			
			throw new WebSessionException();			
		}
		
		mLastHttpRequest = httpRequest;		
		mLastHttpResponse = null;
		// A User-Agent header already on the request takes precedence over the default.
		if((mDefaultUserAgent != null) && httpRequest.containsHeader("User-Agent") == false) {			
			httpRequest.addHeader("User-Agent", mDefaultUserAgent);			
		}
		
		// One key, made before the conditional headers are added, serves both the lookup and the store.
		final HttpCache.CacheKey cacheKey = new HttpCache.CacheKey(httpRequest);
		HttpResponse cachedHttpResponse = null;		
		if(mCacheStrategy == CacheStrategy.USE_CACHE_IF_FRESH || mCacheStrategy == CacheStrategy.USE_CACHE_IF_EXISTS || mCacheStrategy == CacheStrategy.USE_CACHE_ONLY){			
			// The slot is released as soon as its value has been read; the response object itself
			// is kept.
			final Cache<HttpResponse>.CacheSlot<HttpResponse> accessResult = mHttpCache.aquireCachedSlot(cacheKey);			
			if(accessResult != null) {				
				cachedHttpResponse = accessResult.getValue();				
				mHttpCache.releaseSlot(accessResult);				
				assert(cachedHttpResponse != null);				
			}
		}	
		
		if(cachedHttpResponse != null) {			
			if(mCacheStrategy == CacheStrategy.USE_CACHE_IF_EXISTS || mCacheStrategy == CacheStrategy.USE_CACHE_ONLY) {				
				mLastHttpResponse = cachedHttpResponse;				
			} else if(mCacheStrategy == CacheStrategy.USE_CACHE_IF_FRESH) {				
				if(cachedHttpResponse.containsHeader("ETag")) {					
					httpRequest.addHeader("If-None-Match", cachedHttpResponse.getFirstHeader("ETag").getValue());					
				}				
				if(cachedHttpResponse.containsHeader("Last-Modified")) {					
					httpRequest.addHeader("If-Modified-Since", cachedHttpResponse.getFirstHeader("Last-Modified").getValue());					
				}				
				try {					
					mLastHttpResponse = mHttpClient.execute(httpRequest);					
					final StatusLine responseStatus = mLastHttpResponse.getStatusLine();					
					// A 304 carries no body, so the cached response stands in for it.
					if(responseStatus != null && responseStatus.getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {						
						mLastHttpResponse = cachedHttpResponse;						
					}					
				} catch (final IOException e) {					
					mLastHttpResponse = cachedHttpResponse;					
				}				
			} else {				
				assert(false);				
			}
			
			assert(mLastHttpResponse != null);
		} else {			
			if(mCacheStrategy != CacheStrategy.USE_CACHE_ONLY) {				
				mLastHttpResponse = mHttpClient.execute(httpRequest);				
			}
		}
		
		if(mLastHttpRequest == null) {			
			return null;			
		}
		
		// Only responses fetched from the network are stored; a response served from the cache is
		// not written back.
		if(mCacheStrategy != CacheStrategy.DISABLE_CACHE && mLastHttpResponse != cachedHttpResponse) {
			
			final HttpEntity httpEntity = mLastHttpResponse.getEntity();
			if(httpEntity != null) {
				// Buffering reads the whole body into memory, so both the cached copy and the
				// caller can read it again.
				final BufferedHttpEntity bufferEntity = new BufferedHttpEntity(httpEntity);
				mLastHttpResponse.setEntity(bufferEntity);
			}
			
			final Cache<HttpResponse>.CacheSlot<HttpResponse> accessResult = mHttpCache.aquireNewSlot(cacheKey, mLastHttpResponse);
			if(accessResult != null) {
				mHttpCache.releaseSlot(accessResult);
			}		
		}
		
		// POSSIBLIES: CANCELLED OR CANCELLING
		if(mIsClosed || isCancelling()) {			
			cancelExecution();			
			throw new WebSessionException();			
		}
		
		// POSSIBLIES: NULL or NOT CANCELLED
		if(mLastHttpResponse == null) {			
			// Reached on a USE_CACHE_ONLY miss, when no response was ever assigned.
			throw new WebSessionException();			
		}
		
		return mLastHttpResponse;	
	}
	
	/**
	 * Bypasses the cache entirely and, unlike the protected overload, does not assert the calling
	 * thread; it still honours closing and cancelling.
	 */
	public HttpResponse execute(
			final HttpGet httpGet,
			final HttpContext httpContext) throws Exception {
		
		if(mIsClosed) {
			throw new WebSessionException();
		}
				
		mLastHttpRequest = httpGet;
		
		if((mDefaultUserAgent != null) && httpGet.containsHeader("User-Agent") == false) {
			httpGet.addHeader("User-Agent", mDefaultUserAgent);
		}
		
		mLastHttpResponse = mHttpClient.execute(httpGet, httpContext);
	
		if(mIsClosed || isCancelling()) {
			cancelExecution();
			throw new WebSessionException();
		}
		
		if(mLastHttpResponse == null) {
			throw new WebSessionException();
		}
		
		return mLastHttpResponse;
	}
	
	/**
	 * Blocks the worker until onSessionProgressUpdate has run on the main thread, so progress
	 * callbacks never pile up behind each other.
	 */
	protected void publishProgress() {
		
		assert(mScheduledSessionTask != null);		
		assert(mScheduledSessionTask.mTaskThreadId == Thread.currentThread().getId());
		
		final Handler progressUpdateHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(final Message msg) {
				onSessionProgressUpdate();
				mSessionMsgHandled.release();
				return true;
			}
		});
		
		final Message progressUpdateMsg = progressUpdateHandler.obtainMessage(0);
		progressUpdateHandler.sendMessage(progressUpdateMsg);
		mSessionMsgHandled.acquireUninterruptibly();
	}
	
	/**
	 * Lets a long onSessionTry stop between steps once close has marked the task cancelled.
	 */
	protected boolean shouldBreak() {		
		assert(mScheduledSessionTask != null);
		assert(mScheduledSessionTask.mTaskThreadId == Thread.currentThread().getId());		
		return mScheduledSessionTask.mIsCancelled;
	}
	
	protected void onSessionOpen() {
	}
	
	protected void onSessionCancelled() {
	}
	
	protected void onSessionClosed() {
	}
	
	/**
	 * With mMaxRetryCount 2, failures seen at counts 0 and 1 retry, and a third failure at count 2
	 * ends in FAILED, three attempts in all.
	 */
	protected boolean onSessionException(final Exception e, final int retryCount) {
		return retryCount < mMaxRetryCount;
	}
	
	protected void onSessionProgressUpdate() {
	}
	
	
	// ====================================================================================================
	// PRIVATE METHODS
	// ====================================================================================================
	
	private void cancelExecution() throws IllegalStateException, IOException {
		// Called from close on the main thread and from execute on the worker.
		if(mLastHttpRequest != null) {			
			mLastHttpRequest.abort(); 			
		}	
		closeLastExecution();
	}
	
	/**
	 * Abort errors are logged and ignored so that the response is still consumed.
	 */
	private void closeLastExecution() {
		if(mLastHttpRequest != null) {
			try {
				mLastHttpRequest.abort();
			} catch(final Exception e) {
				e.printStackTrace();
			}
		}
		HttpHelper.consumeResponse(mLastHttpResponse);
	}
	
	private void scheduleSessionTask(final CacheStrategy cacheStrategy, final long delay) {
		// Replaces the task reference, so open, close and the closing callback all act on the
		// newest task; the delay is in milliseconds.
		mScheduledSessionTask = new SessionTask(cacheStrategy);
		mScheduledSessionFuture = mScheduledSessionExecutor.schedule(mScheduledSessionTask, delay, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * True only on the main looper's thread; where a caller wraps it in assert, the check runs
	 * only with assertions enabled.
	 */
	private boolean checkAccess() {
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}
}
