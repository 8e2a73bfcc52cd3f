/*
 * On click, posts the login and pass values from the dialog's two fields as a form through the
 * activity's WebRequester, whose listener gets the reply.
 */
package com.pelbenia.android;

import android.view.View;

class LoginClickListener implements View.OnClickListener
{

	final NetLoginDialogActivity owner;

	LoginClickListener(NetLoginDialogActivity netLoginDialogActivity) 
	{
		owner = netLoginDialogActivity;
	}

	public void onClick(View v) 
	{
		String[] params = {"https://uvtracker.example/get_atoken.php", "login", owner.loginField.getText().toString(), "pass", owner.pinField.getText().toString()};
		owner.apiClient.postPageAsync(params);
	}
}
