/*
 * Plain holder for a province id, a name and whether the province has cities, all set in the
 * constructor.
 */
package com.app.lezhur.domain;

public class Province {
	public String mId;
	public String mName;
	public boolean mHasCity;

	public Province(String id, String name, boolean hasCity) {
		mId = id;
		mName = name;
		mHasCity = hasCity;
	}
}
