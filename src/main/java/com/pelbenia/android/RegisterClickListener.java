/*
 * On click, opens the registration page in a browser through an ACTION_VIEW intent, then closes
 * the dialog activity whether or not any app could handle the intent.
 */
package com.pelbenia.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class RegisterClickListener implements View.OnClickListener
{
	final NetLoginDialogActivity owner;

	RegisterClickListener(NetLoginDialogActivity netLoginDialogActivity) 
	{
		owner = netLoginDialogActivity;
	}

	public void onClick(View v) 
	{
		try 
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://uvtracker.example/register.php"));
			owner.startActivity(browserIntent);
		} 
		catch (ActivityNotFoundException e) 
		{
			// no browser available; the dialog closes anyway
		}
		owner.finish();
	}
}
