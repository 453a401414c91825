package com.vellelia.android.rombird;

import static com.vellelia.android.rombird.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vellelia.android.rombird.database.orm.RecordORM;
import com.vellelia.android.rombird.record.Record;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Records that came from the API are read back from the database on the next start. */
@RunWith(RomBirdTestRunner.class)
public class OfflineCacheTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.resetApp();
	}

	private static ListAdapter startList() throws Exception {
		final ListView list = (ListView) Robolectric.buildActivity(MainActivity_.class).setup().get()
				.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		return list.getAdapter();
	}

	@Test
	public void theNextStartListsTheStoredRecords() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		assertEquals(50, startList().getCount());
		waitFor(() -> RecordORM.getRecords(context, 0) != null && RecordORM.getRecords(context, 0).size() == 50);

		// The API would now give one page of 25, newest first; the database gives its page of 50,
		// oldest first.
		ListAdapter again = startList();
		List<Record> stored = RecordORM.getRecords(context, 0);
		assertEquals(50, again.getCount());
		for (int i = 0; i < 50; i++) {
			assertEquals(stored.get(i).getId(), ((Record) again.getItem(i)).getId());
		}
		assertEquals(true, stored.get(0).getDate().before(stored.get(49).getDate()));
	}
}
