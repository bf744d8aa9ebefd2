/*
 * City item, built either from JSON or from a name and id pair.
 */
package com.app.lezhur.constitem;

import org.json.JSONObject;

public class MzCity extends ConstItem {
	public  MzCity(JSONObject json){
		super(json);
	}
	
	public MzCity(String name, String id){
		super(name, id);
	}
}
