/*
 * Adds a typed payload to the status and paging fields; mValue stays null until a caller sets it.
 */
package com.app.core.webservices;

public class WebQueryResult<T> extends WebQueryResultBase {	
	
	
	// ====================================================================================================
	// PUBLIC VARIABLES
	// ====================================================================================================
	
	public T mValue;

}
