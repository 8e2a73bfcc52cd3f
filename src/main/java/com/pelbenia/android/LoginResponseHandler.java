/*
 * Connects the login dialog to the network: the constructor gives the activity a new WebRequester
 * with this handler as listener, so every response text goes to performLogin.
 */
package com.pelbenia.android;

import android.content.Context;

public class LoginResponseHandler implements PageCallback
{
	final NetLoginDialogActivity owner;

	public LoginResponseHandler(NetLoginDialogActivity netLoginDialogActivity, Context context) 
	{
		owner = netLoginDialogActivity;		
		owner.apiClient = new WebRequester(context, this);
	}

	@Override
	public void onPageLoaded(String page) 
	{
		owner.performLogin(page);
	}
}
