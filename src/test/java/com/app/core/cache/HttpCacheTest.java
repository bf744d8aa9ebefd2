/*
 * Checks how a one-slot memory HttpCache spills into a ten-slot FileCache in a temporary folder.
 * It checks which responses get written as files and how a spilled entry is read back. It also
 * checks that discarding a held slot hides it from lookups while its holder can still read it.
 */
package com.app.core.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Cache rules as HttpCache and its FileCache keep them. */
public class HttpCacheTest {
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    private static HttpResponse response(String text) throws Exception {
        HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        // ETag and body carry the same text, so an entry can be told apart by either.
        response.setHeader("ETag", text);
        response.setEntity(new StringEntity(text));
        return response;
    }

    private static HttpCache.CacheKey key(String path) {
        return new HttpCache.CacheKey(new HttpGet("http://127.0.0.1/" + path));
    }

    @Test
    public void pushedOutSlotIsWrittenToFileCacheAndDiscardedSlotIsHidden() throws Exception {
        File dir = new File(mTemp.getRoot(), "slots");
        // A memory capacity of 1 makes each new entry push the previous one out to disk.
        HttpCache cache = new HttpCache("mem", 1, new FileCache("disk", 10, dir));
        cache.releaseSlot(cache.aquireNewSlot(key("a"), response("A")));
        // A released entry that still fits in memory is not written to disk.
        assertEquals(0, dir.list().length);
        // b takes the only place: a is written out
        cache.releaseSlot(cache.aquireNewSlot(key("b"), response("B")));
        assertEquals(1, dir.list().length);

        Cache<HttpResponse>.CacheSlot<HttpResponse> a = cache.aquireCachedSlot(key("a"));
        assertEquals("A", a.getValue().getFirstHeader("ETag").getValue());
        assertEquals(200, a.getValue().getStatusLine().getStatusCode());
        // Two files after the read: bringing a back into memory pushed b out to disk.
        assertEquals(2, dir.list().length);

        // a held slot that is discarded is hidden, and so is its file, which goes at once
        cache.discardSlot(key("a"));
        assertNull(cache.aquireCachedSlot(key("a")));
        // Only b's file remains after the discard.
        assertEquals(1, dir.list().length);
        // The holder of a can still read the full body after the discard.
        assertEquals("A", EntityUtils.toString(a.getValue().getEntity()));
        cache.releaseSlot(a);
        // Releasing the discarded slot does not bring the entry back.
        assertNull(cache.aquireCachedSlot(key("a")));

        Cache<HttpResponse>.CacheSlot<HttpResponse> b = cache.aquireCachedSlot(key("b"));
        // b comes back from its file with its body intact.
        assertArrayEquals("B".getBytes(), EntityUtils.toByteArray(b.getValue().getEntity()));
    }
}
