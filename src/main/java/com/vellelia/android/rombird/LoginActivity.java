/*
 * Sends the typed e-mail and password to AppService.login and waits for the LoginEvent that
 * EventBus delivers back to onEvent. If the event holds no user, a short message is shown and the
 * screen stays open. If it holds a user, the session token, id and names are written and the
 * activity closes. The answer is only handled while the activity sits between onStart and onStop.
 */
package com.vellelia.android.rombird;

import android.content.SharedPreferences;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.Toast;

import com.vellelia.android.rombird.event.LoginEvent;
import com.vellelia.android.rombird.service.AppService;
import com.vellelia.android.rombird.user.User;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Signs the user in and keeps the session in the "RomBirdUserPref" preferences that AddActivity
 * and AddRecordTask read.
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends ActionBarActivity {

	@ViewById Toolbar toolbar;
	@ViewById EditText email;
	@ViewById EditText password;

	@Bean public AppService appService;

	@AfterViews
	public void afterViews() {
		setSupportActionBar(toolbar);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the unregister in onStop; onEvent receives LoginEvent only while registered.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Click
	void sign_in() {
		// The fields are sent as typed, without trimming; the outcome arrives later through
		// onEvent, not as a return value.
		appService.login(email.getText().toString(), password.getText().toString());
	}

	@UiThread
	public void onEvent(LoginEvent e) {
		User user = e.loggedUser;
		if (user == null) {
			Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		SharedPreferences.Editor editor = getApplication().getSharedPreferences("RomBirdUserPref", MODE_PRIVATE).edit();
		editor.putString("sessionToken", user.getSessionToken());
		editor.putString("userId", user.getId());
		editor.putString("userFirsName", user.getFirstName());
		editor.putString("userLastName", user.getLastName());
		// commit writes synchronously, so the values are stored before finish returns to the
		// screen that reads them.
		editor.commit();
		finish();
	}
}
