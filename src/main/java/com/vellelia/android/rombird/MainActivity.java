/*
 * Fills a list from pages of records that AppService fetches, with each page arriving as a
 * RecordListEvent on the bus. The loading flag allows one request at a time: it is set when a page
 * is asked for and cleared only in onEvent. The first page is requested on start, and each further
 * page when the user scrolls to the end. A tap opens RecordDetailsActivity with the record id, and
 * the menu opens AddActivity.
 */
package com.vellelia.android.rombird;

import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelia.android.rombird.event.RecordListEvent;
import com.vellelia.android.rombird.record.Record;
import com.vellelia.android.rombird.service.AppService;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Lists the records page by page; a tap opens one, the menu opens the form for a new one.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends ActionBarActivity {
	/** Pages of the web API hold this many records. */
	private static final int PAGE_SIZE = 25;
	/**
	 * Set in afterViews, so getContext returns null until an instance has laid out its views.
	 */
	private static Context context;

	@ViewById Toolbar toolbar;
	@ViewById ListView list;

	@Bean public AppService appService;

	private ArrayAdapter<Record> adapter;
	/**
	 * True from a getRecords call until its RecordListEvent arrives; it keeps onScroll, which
	 * fires many times, from asking for the same page again.
	 */
	private boolean loading;

	/**
	 * The application context, for code that has no context of its own (RomBirdAPI).
	 */
	public static Context getContext() {
		return context;
	}

	@AfterViews
	public void afterViews() {
		context = getApplicationContext();
		setSupportActionBar(toolbar);

		adapter = new ArrayAdapter<Record>(this, R.layout.record_list_item, R.id.species) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates record_list_item and writes the record's toString into
				// R.id.species; the lines below overwrite that and fill the other four views.
				View row = super.getView(position, convertView, parent);
				Record record = getItem(position);
				((TextView) row.findViewById(R.id.species)).setText(record.getSpecies());
				((TextView) row.findViewById(R.id.species_lat)).setText(record.getSpecies_lat());
				((TextView) row.findViewById(R.id.date)).setText(record.getDataString());
				((TextView) row.findViewById(R.id.observer)).setText(record.getObserver());
				((TextView) row.findViewById(R.id.location)).setText(record.getLocation());
				return row;
			}
		};
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the record id is passed; the details screen loads the rest itself.
				RecordDetailsActivity_.intent(MainActivity.this)
						.recordId(adapter.getItem(position).getId()).start();
			}
		});

		// At the end of the list the page after the records shown is asked for.
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The totalItemCount check stops an empty list, where 0 + 0 >= 0, from asking for
				// a page. With 50 rows and the last one visible, 50 / 25 asks for page 2, the
				// third.
				if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loading = true;
					appService.getRecords(totalItemCount / PAGE_SIZE);
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
		// On a return from another screen the adapter already holds rows, so nothing is fetched
		// again; only an empty list asks for page 0.
		if (adapter.isEmpty() && !loading) {
			loading = true;
			appService.getRecords(0);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_new) {
			AddActivity_.intent(this).start();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@UiThread
	public void onEvent(RecordListEvent e) {
		if (e.list != null) {
			// A null list still clears loading below, so the next scroll to the end retries the
			// request.
			adapter.addAll(e.list);
		}
		loading = false;
	}
}
