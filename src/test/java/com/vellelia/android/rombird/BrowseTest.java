/*
 * Runs MainActivity under Robolectric against the records server. The tests check the first rows
 * against the JSON that served returns and scroll to the end to load more. They also tap a row and
 * the new-record menu item and check the activities started. A second test stops the server and
 * checks that the list keeps its rows and fetches again once the server is back.
 */
package com.vellelia.android.rombird;

import static com.vellelia.android.rombird.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelia.android.rombird.parser.JSONParser;
import com.vellelia.android.rombird.record.Record;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The record list, its next page, a tap, and the records kept for next time. */
@RunWith(RomBirdTestRunner.class)
public class BrowseTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.resetApp();
	}

	private static JSONObject served(int page) throws Exception {
		return new JSONParser().getJSONFromUrl("http://api.birdatlas.example/get/records/?page=" + page + "&locale=en");
	}

	private static TextView text(View row, int id) {
		return (TextView) row.findViewById(id);
	}

	@Test
	public void listsServedRecordsAsksForTheNextPageAndOpensARecordOrTheForm() throws Exception {
		MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list);
		// Rows arrive from background requests, so the test waits for them instead of counting
		// right after setup.
		waitFor(() -> list.getAdapter().getCount() > 0);

		// The first start lists the stand-in's two first pages, newest first.
		assertEquals(50, list.getAdapter().getCount());
		JSONObject page0 = served(0);
		JSONObject newest = page0.getJSONArray("Records").getJSONObject(0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(newest.getString("species"), text(row, R.id.species).getText().toString());
		assertEquals(newest.getString("species_lat"), text(row, R.id.species_lat).getText().toString());
		assertEquals(newest.getString("incarcator"), text(row, R.id.observer).getText().toString());
		assertEquals(newest.getString("location"), text(row, R.id.location).getText().toString());
		String[] ymd = newest.getString("date").split("-");
		// The API's year-month-day date is shown reversed, as day.month.year.
		assertEquals(ymd[2] + "." + ymd[1] + "." + ymd[0], text(row, R.id.date).getText().toString());

		// Selecting row 49 brings the end of the list into view, and MainActivity's onScroll asks
		// for page 50 / 25 = 2.
		list.setSelection(49);
		waitFor(() -> list.getAdapter().getCount() > 50);
		// Scrolled to its end, the list asks for the third page (and the fourth, as AppService does).
		assertEquals(Math.min(page0.getInt("AllRecordCount"), 100), list.getAdapter().getCount());
		assertEquals(served(2).getJSONArray("Records").getJSONObject(0).getInt("id"),
				((Record) list.getItemAtPosition(50)).getId());

		shadowOf(list).performItemClick(0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecordDetailsActivity_.class.getName(), started.getComponent().getClassName());
		// The id travels as a long extra, so the int from JSON is compared with getLongExtra.
		assertEquals(newest.getInt("id"), started.getLongExtra("com.vellelia.android.rombird.RECORD_ID", -1));

		shadowOf(activity).clickMenuItem(R.id.action_new);
		assertEquals(AddActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withTheApiDownTheListKeepsItsRecordsAndAsksAgainLater() throws Exception {
		final ListView list = (ListView) Robolectric.buildActivity(MainActivity_.class).setup().get()
				.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 50);
		// The stored counts show records added since the last fetch.
		RuntimeEnvironment.getApplication().getSharedPreferences("RomBirdUserPref", Context.MODE_PRIVATE).edit()
				.putInt("newCount", 70).putInt("oldCount", 60).commit();
		TestSupport.stopServer();
		list.setSelection(49);
		TestSupport.settle();
		// And again, with no new records counted.
		list.setSelection(0);
		list.setSelection(49);
		TestSupport.settle();
		assertEquals(50, list.getAdapter().getCount());
		assertTrue(TestSupport.crashes.toString(), TestSupport.crashes.isEmpty());

		TestSupport.startServer();
		list.setSelection(0);
		list.setSelection(49);
		// The list can grow here only if the failed fetches cleared MainActivity's loading flag,
		// which only a RecordListEvent does.
		waitFor(() -> list.getAdapter().getCount() > 50);
	}
}
