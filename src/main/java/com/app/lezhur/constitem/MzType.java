/*
 * Type item, built either from JSON or from a name and id pair.
 */
package com.app.lezhur.constitem;

import org.json.JSONObject;

public class MzType extends ConstItem {
	public MzType(JSONObject json){
		super(json);
	}
	
	public  MzType(String name, String id){
		super(name, id);
	}
}
