/*
 * Reports a failed login with a short toast, then changes the note text to a red retry prompt and
 * redraws it; it touches views, so it must run on the UI thread.
 */
package com.pelbenia.android;

import android.widget.Toast;

class LoginFailedAltRunnable implements Runnable
{
	final NetLoginDialogActivity owner;

	LoginFailedAltRunnable(NetLoginDialogActivity netLoginDialogActivity) 
	{
		owner=netLoginDialogActivity;
	}

	@Override
	public void run() 
	{
		Toast.makeText(owner, "Login Failed", Toast.LENGTH_SHORT).show();
		owner.noteText.setText("Login failed, create an account or try again:");
		owner.noteText.setTextColor(owner.getResources().getColor(R.color.Red));
		owner.noteText.invalidate();
	}
}
