/*
 * Mutable holder for the status, message and paging details of one query.
 */
package com.app.core.webservices;

public class WebQueryResultBase {	
	
	
	// ====================================================================================================
	// PUBLIC VARIABLES
	// ====================================================================================================	
	
	public int mStatusCode = -1;
	
	public int mPageItemCount = 0;
	
	public boolean mHasMoreData = false; 
	
	public String mStatusMessage = null;

}
