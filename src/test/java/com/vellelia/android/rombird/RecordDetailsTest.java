package com.vellelia.android.rombird;

import static com.vellelia.android.rombird.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelia.android.rombird.database.orm.RecordDetailsORM;
import com.vellelia.android.rombird.record.RecordDetails;
import com.vellelia.android.rombird.service.AppService;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** A record's fields, title and images, kept for the next opening. */
@RunWith(RomBirdTestRunner.class)
public class RecordDetailsTest {
	/** A record of the stand-in's own data with two images. */
	private static final long RECORD_ID = 60;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.resetApp();
	}

	private static ActivityController<RecordDetailsActivity_> build(long id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordDetailsActivity_.class)
				.putExtra("com.vellelia.android.rombird.RECORD_ID", id);
		return Robolectric.buildActivity(RecordDetailsActivity_.class, intent);
	}

	private static ActivityController<RecordDetailsActivity_> open() throws Exception {
		ActivityController<RecordDetailsActivity_> controller = build(RECORD_ID).setup();
		final LinearLayout imgHolder = (LinearLayout) controller.get().findViewById(R.id.imgHolder);
		waitFor(() -> imgHolder.getChildCount() == 2);
		return controller;
	}

	private static String text(RecordDetailsActivity_ activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheRecordWithOneCardPerImageAndKeepsItForNextTime() throws Exception {
		ActivityController<RecordDetailsActivity_> controller = open();
		RecordDetailsActivity_ activity = controller.get();
		assertEquals("Eurasian Hoopoe/Upupa epops", activity.getSupportActionBar().getTitle());
		assertEquals("25.10.2026", text(activity, R.id.date));
		assertEquals("4", text(activity, R.id.nr_exemplar));
		assertEquals("Pair", text(activity, R.id.sex));
		assertEquals("Cluj", text(activity, R.id.location_judetul));
		assertEquals("Cluj-Napoca", text(activity, R.id.location_localitate));
		assertEquals("Mihai Ionescu", text(activity, R.id.observator));
		assertEquals("Mihai Ionescu", text(activity, R.id.gasit));
		assertEquals("Mihai Ionescu", text(activity, R.id.fotografiat));
		assertEquals("2026-10-25", text(activity, R.id.date_incarcare));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollView).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.loadingBar).getVisibility());

		waitFor(() -> RecordDetailsORM.findRecordById(RuntimeEnvironment.getApplication(), RECORD_ID) != null);
		RecordDetails stored = RecordDetailsORM.findRecordById(RuntimeEnvironment.getApplication(), RECORD_ID);
		assertEquals("Eurasian Hoopoe", stored.getSpecies());
		assertEquals(Integer.valueOf(4), stored.getNr_exemplar());
		assertEquals(Arrays.asList("http://birdatlas.example/images/bird1.jpg",
				"http://birdatlas.example/images/bird2.jpg"), stored.getImages());
		controller.pause().stop().destroy();

		// Opened again, the stored record comes first and the API's after it: still one card an image.
		activity = open().get();
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			waitFor(() -> true);
		}
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.imgHolder)).getChildCount());
	}

	@Test
	public void aStoredRecordStaysOpenWhenTheApiHasNoneUnderItsId() throws Exception {
		long id = 100000;
		RecordDetailsORM.insertRecord(RuntimeEnvironment.getApplication(), new RecordDetails((int) id,
				new Date(1400000000000L), "White Stork", "Ciconia ciconia", "Ana Pop", "Turda/Turda", "2014-05-13",
				3, "Ana Pop", 1, "Ana Pop", "Ana Pop", "Pair", "Adult", "On a chimney", "Cluj", "Turda",
				new ArrayList<String>(Arrays.asList("http://birdatlas.example/images/bird1.jpg"))));
		// Created only: the stored record is read and posted before onStart.
		ActivityController<RecordDetailsActivity_> controller = build(id).create();
		CompletableFuture<Void> read = new CompletableFuture<>();
		BackgroundExecutor.execute(() -> read.complete(null), "", AppService.CACHE);
		read.get(20, TimeUnit.SECONDS);
		controller.start().resume();
		final RecordDetailsActivity_ activity = controller.get();
		waitFor(() -> "Turda".equals(text(activity, R.id.location_localitate)));

		// Once the API's refusal has come back.
		TestSupport.settle();
		assertFalse(activity.isFinishing());
		assertEquals("White Stork/Ciconia ciconia", activity.getSupportActionBar().getTitle());
		assertEquals("13.05.2014", text(activity, R.id.date));
		assertEquals("Turda", text(activity, R.id.location_localitate));
		controller.pause().stop().destroy();
	}
}
