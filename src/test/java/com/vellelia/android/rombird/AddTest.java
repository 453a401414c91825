/*
 * Drives AddActivity under Robolectric against the server the tests reach, with a user already
 * signed in. open builds the activity and waits until its form shows. Helpers then act as a user
 * would: they pick a date, type a species and choose from the suggestions, pick spinner entries,
 * simulate GPS fixes and return a camera or gallery photo. Results are checked on the form, and
 * what was sent is read back with JSONParser from the record endpoints. Later tests stop the
 * server or hold the background queue to check the failure paths.
 */
package com.vellelia.android.rombird;

import static com.vellelia.android.rombird.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.vellelia.android.rombird.database.orm.CountyORM;
import com.vellelia.android.rombird.parser.JSONParser;
import com.vellelia.android.rombird.service.AppService;

import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

/** A new observation, signed in, with its position and photos. */
@RunWith(RomBirdTestRunner.class)
public class AddTest {
	private ActivityController<AddActivity_> controller;
	private AddActivity_ activity;

	@Before
	public void setUp() throws Exception {
		// Each test starts from a reset app with a user signed in, so AddActivity does not send
		// the user to LoginActivity.
		TestSupport.startServer();
		TestSupport.resetApp();
		TestSupport.signIn("ana.pop@example.org", "kingfisher");
	}

	/** Opens the form, signed in; gives it once the species and counties have come. */
	private void open() throws Exception {
		controller = Robolectric.buildActivity(AddActivity_.class).setup();
		activity = controller.get();
		final View form = activity.findViewById(R.id.form_container);
		waitFor(() -> form.getVisibility() == View.VISIBLE);
		// The progress bar must be gone once the form shows, so the two switch together.
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
	}

	private EditText edit(int id) {
		return (EditText) activity.findViewById(id);
	}

