/*
 * Receives the full response text that WebRequester read for a request.
 */
package com.pelbenia.android;

public interface PageCallback 
{ 
	  abstract void onPageLoaded(String page);
}
