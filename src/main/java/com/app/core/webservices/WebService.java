/*
 * Fetches HTTP content through a WebSession and turns the body into bytes, text, JSON or a Bitmap,
 * or streams it into a file. Every request passes through execute, which hands it to the session
 * for caching, the default user agent and cancellation checks. When the reply is gzip-encoded,
 * execute swaps in a decompressing entity wrapper and drops the Content-Encoding header. The byte
 * readers drain and close the entity stream and then consume the entity. The session's execute
 * asserts that it runs on that session's own task thread, so these calls belong inside
 * onSessionTry.
 */
package com.app.core.webservices;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.core.network.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class WebService {
	
	
	// ====================================================================================================
	// PUBLIC CONSTANTS
	// ====================================================================================================
	
	public static final int STATUS_ERROR = 1;
	
	public static final int STATUS_OK = 0;

	// ====================================================================================================
	// PROTECTED CONSTANTS
	// ====================================================================================================
	
	protected static final String TAG = WebService.class.getName();
	
	
	// ====================================================================================================
	// PROTECTED VARIABLES
	// ====================================================================================================
	
	protected final WebSession mWebSession;
	
	
	// ====================================================================================================
	// PUBLIC CONSTRUCTORS
	// ====================================================================================================

	public WebService(final WebSession webSession) {		
		// The assert only checks when assertions are enabled; otherwise a null session shows up as
		// a NullPointerException on the first request.
		assert(webSession != null);
		mWebSession = webSession;
	}
	
	
	// ====================================================================================================
	// PUBLIC METHODS
	// ====================================================================================================
	
	public Bitmap getBitmapContent(final String uri) throws Exception {
		final HttpGet httpRequest = new HttpGet(uri);
		final HttpResponse httpResponse = execute(httpRequest);
		final HttpEntity entity = httpResponse.getEntity();
		final InputStream stream = entity.getContent();
		// BitmapFactory returns null rather than throwing when the bytes cannot be decoded as an
		// image, so callers must expect a null Bitmap.
		final Bitmap bitmapContent = BitmapFactory.decodeStream(stream);
		stream.close();
		entity.consumeContent();
		return bitmapContent;
	}
	
	public JSONObject getJsonContent(final String uri) throws Exception {
		final String stringContent = getStringContent(uri);
		final JSONObject json = new JSONObject(stringContent);
		return json;
	}
	
	public String getStringContent(final String uri) throws Exception {
		// Always decodes as UTF-8, whatever charset the response declares.
		return new String(getByteContent(uri), "UTF-8");
	}
	
	public byte[] getByteContent(final String uri) throws Exception {		
		final HttpGet httpRequest = new HttpGet(uri);
		final HttpResponse httpResponse = execute(httpRequest);
		return getByteContent(httpResponse);
	}
	
	public String postStringContent(final String uri, final String inputContent) throws Exception {		
		final HttpPost httpRequest = new HttpPost(uri);
		// The body is sent exactly as given, so inputContent must already be form-encoded, for
		// example a=1&b=2.
		httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
		final StringEntity stringEntity = new StringEntity(inputContent, "UTF-8");
		httpRequest.setEntity(stringEntity);
		final HttpResponse httpResponse = execute(httpRequest);
		return new String(getByteContent(httpResponse), "UTF-8");
	}
	
	public HttpResponse execute(final HttpUriRequest httpRequest) throws Exception {
		// Gzip handling is on by default; pass false to keep the compressed entity and its
		// Content-Encoding header.
		return execute(httpRequest, true);
	}
	
	public HttpResponse execute(final HttpUriRequest httpRequest, final boolean allowHttpCompression) throws Exception {
		final HttpResponse httpResponse = mWebSession.execute(httpRequest);
		if(allowHttpCompression) {
			final HttpEntity entity = httpResponse.getEntity();
			// Only a Content-Encoding equal to gzip, ignoring case, is unwrapped; values such as
			// x-gzip or a list of codings are left untouched.
			if((entity != null) && (entity.getContentEncoding() != null) && entity.getContentEncoding().getValue().equalsIgnoreCase("gzip")) {
				// A malformed body throws IOException when its content is read.
				final GzipEntityWrapper entityWrapper = new GzipEntityWrapper(entity);
				httpResponse.setEntity(entityWrapper);
				// With the header removed and the wrapper reporting no encoding, later readers get
				// plain bytes and do not try to decompress them a second time.
				httpResponse.removeHeader(entity.getContentEncoding());
			}
		}
		return httpResponse;
	}
	
	public JSONObject getJsonContent(final HttpResponse httpResponse) throws Exception {
		// Fixed to UTF-8; use the two-argument overload for any other charset.
		final String encoding = "UTF-8";
		final String stringContent = getStringContent(httpResponse, encoding);
		final JSONObject json = new JSONObject(stringContent);
		return json;
	}
	
	public JSONObject getJsonContent(final HttpResponse httpResponse, final String encoding) throws Exception {
		final String stringContent = getStringContent(httpResponse, encoding);
		final JSONObject json = new JSONObject(stringContent);
		return json;
	}
	
	public String getStringContent(final HttpResponse httpResponse, final String encoding) throws Exception {
		return new String(getByteContent(httpResponse), encoding);
	}
	
	/**
	 * Reads the entity in 1 KB chunks into a growable buffer: a 2500-byte body takes reads of
	 * 1024, 1024 and 452 bytes, then read returns -1 and the loop ends.
	 */
	public byte[] getByteContent(final HttpResponse httpResponse) throws Exception {
		
		final HttpEntity entity = httpResponse.getEntity();
		final InputStream stream = entity.getContent();
		final byte[] buffer = new byte[1024];
		final ByteArrayBuffer byteBuffer = new ByteArrayBuffer(buffer.length);
		int count = 0;
		try {
			while((count = stream.read(buffer, 0, buffer.length)) > 0) {
				byteBuffer.append(buffer, 0, count);
			}
		} finally {
			// Closing in finally releases the stream even when a read throws; consumeContent below
			// runs only after a full read.
			stream.close();
		}
		entity.consumeContent();
		
		return byteBuffer.toByteArray();
	}
	
	/**
	 * Returns false for any status other than 200 and when the old file cannot be removed;
	 * otherwise returns the result of the final rename.
	 */
	public boolean saveContentAsFile(final String uri, final File file, final boolean syncToDisk) throws Exception {	
		
		final HttpGet httpRequest = new HttpGet(uri);
		final HttpResponse httpResponse = execute(httpRequest);		

		final StatusLine responseStatus = httpResponse.getStatusLine();		
		if(responseStatus.getStatusCode() != HttpStatus.SC_OK) {
			// The response is consumed before returning early so its connection is released.
			HttpHelper.consumeResponse(httpResponse);
			return false;
		}
		
		final HttpEntity entity = httpResponse.getEntity();
		// The temp file sits in the target's own directory, so the final rename stays within one
		// file system; the millisecond prefix is only a name, and createTempFile keeps it unique.
		final File tmpFile = File.createTempFile(System.currentTimeMillis() + "", ".tmp", file.getParentFile());
		FileOutputStream fileOutputStream = null;
		InputStream inputStream = null;
		
		try {
			fileOutputStream = new FileOutputStream(tmpFile);
			inputStream = entity.getContent();
			
			final byte[] buffer = new byte[1024];
			int count = 0;
			while((count = inputStream.read(buffer, 0, buffer.length)) > 0) {
				fileOutputStream.write(buffer, 0, count);
			}
			
			// Syncing before the rename puts the bytes on storage before the target name points at
			// them.
			if(syncToDisk) {
				fileOutputStream.flush();
				fileOutputStream.getFD().sync();
			}
			
			// The old target is deleted first because renameTo may not replace an existing file;
			// if the delete fails, the old file stays and false is returned.
			if(file.exists() && !file.delete()) {
				return false;
			}
			
			// After a successful rename the temp file no longer exists, so the cleanup below has
			// nothing to delete.
			return tmpFile.renameTo(file); 
			
		} finally {
			if(fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch(final Exception e) {
				}
			}
			if(inputStream != null) {
				try {
					inputStream.close();
				} catch(final Exception e) {
				}
			}
			// On an exception or a false return the temp file is removed, so a partial download
			// never stays behind.
			if(tmpFile.exists()) {
				tmpFile.delete();
			}
			entity.consumeContent();
		}
		
	}
	
	
	// ====================================================================================================
	// PRIVATE CLASSES
	// ====================================================================================================
	
	// Exposes a gzip-encoded entity as its decompressed content
	private class GzipEntityWrapper extends HttpEntityWrapper {
		
		
		// ====================================================================================================
		// PUBLIC CONSTRUCTORS
		// ====================================================================================================
		
		public GzipEntityWrapper(final HttpEntity wrappedEntity) {
			super(wrappedEntity);
		}
		
		
		// ====================================================================================================
		// PUBLIC METHODS
		// ====================================================================================================
		
		@Override
		public Header getContentEncoding() {
			// The wrapped content is decompressed here, so no encoding is reported to readers.
			return null;
		}
		
		/**
		 * A new stream on every call, so a buffered entity, as the cache keeps it, reads again.
		 */
		@Override
		public InputStream getContent() throws IOException {
			return new GZIPInputStream(wrappedEntity.getContent());
		}
		
		/**
		 * The decompressed length, measured on a repeatable entity; -1 (unknown) otherwise.
		 */
		@Override
		public long getContentLength() {
			// Measuring decompresses the whole body into memory, so each call costs a full read; a
			// one-shot stream is never touched and keeps its single read for the real consumer.
			if(!isRepeatable()) {
				return -1;
			}
			final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			try {
				writeTo(outStream);
			} catch(final IOException e) {
				return -1;
			}
			return outStream.size();
		}
		
		@Override
		public void writeTo(final OutputStream outStream) throws IOException {
			// getContentLength counts bytes by writing through this method into a memory stream.
			final InputStream stream = getContent();
			final byte[] buffer = new byte[1024];
			int count = 0;
			while((count = stream.read(buffer, 0, buffer.length)) > 0) {
				outStream.write(buffer, 0, count);
			}
			stream.close();
		}
	}
}
