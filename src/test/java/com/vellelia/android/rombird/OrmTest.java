package com.vellelia.android.rombird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.vellelia.android.rombird.database.DatabaseHelper;
import com.vellelia.android.rombird.database.orm.CountyORM;
import com.vellelia.android.rombird.database.orm.RecordDetailsORM;
import com.vellelia.android.rombird.database.orm.RecordORM;
import com.vellelia.android.rombird.database.orm.SpeciesORM;
import com.vellelia.android.rombird.record.Record;
import com.vellelia.android.rombird.record.RecordDetails;
import com.vellelia.android.rombird.record.Species;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The offline cache's tables: what goes in comes back, in the order and pages the app reads. */
@RunWith(RomBirdTestRunner.class)
public class OrmTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void recordDetailsComeBackWithEveryFieldAndImage() {
		RecordDetails record = new RecordDetails(7, new Date(1400000000000L), "White Stork", "Ciconia ciconia",
				"Ana Pop", "Turda/Turda", "2026-12-16", 3, "Ana Pop", 1, "Ion", "Mara", "Pair", "Adult",
				"On a chimney", "Cluj", "Turda", new ArrayList<String>(Arrays.asList("http://a/1.jpg", "http://a/2.jpg")));
		RecordDetailsORM.insertRecord(context, record);

		RecordDetails stored = RecordDetailsORM.findRecordById(context, 7);
		assertEquals(record.getDate(), stored.getDate());
		assertEquals("Ciconia ciconia", stored.getSpecies_lat());
		assertEquals("Cluj", stored.getLocation_judetul());
		assertEquals("Turda", stored.getLocation_localitate());
		assertEquals(Integer.valueOf(3), stored.getNr_exemplar());
		assertEquals(Integer.valueOf(1), stored.getIncarcator_id());
		assertEquals("Ion", stored.getGasit());
		assertEquals("Mara", stored.getFotografiat());
		assertEquals("Adult", stored.getVarsta());
		assertEquals("On a chimney", stored.getDescriere());
		assertEquals(record.getImages(), stored.getImages());
		assertNull(RecordDetailsORM.findRecordById(context, 8));
	}

	@Test
	public void recordPagesAreOldestFirstAndAStoredIdIsReplaced() {
		for (int i = 1; i <= 5; i++) {
			RecordORM.insertRecord(context, new Record(i, new Date(1000L * (10 - i)), "s" + i, "l" + i, "o", "p"));
		}
		RecordORM.insertRecord(context, new Record(5, new Date(1000L * 5), "again", "l", "o", "p"));

		List<Record> page = RecordORM.getRecords(context, 1, 2);
		assertEquals(2, page.size());
		assertEquals(3, page.get(0).getId());
		assertEquals(2, page.get(1).getId());
		assertEquals("again", RecordORM.findRecordById(context, 5).getSpecies());
		assertEquals(5, RecordORM.getRecords(context, 0).size());
		assertNull(RecordORM.getRecords(context, 1));
	}

	@Test
	public void aBatchThatFillsTheDiskLeavesNoTransactionOpen() {
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		db.setMaximumSize(db.getPageSize() * 8);
		List<Record> batch = new ArrayList<Record>();
		for (int i = 1; i <= 200; i++) {
			batch.add(new Record(i, new Date(), "species " + i, "", "o", new String(new char[500])));
		}
		try {
			RecordORM.insertRecords(context, batch);
			fail();
		} catch (SQLiteException expected) {
		}
		assertFalse(db.inTransaction());
	}

	@Test
	public void speciesAreFoundByCommonOrLatinNameWhateverTheCase() {
		SpeciesORM.insertSpecies(context, new Species(1, "Great Tit", "Parus major"));
		SpeciesORM.insertSpecies(context, new Species(3, "White Stork", "Ciconia ciconia"));
		SpeciesORM.insertSpecies(context, new Species(5, "Great White Pelican", "Pelecanus onocrotalus"));

		assertEquals("White Stork", SpeciesORM.getSpeciesByName(context, "CICONIA").get(0).getSpecies());
		assertEquals(2, SpeciesORM.getSpeciesByName(context, "great").size());
		assertNull(SpeciesORM.getSpeciesByName(context, "stork's"));
		assertEquals(3, SpeciesORM.getSpecies(context).size());
	}

	@Test
	public void countiesComeBackInTheOrderStored() {
		assertNull(CountyORM.getCounties(context));
		for (String county : Arrays.asList("Tulcea", "Alba", "Cluj")) {
			CountyORM.insertCounty(context, county);
		}
		assertEquals(Arrays.asList("Tulcea", "Alba", "Cluj"), CountyORM.getCounties(context));
	}
}
