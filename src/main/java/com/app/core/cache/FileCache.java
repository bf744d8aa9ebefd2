/*
 * Keeps cache values as temporary files. A new slot gets a fresh temp file, created in the
 * inherited slot directory with the inherited slot prefix and a .file suffix. An existing file is
 * always offered for reuse, and recycling a value deletes its file. Files count as zero memory,
 * and shrinking or discarding a slot leaves the file alone, so files are removed from disk only
 * when a value is recycled.
 */
package com.app.core.cache;

import java.io.File;
import java.io.Serializable;

public class FileCache extends Cache<File> {
	private static final String CACHE_FILE_SUFFIX = ".file";

	public static class CacheKey extends Cache.CacheKey implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Any object with consistent equals and hashCode can serve as the tag, and a key's
		 * identity is the tag alone.
		 */
		public final Object mFileTag;

		public CacheKey(Object fileTag) {
			assert(fileTag != null);
			mFileTag = fileTag;
		}

		@Override
		public int hashCode() {
			return mFileTag.hashCode();
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof CacheKey) {
				CacheKey another = (CacheKey) o;
				return mFileTag.equals(another.mFileTag);
			} else {
				return false;
			}
		}
	}

	private final CacheValueFactory<File> mDefaultFileFactory = new CacheValueFactory<File>() {
		@Override
		public File newCacheValue(Object[] params) {
			File file = null;
			try {
				// If creation fails, the stack trace is printed and null is returned as the value.
				file = File.createTempFile(mSlotPrefix, CACHE_FILE_SUFFIX, mSlotDir);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return file;
		}

		@Override
		public boolean reuseCacheValue(File oldValue, Object[] params) {
			return true;
		}
	};

	public FileCache(String cacheName, int capacity, File slotDir) {
		super(cacheName, capacity, slotDir);
	}

	@Override
	protected void doShrinkCacheSlot(CacheSlot<File> slot) {
		// do nothing
	}

	@Override
	protected void doDiscardCacheSlot(CacheSlot<File> slot) {
		// do nothing
	}

	@Override
	protected int memUsage(File cacheValue) {
		return 0;
	}

	@Override
	protected boolean doRecycleCacheValue(File cacheValue, boolean force) {
		// True is returned whether or not the delete succeeded.
		cacheValue.delete();
		return true;
	}

	public CacheSlot<File> aquireNewSlot(CacheKey slotKey) {
		return super.aquireNewSlot(slotKey, mDefaultFileFactory);
	}

	public CacheSlot<File> aquireNewSlot(CacheKey slotKey, File initFile) {
		return super.aquireNewSlot(slotKey, mDefaultFileFactory, initFile);
	}

	public CacheSlot<File> aquireCachedSlot(CacheKey slotKey) {
		return super.aquireCachedSlot(slotKey);
	}

	public CacheSlot<File> aquireCachedOrNewSlot(CacheKey slotKey, File initFile) {
		return super.aquireCachedOrNewSlot(slotKey, mDefaultFileFactory, initFile);
	}
}
