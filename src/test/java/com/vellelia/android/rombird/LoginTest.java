/*
 * Covers signing in under Robolectric with the server up and the app reset before each test.
 * Opening AddActivity without a session sends the user to LoginActivity. A good sign-in stores the
 * user in "RomBirdUserPref", after which AddActivity stays open with the name fields filled. A
 * wrong password leaves the login screen open, shows a message and stores nothing.
 */
package com.vellelia.android.rombird;

import static com.vellelia.android.rombird.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Signing in from AddActivity's login check, and a refused sign-in. */
@RunWith(RomBirdTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.resetApp();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("RomBirdUserPref", Context.MODE_PRIVATE);
	}

	@Test
	public void addActivitySendsToLoginAndOpensWithTheSignedInUser() throws Exception {
		AddActivity_ add = Robolectric.buildActivity(AddActivity_.class).setup().get();
		// With no stored session, AddActivity finishes at once and starts LoginActivity_.
		assertTrue(add.isFinishing());
		Intent next = shadowOf(add).getNextStartedActivity();
		assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());

		// signIn gives back the login activity; it finishing shows that onEvent received a user
		// and wrote the preferences.
		assertTrue(signIn("ana.pop@example.org", "kingfisher").isFinishing());
		assertEquals("1", prefs().getString("userId", null));
		assertEquals("Ana", prefs().getString("userFirsName", null));
		assertEquals("Pop", prefs().getString("userLastName", null));
		assertFalse(prefs().getString("sessionToken", "").isEmpty());

		add = Robolectric.buildActivity(AddActivity_.class).setup().get();
		assertFalse(add.isFinishing());
		// The three name fields show the stored first and last names joined by a space.
		assertEquals("Ana Pop", ((EditText) add.findViewById(R.id.found)).getText().toString());
		assertEquals("Ana Pop", ((EditText) add.findViewById(R.id.observer)).getText().toString());
		assertEquals("Ana Pop", ((EditText) add.findViewById(R.id.photographer)).getText().toString());
	}

	@Test
	public void aWrongPasswordStoresNothingAndSaysSo() throws Exception {
		// A refused login returns a null user, so onEvent shows login_failed, returns before the
		// preferences are edited, and the activity stays open.
		assertFalse(signIn("ana.pop@example.org", "sparrow").isFinishing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
		assertNull(prefs().getString("sessionToken", null));
		assertNull(prefs().getString("userId", null));
	}
}
