package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK, which can't be had here: no statistics server exists, so
 * every page resume/pause and every event is recorded in memory in the order it comes, one text line
 * each ("resume LeZhurActivity", "event LeZhurActivity id label", ...), readable through getRecords().
 */
public class MobclickAgent {

	private static final List<String> mRecords = new ArrayList<String>();

	public static void onResume(Context context) {
		record("resume", context, "");
	}

	public static void onPause(Context context) {
		record("pause", context, "");
	}

	public static void onEvent(Context context, String eventId) {
		record("event", context, " " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		record("event", context, " " + eventId + " " + label);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		record("event", context, " " + eventId + " " + map);
	}

	/** The recorded lines, oldest first (the live list). */
	public static List<String> getRecords() {
		return mRecords;
	}

	private static synchronized void record(String kind, Context context, String detail) {
		mRecords.add(kind + " " + (context == null ? "null" : context.getClass().getSimpleName()) + detail);
	}
}
