package com.pelbenia.android;

import android.os.AsyncTask;

import java.io.IOException;

/**
 * Runs fetchPage off the UI thread, and the listener is called on that background thread.
 */
class GetPageTask extends AsyncTask<String, Integer, String> 
{
	final WebRequester owner;


	GetPageTask(WebRequester webRequester) 
	{
		owner=webRequester;
	}


	/**
	 * An IOException keeps the default message. Any other exception replaces it. A completed fetch
	 * yields the page text here.
	 */
	protected String loadPage(String... urls)
	{
		String source = "Unable to retrieve web page. URL may be invalid.";
		try 
		{
			source = owner.fetchPage(urls[0]);
		} 
		catch (IOException e) 
		{
			// don't assign source to whatever is left 
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			source = "Couldn't retrieve page!";
		}
		
		return source;
	}

	@Override
	protected String doInBackground(String... urls)
	{
		return loadPage(urls);
	}

	
	protected void onPostExecute(String result)
	{
		deliverResult(result);
	}

	
	/**
	 * Empty; page text reaches callers through the WebRequester listener.
	 */
	protected void deliverResult(String result) 
	{
	}
	
	
}
