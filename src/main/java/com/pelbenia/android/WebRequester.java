/*
 * Performs blocking HTTP GET and form POST requests with the Apache HTTP client, reads the whole
 * response body as text, hands it to the PageCallback listener and also returns it. fetchPageAsync
 * and postPageAsync first check for an active connection, then run the request on a GetPageTask or
 * PostPageTask, whose background step calls back into fetchPage or postPage. The listener
 * therefore runs on the task's worker thread, not the UI thread. Helpers also pull one field out
 * of a JSON object response and format device identifiers.
 */
package com.pelbenia.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebRequester 
{
	/**
	 * May be null; requests then still return the text but notify no one.
	 */
	PageCallback listener = null;
	Context context;


	WebRequester(Context c, PageCallback l) 
	{
		context = c;
		listener = l;		
	}

	/**
	 * Returns the page text, which the listener also gets.
	 */
	String fetchPage(String url) throws IOException, URISyntaxException
	{
		String pageSource = null;
		BufferedReader in = null;

		try
		{
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet();
			request.setURI(new URI(url));
			HttpResponse response = client.execute(request);

			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			// Every line, the last one included, gets the platform line separator appended, so a
			// two-line body comes back with a separator after each line.
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null)
			{
				sb.append(line + NL);
			}
			in.close();

			pageSource = sb.toString();

			if (listener != null)
			{
				// Called inside the try before returning, so an exception thrown by the listener
				// reaches the caller as a failure of the request.
				listener.onPageLoaded(pageSource);			
			}
			return pageSource;
		}
		finally
		{
			// Closes the reader when reading threw before the close above; on the normal path this
			// second close has no effect.
			if (in != null) 
			{
				try 
				{
					in.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * params[0] is the URL and the rest are name, value pairs, in the layout LoginClickListener
	 * builds.
	 */
	String postPage(String[] params) throws IOException
	{
		String pageSource = null;
		BufferedReader in = null;

		try
		{
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(params[0]);

			int len = params.length - 1;
			List<NameValuePair> nvps = new ArrayList <NameValuePair>(len);
			// Trace: five params give len 4 and pairs (1,2) and (3,4); four params give len 3, so
			// only (1,2) is sent and the unpaired last entry is dropped.
			for (int i = 1; i < len; i += 2) 
			{
				nvps.add(new BasicNameValuePair(params[i], params[i+1]));
			}
			// UrlEncodedFormEntity sends the pairs as an application/x-www-form-urlencoded body.
			post.setEntity(new UrlEncodedFormEntity(nvps));
			HttpResponse response = client.execute(post);

			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null)
			{
				sb.append(line + NL);
			}
			in.close();

			pageSource = sb.toString();

			if (listener != null)
			{
				listener.onPageLoaded(pageSource);			
			}
			return pageSource;
		}
		finally
		{
			if (in != null) 
			{
				try 
				{
					in.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}


	public String getDeviceModel() 
	{
		// Spaces become underscores, so a model of "A B" becomes "A_B".
		return android.os.Build.MODEL.replaceAll(" ", "_");
	}


	/**
	 * Returns the named field of a top-level JSON object. Returns null when the text does not
	 * parse to an object or the field is missing.
	 */
	public String getJsonString(String response, String field)
	{
		JSONTokener tokener;
		try 
		{
			tokener = new JSONTokener(response);
			Object value = tokener.nextValue();
			// nextValue can also yield an array, string, number or other value; anything that is
			// not an object falls through to the final null.
			JSONObject jsonResp = value instanceof JSONObject ? (JSONObject)value : null;

			if (jsonResp != null)
			{
				try 
				{
					// getString turns non-string values such as numbers into text, and throws when
					// the field is absent.
					return jsonResp.getString(field);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					return null;
				}

			}
		} 
		catch (JSONException e1) 
		{
			e1.printStackTrace();
			return null;
		}
		return null;
	}



	public void fetchPageAsync(String url)
	{
		ConnectivityManager connMgr = (ConnectivityManager)	context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// Without an active connection the request is skipped silently and the listener is never
		// called.
		if (networkInfo != null && networkInfo.isConnected()) 
		{
			new GetPageTask(this).execute(url);        
		}
		else
		{
			// No network connection available
		}
	}

	public void postPageAsync(String[] params)
	{
		ConnectivityManager connMgr = 
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) 
		{
			// The whole array is passed on, so doInBackground receives the URL and the pairs
			// unchanged.
			new PostPageTask(this).execute(params);        
		}
		else
		{
			// No network connection available
		}
	}



	public String getSerialSuffix() 
	{
		String serialString = android.os.Build.SERIAL;
		// Keeps the last seven characters; a serial shorter than seven throws
		// StringIndexOutOfBoundsException.
		return serialString.substring(serialString.length() - 7); 
	}
}
