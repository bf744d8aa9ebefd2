/*
 * Caches HTTP responses in memory, keyed by the request line plus the header set, and can spill
 * them to a backing FileCache. When the base class shrinks a slot, the response is serialized into
 * a file slot under an equivalent FileCacheKey. A lookup that misses in memory reads that file
 * back, rebuilds a FileCacheResponse and adds it as a fresh slot. Discarding a slot also discards
 * its file entry, and recycling consumes the response through HttpHelper; without a FileCache
 * every file step returns early.
 */
package com.app.core.cache;

import com.app.core.network.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class HttpCache extends Cache<HttpResponse> {
	private final FileCache mFileCache;

	public static class CacheKey extends Cache.CacheKey implements Serializable {
		private static final long serialVersionUID = 1L;

		private final String mRequestLine;
		/**
		 * Header name/value pairs are copied into a new array at construction, so later changes to
		 * the request's headers do not alter the key.
		 */
		private final String[][] mRequestHeaders;

		public CacheKey(HttpRequest httpRequest) {
			assert(httpRequest != null);
			mRequestLine = httpRequest.getRequestLine().toString();
			Header[] httpHeaders = httpRequest.getAllHeaders();
			mRequestHeaders = new String[httpHeaders.length][2];
			for (int i = 0; i < httpHeaders.length; i++) {
				mRequestHeaders[i][0] = httpHeaders[i].getName();
				mRequestHeaders[i][1] = httpHeaders[i].getValue();
			}
		}

		@Override
		public int hashCode() {
			// Only the request line is hashed, so keys that differ only in their headers share a
			// hash and are told apart by equals.
			return mRequestLine.hashCode();
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof CacheKey) {
				CacheKey another = (CacheKey) o;
				// Headers match regardless of order: for the same request line, [A:1, B:2] equals
				// [B:2, A:1] because the counts match and each of this key's pairs is found in the
				// other.
				if (mRequestLine.equals(another.mRequestLine)) {
					if (mRequestHeaders.length == another.mRequestHeaders.length) {
						for (int i = 0; i < mRequestHeaders.length; i++) {
							if (!containsSameHeader(another.mRequestHeaders, mRequestHeaders[i])) {
								return false;
							}
						}
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Mirrors an HttpCache key inside the FileCache. The request line becomes the parent's tag, so
	 * the inherited hashCode hashes the request line, while equals below adds the header
	 * comparison.
	 */
	private static class FileCacheKey extends FileCache.CacheKey {
		private static final long serialVersionUID = 1L;

		private final String mRequestLine;
		private final String[][] mRequestHeaders;

		public FileCacheKey(CacheKey cacheKey) {
			super(cacheKey.mRequestLine);
			mRequestLine = cacheKey.mRequestLine;
			mRequestHeaders = cacheKey.mRequestHeaders;
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof FileCacheKey) {
				FileCacheKey another = (FileCacheKey) o;
				if (mRequestLine.equals(another.mRequestLine)) {
					if (mRequestHeaders.length == another.mRequestHeaders.length) {
						for (int i = 0; i < mRequestHeaders.length; i++) {
							if (!containsSameHeader(another.mRequestHeaders, mRequestHeaders[i])) {
								return false;
							}
						}
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Marks responses that were rebuilt from a file, which lets doShrinkCacheSlot skip writing
	 * them back to disk.
	 */
	private static class FileCacheResponse extends BasicHttpResponse {
		public FileCacheResponse(StatusLine statusLine) {
			super(statusLine);
		}
	}

	private final CacheValueFactory<HttpResponse> mDefaultResponseFactory = new CacheValueFactory<HttpResponse>() {
		@Override
		public HttpResponse newCacheValue(Object[] params) {
			assert(params.length > 0);
			HttpResponse httpResponse = (HttpResponse) params[0];
			assert(httpResponse != null);
			assert(httpResponse.getStatusLine() != null);
			// The response passed as the first parameter becomes the slot value as it is.
			return httpResponse;
		}

		@Override
		public boolean reuseCacheValue(HttpResponse oldValue, Object[] params) {
			return false;
		}
	};

	public HttpCache(String cacheName, int capacity, FileCache fileCache) {
		// The base cache gets a null slot directory, and any on-disk storage goes through
		// mFileCache instead.
		super(cacheName, capacity, null);
		mFileCache = fileCache;
	}

	public HttpCache(String cacheName, int capacity) {
		this(cacheName, capacity, null);
	}

	public CacheSlot<HttpResponse> aquireNewSlot(CacheKey slotKey, Object... newParams) {
		return super.aquireNewSlot(slotKey, mDefaultResponseFactory, newParams);
	}

	public CacheSlot<HttpResponse> aquireCachedSlot(CacheKey slotKey) {
		return super.aquireCachedSlot(slotKey);
	}

	public CacheSlot<HttpResponse> aquireCachedOrNewSlot(CacheKey slotKey, Object... newParams) {
		return super.aquireCachedOrNewSlot(slotKey, mDefaultResponseFactory, newParams);
	}

	@Override
	protected CacheSlot<HttpResponse> findCacheSlot(Cache.CacheKey slotKey, boolean includesDiscarded) {
		HttpCache.CacheKey httpKey = (HttpCache.CacheKey) slotKey;
		// Discarded slots are included in this lookup, so a discarded in-memory slot is still
		// found. It is returned only when includesDiscarded is set, and the file cache is not
		// consulted for it.
		CacheSlot<HttpResponse> httpSlot = super.findCacheSlot(slotKey, true);
		if (httpSlot != null) {
			if ((includesDiscarded) || (!httpSlot.mIsDiscarded)) {
				return httpSlot;
			} else {
				return null;
			}
		} else {
			// On an in-memory miss the file cache is tried. A hit is added as a new slot whose
			// value is the rebuilt response, because the factory returns params[0].
			HttpResponse httpResponse = findResponseFromFileCache(new FileCacheKey(httpKey));
			if (httpResponse != null) {
				httpSlot = addCacheSlot(slotKey, mDefaultResponseFactory, httpResponse);
			}

			return httpSlot;
		}
	}

	@Override
	protected void doShrinkCacheSlot(CacheSlot<HttpResponse> slot) {
		HttpCache.CacheKey httpKey = (HttpCache.CacheKey) slot.mKey;
		HttpResponse httpResponse = slot.mValue;
		// Responses already loaded from a file are not written again, and all others are
		// serialized under the matching FileCacheKey.
		if (!(httpResponse instanceof FileCacheResponse)) {
			dumpResponseToFileCache(new FileCacheKey(httpKey), httpResponse);
		}
	}

	@Override
	protected void doDiscardCacheSlot(CacheSlot<HttpResponse> slot) {
		HttpCache.CacheKey httpKey = (HttpCache.CacheKey) slot.mKey;
		// The file copy is discarded together with the in-memory slot.
		discardResponseFromFileCache(new FileCacheKey(httpKey));
	}

	@Override
	protected int memUsage(HttpResponse cacheValue) {
		return 0;
	}

	@Override
	protected boolean doRecycleCacheValue(HttpResponse cacheValue, boolean force) {
		// The response is consumed through HttpHelper, and the recycle always reports success.
		HttpHelper.consumeResponse(cacheValue);
		return true;
	}

	private HttpResponse findResponseFromFileCache(FileCacheKey fileCacheKey) {
		assert(fileCacheKey != null);

		if (mFileCache == null) {
			return null;
		}

		// Only an existing file slot is read, so a miss returns null without creating a file.
		FileCache.CacheSlot<File> fileSlot = mFileCache.aquireCachedSlot(fileCacheKey);
		if (fileSlot == null) {
			return null;
		}

		FileInputStream fileStream = null;
		ObjectInputStream objStream = null;
		StatusLine statusLine;
		Header[] headers;
		HttpEntity entity = null;
		try {
			fileStream = new FileInputStream(fileSlot.mValue);
			objStream = new ObjectInputStream(fileStream);
			// Fields are read in exactly the order dumpResponseToFileCache writes them: protocol
			// version, status code, reason phrase, header pairs, then entity bytes. A change on
			// one side must be mirrored on the other.
			ProtocolVersion httpVersion = (ProtocolVersion) objStream.readObject();
			int httpStatus = objStream.readInt();
			String httpReason = (String) objStream.readObject();
			String[][] headerNameValues = (String[][]) objStream.readObject();
			byte[] entityValue = (byte[]) objStream.readObject();

			statusLine = new BasicStatusLine(httpVersion, httpStatus, httpReason);
			headers = new Header[headerNameValues.length];
			for (int i = 0; i < headers.length; i++) {
				headers[i] = new BasicHeader(headerNameValues[i][0], headerNameValues[i][1]);
			}
			// An empty byte array stands for a response without an entity, matching the empty
			// array that is written when getEntity returns null.
			if (entityValue.length > 0) {
				entity = new ByteArrayEntity(entityValue);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any read or cast failure yields null, which findCacheSlot treats as a miss.
			return null;
		} finally {
			if (objStream != null) {
				try {
					objStream.close();
				} catch (Exception ex) {
				}
			}
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (Exception ex) {
				}
			}
			// The file slot is released on every path, including failures, after the streams are
			// closed.
			mFileCache.releaseSlot(fileSlot);
		}

		HttpResponse httpResponse = new FileCacheResponse(statusLine);
		httpResponse.setHeaders(headers);
		if (entity != null) {
			httpResponse.setEntity(entity);
		}

		return httpResponse;
	}

	private boolean dumpResponseToFileCache(FileCacheKey fileCacheKey, HttpResponse httpResponse) {
		assert(fileCacheKey != null);
		assert(httpResponse != null);

		if (mFileCache == null) {
			return false;
		}

		// Acquiring a new file slot goes through FileCache's factory, which creates a temp file to
		// hold the serialized response.
		FileCache.CacheSlot<File> fileSlot = mFileCache.aquireNewSlot(fileCacheKey);
		if (fileSlot == null) {
			return false;
		}

		try {
			StatusLine statusLine = httpResponse.getStatusLine();
			Header[] headers = httpResponse.getAllHeaders();
			HttpEntity entity = httpResponse.getEntity();
			String[][] headerNameValues = new String[headers.length][2];
			for (int i = 0; i < headerNameValues.length; i++) {
				headerNameValues[i][0] = headers[i].getName();
				headerNameValues[i][1] = headers[i].getValue();
			}
			byte[] entityValue = new byte[0];
			if (entity != null) {
				ByteArrayOutputStream entityStream = null;
				try {
					// The whole entity is buffered in memory, and 1024 bytes is only the buffer's
					// starting capacity.
					entityStream = new ByteArrayOutputStream(1024);
					entity.writeTo(entityStream);
					entityValue = entityStream.toByteArray();
				} catch (Exception ex) {
					ex.printStackTrace();
					// Returning here still runs the outer finally, so the file slot is released.
					return false;
				} finally {
					if (entityStream != null) {
						try {
							entityStream.close();
						} catch (Exception ex) {
						}
					}
				}
			}

			FileOutputStream fileStream = null;
			ObjectOutputStream objStream = null;
			try {
				fileStream = new FileOutputStream(fileSlot.mValue);
				objStream = new ObjectOutputStream(fileStream);
				objStream.writeObject(statusLine.getProtocolVersion());
				objStream.writeInt(statusLine.getStatusCode());
				objStream.writeObject(statusLine.getReasonPhrase());
				objStream.writeObject(headerNameValues);
				objStream.writeObject(entityValue);
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			} finally {
				if (objStream != null) {
					try {
						objStream.close();
					} catch (Exception ex) {
					}
				}
				if (fileStream != null) {
					try {
						fileStream.close();
					} catch (Exception ex) {
					}
				}
			}
		} finally {
			// Releases the file slot whether or not the write succeeded.
			mFileCache.releaseSlot(fileSlot);
		}

		return true;
	}

	private void discardResponseFromFileCache(FileCacheKey fileCacheKey) {
		assert(fileCacheKey != null);

		if (mFileCache != null) {
			mFileCache.discardSlot(fileCacheKey);
		}
	}

	private static boolean containsSameHeader(String[][] headers, String[] headerNameValue) {
		for (int i = 0; i < headers.length; i++) {
			// The name and the value must both match exactly under case-sensitive String.equals,
			// and an empty headers array never matches.
			if ((headers[i][0].equals(headerNameValue[0])) && (headers[i][1].equals(headerNameValue[1]))) {
				return true;
			}
		}
		return false;
	}
}
