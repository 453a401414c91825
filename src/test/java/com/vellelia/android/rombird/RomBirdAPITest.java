package com.vellelia.android.rombird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.vellelia.android.rombird.api.RomBirdAPI;
import com.vellelia.android.rombird.parser.JSONParser;
import com.vellelia.android.rombird.record.Record;
import com.vellelia.android.rombird.record.RecordDetails;
import com.vellelia.android.rombird.record.Species;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

/** How RomBirdAPI maps the web API's answers (from the stand-in) into the app's records. */
@RunWith(RomBirdTestRunner.class)
public class RomBirdAPITest {
	private final RomBirdAPI api = new RomBirdAPI();

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// MainActivity gives RomBirdAPI its context as it is created.
		Robolectric.buildActivity(MainActivity_.class).create();
	}

	@Test
	public void aPageMapsEachRecordAndKeepsTheServersTotalCount() throws Exception {
		JSONObject served = new JSONParser().getJSONFromUrl("http://api.birdatlas.example/get/records/?page=1&locale=en");
		JSONObject first = served.getJSONArray("Records").getJSONObject(0);

		List<Record> page = api.getRecords(1);
		assertEquals(25, page.size());
		Record record = page.get(0);
		assertEquals(first.getInt("id"), record.getId());
		assertEquals(first.getString("date"), new SimpleDateFormat("yyyy-MM-dd").format(record.getDate()));
		assertEquals(first.getString("species"), record.getSpecies());
		assertEquals(first.getString("species_lat"), record.getSpecies_lat());
		assertEquals(first.getString("incarcator"), record.getObserver());
		assertEquals(first.getString("location"), record.getLocation());
		assertEquals(served.getInt("AllRecordCount"), RuntimeEnvironment.getApplication()
				.getSharedPreferences("RomBirdUserPref", Context.MODE_PRIVATE).getInt("newCount", -1));
	}

	@Test
	public void recordDetailsGiveImageAddressesOrAnEmptyList() throws Exception {
		RecordDetails record = api.getRecordDetails(60);
		assertEquals(Arrays.asList("http://birdatlas.example/images/bird1.jpg",
				"http://birdatlas.example/images/bird2.jpg"), record.getImages());
		assertEquals("Cluj", record.getLocation_judetul());
		assertEquals("Cluj-Napoca", record.getLocation_localitate());
		assertEquals(Integer.valueOf(4), record.getNr_exemplar());
		assertEquals(Integer.valueOf(2), record.getIncarcator_id());
		assertEquals("Pair", record.getGenre());

		assertTrue(api.getRecordDetails(1).getImages().isEmpty());
	}

	@Test(expected = JSONException.class)
	public void anUnknownRecordIsAJSONException() throws Exception {
		api.getRecordDetails(100000);
	}

	@Test
	public void speciesAndCountiesAreListedInTheServersOrder() throws Exception {
		List<Species> species = api.getSpecies();
		assertEquals(8, species.size());
		assertEquals(1, species.get(0).getId());
		assertEquals("Great Tit/Parus major", species.get(0).toString());

		List<String> counties = api.getCounty();
		assertEquals(42, counties.size());
		assertEquals("Alba", counties.get(0));
		assertEquals("Vrancea", counties.get(41));
	}
}
