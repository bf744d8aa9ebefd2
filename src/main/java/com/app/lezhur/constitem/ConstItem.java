/*
 * A name and id pair read from a server JSON object. toJson writes it back under the same two
 * keys, so its output rebuilds an equal pair. Missing keys read as empty strings.
 */
package com.app.lezhur.constitem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named constant the server lists, such as a city or a make-up type.
 */
public class ConstItem {
	private final String mName;
	private final String mId;

	public ConstItem(JSONObject json) {
		this(json.optString("name"), json.optString("id"));
	}

	public ConstItem(String name, String id) {
		mName = name;
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public String getId() {
		return mId;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", mName);
		json.put("id", mId);
		return json;
	}
}
