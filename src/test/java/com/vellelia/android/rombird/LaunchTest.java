/*
 * Resolves the package's launch intent and checks that it targets MainActivity_. It then builds
 * whatever activity the intent names and checks that its list already has an adapter after setup.
 */
package com.vellelia.android.rombird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(RomBirdTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherActivityOfTheManifestStartsWithItsList() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity_.class.getName(), launch.getComponent().getClassName());

		// The class comes from the intent itself, so the test follows the manifest instead of
		// naming the activity.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertNotNull(((ListView) activity.findViewById(R.id.list)).getAdapter());
	}
}
