package com.pelbenia.android;

import android.os.AsyncTask;

import java.io.IOException;

/**
 * Runs postPage off the UI thread, and the listener is called on that background thread.
 */
class PostPageTask extends AsyncTask<String, Integer, String> 
{
	final WebRequester owner;


	PostPageTask(WebRequester webRequester) 
	{
		owner=webRequester;
	}


	/**
	 * An IOException keeps the default message. Any other exception replaces it. A completed post
	 * yields the page text here.
	 */
	protected String postPage(String... params)
	{
		String source = "Unable to retrieve web page. URL may be invalid.";
		try 
		{
			source = owner.postPage(params);
		} 
		catch (IOException e) 
		{
			// don't assign source to whatever is left 
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			source = "Couldn't post to page!";
		}
		
		return source;
	}

	@Override
	protected String doInBackground(String... params)
	{
		return postPage(params);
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
