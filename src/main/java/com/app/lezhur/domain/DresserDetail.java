/*
 * Parses exactly the same profile fields as Dresser; the subclass adds no fields or behaviour.
 */
package com.app.lezhur.domain;

import org.json.JSONObject;

public class DresserDetail extends Dresser {

	public DresserDetail(JSONObject jsonObject) throws Exception {
		super(jsonObject);
	}
}