	/**
	 * Matches on toString, which for SpinnerElement is its label, and fails the test if no entry
	 * has that label.
	 */
	private static void select(Spinner spinner, String label) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equals(label)) {
				spinner.setSelection(i);
				return;
			}
		}
		throw new AssertionError("no " + label);
	}

	private void locate(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The next fix comes after the requested update interval.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	/**
	 * Produces a solid-colour JPEG at quality 90. The size sets the test case: 4000 by 3000 for
	 * the scaling check and 32 by 24 elsewhere.
	 */
	private static byte[] jpeg(int color, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Picks an item of the photo dialog; gives the camera or gallery request it starts. */
	private Intent photoDialog(int item) {
		activity.findViewById(R.id.buttonLoadPicture).performClick();
		// Item 0 starts the camera and item 1 the gallery, as photoDialog(0) and
		// choosePhotoFromLibrary use them.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
		return shadowOf(activity).getNextStartedActivity();
	}

	private void choosePhotoFromLibrary() throws Exception {
		File file = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jpeg(0xFF2E7D32, 32, 24));
		}
		// The gallery result points at a real temp file holding a JPEG, so the activity can decode
		// it from its Uri.
		shadowOf(activity).receiveResult(photoDialog(1), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	private static JSONObject newestServed() throws Exception {
		JSONArray page = new JSONParser().getJSONFromUrl("http://api.birdatlas.example/get/records/?page=0&locale=en")
				.getJSONArray("Records");
		// Index 0 of page 0 is the newest record, so comparing its id before and after shows
		// whether anything was added.
		return page.getJSONObject(0);
	}

	/** Fills every field as a user would, with a chosen photo. */
	private void fillForm() throws Exception {
		edit(R.id.date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 11 is the twelfth month, as the "16.12.2026"
		// check below confirms.
		picker.updateDate(2026, 11, 16);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertEquals("16.12.2026", edit(R.id.date).getText().toString());

		final AutoCompleteTextView species = (AutoCompleteTextView) activity.findViewById(R.id.species);
		species.setText("hoopoe");
		// The suggestions are filled on the filter's worker thread, so the test waits until
		// exactly one species matches "hoopoe" before choosing it.
		waitFor(() -> species.getAdapter().getCount() == 1);
		species.getOnItemClickListener().onItemClick(null, null, 0, 0);

		edit(R.id.ex).setText("3");
		select((Spinner) activity.findViewById(R.id.sex), "Male");
		select((Spinner) activity.findViewById(R.id.age), "Adult");
		select((Spinner) activity.findViewById(R.id.county), "Cluj");
		edit(R.id.location).setText("Turda");
		edit(R.id.comment).setText("Near the salt mine");
		locate(46.57, 23.78);
		choosePhotoFromLibrary();
	}

	@Test
	public void sendsTheFilledFormAndTheStandInStoresItAsANewRecord() throws Exception {
		open();
		// The county spinner starts with its placeholder; counties fetched from the API are kept.
		Spinner county = (Spinner) activity.findViewById(R.id.county);
		assertEquals(activity.getString(R.string.choose_county), county.getItemAtPosition(0).toString());
		// The spinner holds the counties from the database plus the placeholder at position 0,
		// hence the count minus one.
		waitFor(() -> CountyORM.getCounties(RuntimeEnvironment.getApplication()) != null
				&& CountyORM.getCounties(RuntimeEnvironment.getApplication()).size() == county.getCount() - 1);

		fillForm();
		ShadowToast.reset();
		shadowOf(activity).clickMenuItem(R.id.action_add);
		// The activity finishes as soon as send is tapped; the result appears later as the "Sent"
		// toast.
		assertTrue(activity.isFinishing());
		waitFor(() -> "Sent".equals(ShadowToast.getTextOfLatestToast()));

		JSONObject listed = newestServed();
		assertEquals("Eurasian Hoopoe", listed.getString("species"));
		// The location is sent as the place typed, a comma and the county chosen. The date is sent
		// year-first with dashes.
		assertEquals("Turda, Cluj", listed.getString("location"));
		assertEquals("2026-12-16", listed.getString("date"));
		JSONObject record = new JSONParser().getJSONFromUrl(
				"http://api.birdatlas.example/get/record/?id=" + listed.getInt("id") + "&locale=en");
		assertEquals(3, record.getInt("nr_exemplar"));
		assertEquals("Male", record.getString("genre"));
		assertEquals("Adult", record.getString("varsta"));
		// The observer is built from the stored first and last names of the signed-in user.
		assertEquals("Ana Pop", record.getString("observator"));
		assertEquals("Near the salt mine", record.getString("descriere"));
		assertEquals(1, record.getJSONArray("images").length());

		// The app shows it with its photo.
		Intent open = new Intent(activity, RecordDetailsActivity_.class)
				.putExtra("com.vellelia.android.rombird.RECORD_ID", (long) listed.getInt("id"));
		// The extra key and a long id match what MainActivity passes through the generated intent
		// builder.
		final LinearLayout cards = (LinearLayout) Robolectric.buildActivity(RecordDetailsActivity_.class, open)
				.setup().get().findViewById(R.id.imgHolder);
		waitFor(() -> cards.getChildCount() == 1);
	}

	@Test
	public void anEmptyRequiredFieldIsMarkedAndNothingIsSent() throws Exception {
		open();
		// The newest id, read before the failed send, is compared again at the end to show that
		// nothing reached the server.
		int newest = newestServed().getInt("id");
		edit(R.id.ex).setText("1");
		edit(R.id.location).setText("Turda");
		edit(R.id.geoPosition).setText("46.57, 23.78");

		shadowOf(activity).clickMenuItem(R.id.action_add);
		assertFalse(activity.isFinishing());
		assertEquals("All marked fields are required", ShadowToast.getTextOfLatestToast());
		assertNotNull(edit(R.id.date).getError());
		assertNotNull(((AutoCompleteTextView) activity.findViewById(R.id.species)).getError());
		// Location was filled in, so it carries no error while the empty date and species do.
		assertNull(edit(R.id.location).getError());
		assertEquals(newest, newestServed().getInt("id"));
	}

	@Test
	public void eachFixFillsThePositionAndMovesTheOneMarker() throws Exception {
		open();
		locate(46.57, 23.78);
		// The position field shows latitude, a comma and a space, then longitude.
		assertEquals("46.57, 23.78", edit(R.id.geoPosition).getText().toString());
		locate(45.79, 24.15);
		assertEquals("45.79, 24.15", edit(R.id.geoPosition).getText().toString());

		GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// The second fix moves the single marker and the camera to the new place instead of adding
		// a marker.
		assertEquals(1, map.getMarkers().size());
		assertEquals(45.79, map.getMarkers().get(0).getPosition().latitude, 0);
		assertEquals(24.15, map.getCamera().target.longitude, 0);
	}

	@Test
	public void aTakenAndAChosenPhotoEachAddACard() throws Exception {
		open();
		LinearLayout imgHolder = (LinearLayout) activity.findViewById(R.id.imgHolder);
		Intent camera = photoDialog(0);
		// A full-resolution photo comes out scaled down.
		final byte[] photo = jpeg(0xFF0277BD, 4000, 3000);
		// The camera writes to AddActivity.fileUri, so the bytes are served for that Uri before
		// the result comes back.
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(AddActivity.fileUri,
				() -> new ByteArrayInputStream(photo));
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(1, imgHolder.getChildCount());
		Bitmap shown = ((BitmapDrawable) ((ImageView) imgHolder.findViewById(R.id.img)).getDrawable()).getBitmap();
		// A 4000-pixel-wide photo is shown 1000 pixels wide.
		assertEquals(1000, shown.getWidth());

		choosePhotoFromLibrary();
		assertEquals(2, imgHolder.getChildCount());
	}

	@Test
	public void aPhotoTakenWhileTheAppWasGoneStillAddsACard() throws Exception {
		open();
		photoDialog(0);
		// The request code is kept so the recreated activity can be handed the same result.
		int request = shadowOf(activity).getNextStartedActivityForResult().requestCode;
		Uri photo = AddActivity.fileUri;
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(photo,
				() -> new ByteArrayInputStream(jpeg(0xFF0277BD, 32, 24)));
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		// The process ends while the camera is open, and its static fields with it.
		AddActivity.fileUri = null;

		activity = Robolectric.buildActivity(AddActivity_.class).setup(state).get();
		// One card appears only if the activity restores the photo Uri from the saved state,
		// because the static field was cleared above.
		activity.onActivityResult(request, Activity.RESULT_OK, null);
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.imgHolder)).getChildCount());
	}

	@Test
	public void aSendTappedBeforeTheCountiesCameMarksTheCounty() throws Exception {
		// The database read of species and counties waits behind this.
		CompletableFuture<Void> hold = new CompletableFuture<>();
		// BackgroundExecutor runs tasks with the same serial one after another, so the activity's
		// AppService.CACHE reads queue behind this join until hold completes.
		BackgroundExecutor.execute(hold::join, "", AppService.CACHE);
		try {
			activity = Robolectric.buildActivity(AddActivity_.class).setup().get();
			shadowOf(activity).clickMenuItem(R.id.action_add);
		} finally {
			// Completing in finally keeps the serial queue from staying blocked for later tests,
			// even if the activity fails to build.
			hold.complete(null);
		}
		assertFalse(activity.isFinishing());
		assertNotNull(((TextView) activity.findViewById(R.id.textCounty)).getError());
	}

	@Test
	public void withTheApiDownTheFormOpensWithNoSpeciesOrCounties() throws Exception {
		TestSupport.stopServer();
		open();
		// A count of 1 means the county spinner holds only its placeholder.
		assertEquals(1, ((Spinner) activity.findViewById(R.id.county)).getCount());
		TestSupport.settle();
		assertTrue(TestSupport.crashes.toString(), TestSupport.crashes.isEmpty());
	}

	@Test
	public void aSendWithTheApiDownSaysItWasNotSent() throws Exception {
		open();
		fillForm();
		// The server is stopped after the form is filled, so only the send itself fails.
		TestSupport.stopServer();
		shadowOf(activity).clickMenuItem(R.id.action_add);
		waitFor(() -> "Not sent".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(TestSupport.crashes.toString(), TestSupport.crashes.isEmpty());
	}
}
