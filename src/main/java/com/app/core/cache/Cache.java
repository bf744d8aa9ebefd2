/*
 * Keeps values in reference-counted slots, ordered by use. The acquire methods find or build a
 * slot, hold it and move it to the end. releaseSlot lowers the count, then either finishes a
 * discarded slot or trims the list back to capacity. Subclasses decide how a slot is shrunk,
 * discarded and recycled. A recycle may refuse, and then the slot stays listed.
 */
package com.app.core.cache;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Holds at most capacity slots, least recently used first. A slot is acquired and released by its
 * users. When room is needed, the oldest slot nobody holds is pushed out: it is shrunk first, then
 * its value is recycled. A discarded slot is hidden from cached look-ups and its value is recycled
 * once the last user releases it. Every call locks the cache, so worker threads may share it.
 */
public abstract class Cache<T> {
	protected final String mSlotPrefix;
	protected final File mSlotDir;
	private final int mCapacity;
	/**
	 * Least recently held first: holdSlot moves a slot to the end, and pushOutSlots scans from the
	 * front.
	 */
	private final LinkedList<CacheSlot<T>> mSlots = new LinkedList<CacheSlot<T>>();

	public static class CacheKey {
	}

	public class CacheSlot<V> {
		public final Cache.CacheKey mKey;
		public final V mValue;
		public boolean mIsDiscarded = false;
		/**
		 * The number of acquires not yet matched by releaseSlot; while it is above zero the slot
		 * is never pushed out or recycled.
		 */
		private int mRefCount = 0;

		private CacheSlot(Cache.CacheKey key, V value) {
			mKey = key;
			mValue = value;
		}

		public V getValue() {
			return mValue;
		}
	}

	public interface CacheValueFactory<T> {
		/**
		 * A null value makes addCacheSlot add nothing and the acquire return null.
		 */
		T newCacheValue(Object[] params);

		/**
		 * True when the old value may serve the given params, so its slot is kept.
		 */
		boolean reuseCacheValue(T oldValue, Object[] params);
	}

	public Cache(String cacheName, int capacity, File slotDir) {
		// File.createTempFile needs a prefix of at least 3 characters.
		mSlotPrefix = cacheName + "_slot";
		mSlotDir = slotDir;
		mCapacity = capacity;
		// A null directory skips creating it.
		if (mSlotDir != null) {
			mSlotDir.mkdirs();
		}
	}

	/**
	 * Replaces any slot of the key with a new one holding a new value.
	 */
	public synchronized CacheSlot<T> aquireNewSlot(CacheKey slotKey, CacheValueFactory<T> factory, Object... params) {
		// The old slot is hidden first, so only the new one can be found. If the old slot is still
		// held, its value lives until its last release.
		discardSlot(slotKey);
		CacheSlot<T> slot = addCacheSlot(slotKey, factory, params);
		// When the factory gives null, the old slot has already been discarded and null is
		// returned.
		if (slot != null) {
			holdSlot(slot);
		}
		return slot;
	}

	public synchronized CacheSlot<T> aquireCachedSlot(CacheKey slotKey) {
		// Discarded slots are never returned, so a key whose slot was discarded gives null here.
		CacheSlot<T> slot = findCacheSlot(slotKey, false);
		if (slot != null) {
			holdSlot(slot);
		}
		return slot;
	}

	public synchronized CacheSlot<T> aquireCachedOrNewSlot(CacheKey slotKey, CacheValueFactory<T> factory, Object... params) {
		CacheSlot<T> slot = findCacheSlot(slotKey, false);
		// A live slot is held only if the factory accepts its value for these params. Otherwise
		// aquireNewSlot discards it and builds a fresh one.
		if (slot != null && factory.reuseCacheValue(slot.mValue, params)) {
			holdSlot(slot);
			return slot;
		}
		return aquireNewSlot(slotKey, factory, params);
	}

	public synchronized void releaseSlot(CacheSlot<T> slot) {
		// A discarded slot is finished on its last release. A live slot stays cached, and now that
		// it may be unheld the list can shrink back to capacity.
		slot.mRefCount--;
		if (slot.mIsDiscarded) {
			if (slot.mRefCount == 0) {
				mSlots.remove(slot);
				doRecycleCacheValue(slot.mValue, true);
			}
		} else {
			// For example, with capacity 2 and three held slots, nothing could be pushed out. Once
			// one is released, it becomes a candidate, oldest unheld first.
			pushOutSlots(mCapacity);
		}
	}

	public synchronized void discardSlot(CacheKey slotKey) {
		CacheSlot<T> slot = findCacheSlot(slotKey, false);
		if (slot == null) {
			return;
		}
		// Marked before the subclass hook, so doDiscardCacheSlot sees it as discarded. A held slot
		// stays listed until its last release.
		slot.mIsDiscarded = true;
		doDiscardCacheSlot(slot);
		if (slot.mRefCount == 0) {
			mSlots.remove(slot);
			doRecycleCacheValue(slot.mValue, true);
		}
	}

	/**
	 * A live slot of the key comes first; a discarded one only when asked for.
	 */
	protected synchronized CacheSlot<T> findCacheSlot(CacheKey slotKey, boolean includesDiscarded) {
		// Keeps the last discarded match in list order.
		CacheSlot<T> discarded = null;
		for (CacheSlot<T> slot : mSlots) {
			if (slot.mKey.equals(slotKey)) {
				if (!slot.mIsDiscarded) {
					return slot;
				}
				discarded = slot;
			}
		}
		return includesDiscarded ? discarded : null;
	}

	/**
	 * Adds an unheld slot, pushing out old ones to make room. Null when no value could be made.
	 */
	protected synchronized CacheSlot<T> addCacheSlot(CacheKey slotKey, CacheValueFactory<T> factory, Object... params) {
		// The value is made before room is made, so a factory that gives null pushes nothing out.
		T value = factory.newCacheValue(params);
		if (value == null) {
			return null;
		}
		// Trims to one below capacity to leave room for the new slot. Held slots, and values that
		// refuse recycling, stay, so the list can grow past capacity.
		pushOutSlots(mCapacity - 1);
		CacheSlot<T> slot = new CacheSlot<T>(slotKey, value);
		mSlots.addLast(slot);
		return slot;
	}

	protected abstract void doShrinkCacheSlot(CacheSlot<T> slot);

	protected abstract void doDiscardCacheSlot(CacheSlot<T> slot);

	/**
	 * The memory a value holds.
	 */
	protected abstract int memUsage(T cacheValue);

	/**
	 * Lets the value go; false when it could not be recycled (force asks for it anyway).
	 */
	protected abstract boolean doRecycleCacheValue(T cacheValue, boolean force);

	private void holdSlot(CacheSlot<T> slot) {
		slot.mRefCount++;
		mSlots.remove(slot);
		mSlots.addLast(slot);
	}

	private void pushOutSlots(int maxCount) {
		Iterator<CacheSlot<T>> it = mSlots.iterator();
		// Walks oldest first and stops once the size fits. A slot is shrunk first and removed only
		// if doRecycleCacheValue agrees. With capacity 3 and four slots where the first is held,
		// the first is skipped and the second is shrunk and, if recycled, removed, leaving 3.
		while (mSlots.size() > maxCount && it.hasNext()) {
			CacheSlot<T> slot = it.next();
			if (slot.mRefCount > 0) {
				continue;
			}
			doShrinkCacheSlot(slot);
			if (doRecycleCacheValue(slot.mValue, false)) {
				it.remove();
			}
		}
	}
}
