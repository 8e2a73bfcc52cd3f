/*
 * Shows a login dialog that fills the screen width, wires the OK and register buttons to
 * listeners, and prefills the login field from saved preferences. When a JSON reply arrives,
 * performLogin pulls out its "atoken" field, saves the token and login together, and posts a
 * success or failure runnable to the UI thread. The static loadCredentials reads the same two
 * preference keys, so other screens can check the login state without opening this dialog.
 */
package com.pelbenia.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class NetLoginDialogActivity extends Activity {
	
	EditText loginField;
	EditText pinField;
	TextView noteText;
	private Button okButton;
	WebRequester apiClient;
	
	/**
	 * Both keys go through one editor, so they are written together, and commit() returns only
	 * after the write finishes.
	 */
	private void saveCredentials(Context context, String login, String atoken) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("atoken", atoken);
		editor.putString("login", login);
		editor.commit();
	}
	
	/**
	 * A token is accepted only if it is present, is not "error" and is exactly 32 characters long;
	 * a 31-character token goes to LoginFailedRunnable and a missing field goes to
	 * LoginFailedAltRunnable. Because results are posted with runOnUiThread, this method can run
	 * on a background thread.
	 */
	void performLogin(String jsonResponse) {
		String atoken = apiClient.getJsonString(jsonResponse, "atoken");
		if (atoken != null) {
			if (atoken.equals("error") || atoken.length() != 32) {
				runOnUiThread(new LoginFailedRunnable(this));
			} else {
				// The login is read from the field when the reply arrives, not when OK was
				// pressed.
				String login = loginField.getText().toString();
				saveCredentials(this, login, atoken);
				runOnUiThread(new LoginSuccessRunnable(this));
			}
		} else {
			runOnUiThread(new LoginFailedAltRunnable(this));
		}
	}

	/**
	 * Returns {token, login}. A missing key gives an empty string rather than null, so callers can
	 * call length() directly.
	 */
	public static String[] loadCredentials(Context context) {
		String[] credentials = new String[2];
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		credentials[0] = prefs.getString("atoken", "");
		credentials[1] = prefs.getString("login", "");
		return credentials;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new LoginResponseHandler(this, this);
		
		/* Set layout view */
		setContentView(R.layout.netlogin_dialog_layout);

		/* set layout width to fill screen width */
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);

		/* get user input fields */
		loginField = (EditText) findViewById(R.id.netlogin_login);
		pinField = (EditText) findViewById(R.id.netlogin_pin);
		noteText = (TextView) findViewById(R.id.netlogin_note2);

		/* get buttons */
		okButton = (Button) findViewById(R.id.OKdialogButton);
		okButton.setOnClickListener(new LoginClickListener(this));

		Button websiteButton = (Button) findViewById(R.id.dialogButtonWWW);
		websiteButton.setOnClickListener(new RegisterClickListener(this));

		/* Check SharedPreferences and populate login if found */
		String[] credentials = loadCredentials(this);

		// The login is filled in even when no token is stored.
		loginField.setText(credentials[1]);
		// Credentials count as present only when both strings are longer than one character, so a
		// one-letter login fails this check; the main activity's menu uses the same test.
		if (credentials[0].length() > 1 && credentials[1].length() > 1) {
			Toast.makeText(this, "Using Stored Access Token", Toast.LENGTH_SHORT).show();
			noteText.setText("You are already logged in using stored credentials. Log in again to track your exposure online?");
			noteText.setTextColor(getResources().getColor(R.color.RoyalBlue));
			noteText.invalidate();			
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
