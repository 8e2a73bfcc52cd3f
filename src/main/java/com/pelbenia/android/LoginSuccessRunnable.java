/*
 * Shows a short success toast, then closes the login activity; it touches the UI, so it must run
 * on the UI thread.
 */
package com.pelbenia.android;

import android.widget.Toast;

class LoginSuccessRunnable implements Runnable
{
	final NetLoginDialogActivity owner;

	LoginSuccessRunnable(NetLoginDialogActivity netLoginDialogActivity) 
	{
		owner = netLoginDialogActivity;
	}

	@Override
	public void run()
	{
		Toast.makeText(owner, "Login successful", Toast.LENGTH_SHORT).show();
		owner.finish();
	}
}
