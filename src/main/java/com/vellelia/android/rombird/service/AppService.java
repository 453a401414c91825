package com.vellelia.android.rombird.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.vellelia.android.rombird.Cache;
import com.vellelia.android.rombird.api.RomBirdAPI;
import com.vellelia.android.rombird.database.orm.CountyORM;
import com.vellelia.android.rombird.database.orm.RecordDetailsORM;
import com.vellelia.android.rombird.database.orm.RecordORM;
import com.vellelia.android.rombird.database.orm.SpeciesORM;
import com.vellelia.android.rombird.event.LoginEvent;
import com.vellelia.android.rombird.event.RecordDetailsEvent;
import com.vellelia.android.rombird.event.RecordImageEvent;
import com.vellelia.android.rombird.event.RecordListEvent;
import com.vellelia.android.rombird.event.SpeciesCountyEvent;
import com.vellelia.android.rombird.record.Record;
import com.vellelia.android.rombird.record.RecordDetails;
import com.vellelia.android.rombird.record.Species;
import com.vellelia.android.rombird.user.User;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONException;

/**
 * Singleton. Tasks that share a serial name (NETWORK, STORE, CACHE) run one at a time in submit
 * order, so each of database reads, API calls and writes stays ordered. Results go out only as
 * events on BUS.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AppService {
	public static String TAG = AppService.class.getSimpleName();
	/**
	 * The default bus, on which the activities register.
	 */
	public static final EventBus BUS = EventBus.getDefault();
	
	private RomBirdAPI api = new RomBirdAPI();
	
	@RootContext
	Context context;
	
	@Bean
	protected Cache cache;
	
	public static final String NETWORK = "NETWORK";
	public static final String STORE = "STORE";
	public static final String CACHE = "CACHE";
	
	private static SharedPreferences pref;
	
	@Background(serial = CACHE)
	public void getRecords(int page) {
		// load records from database; if no records in DB, fetch from API
		List<Record> recordList = RecordORM.getRecords(context, page);
		RecordListEvent recordListEvent = new RecordListEvent(recordList);
		
		// Fewer than 25 rows counts as a missing page, so a partly stored page is fetched again
		// from the API.
		if (recordList == null || recordList.size() < 25) { // fail fast: no data in database
			Log.i(TAG, "No records in database!");
			getAsyncRecords(page);
			return;
		} 
		BUS.post(recordListEvent);
	}
	
	@Background(serial=NETWORK)
	public void getAsyncRecords(int page) {
		// A failed fetch leaves the list empty.
		List<Record> recordList=new ArrayList<Record>();
		try {
			recordList = api.getRecords(page);
			// For any page above 0 the next page is appended too, so one call yields two pages.
			if(page>0){
				recordList.addAll(api.getRecords(page+1));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		SharedPreferences pref = context.getSharedPreferences("RomBirdUserPref", Context.MODE_PRIVATE);
		int newCount= pref.getInt("newCount", 0);
		int oldCount = pref.getInt("oldCount", 0);
		// Counts records added since the last fetch. With newCount 130 and oldCount 80, newRecords
		// is 50.
		int newRecords = newCount-oldCount;
		
		if(newRecords>0){
			int noOfMissingPages = 1;
			// On the first run (oldCount 0), or when the page came empty, one extra page is fetched.
			// Otherwise integer division floors the page count: 50 new records over a 25-row list
			// gives 2 pages, and 60 over 50 gives 1.
			if(oldCount!=0 && !recordList.isEmpty()) noOfMissingPages=(newRecords)/recordList.size();
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("oldCount", oldCount);
			editor.commit();
			
			// page is incremented before each fetch. From a nonzero page the loop therefore
			// fetches pages 0, 1, ...; from page 0 it fetches pages 1, 2, ....
			if(page!=0)page=-1;
			
			for(int i=noOfMissingPages;i>0;i--){
				try {
					page++;
					recordList.addAll(api.getRecords(page));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Stores newCount as oldCount, so the next call sees no new records until newCount grows
		// again.
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("oldCount", newCount);
		editor.commit();
		
		RecordListEvent recordListEvent = new RecordListEvent(recordList);
		BUS.post(recordListEvent);
		
		// store only when new records arrived or a non-first page was loaded
		if(newRecords!=0 || page!=0){
			storeRecordList(recordList);
		}		
	}
	
	@Background(serial=CACHE)
	public void getRecordDetails(long id) {
		// load record from database, then always refresh it from the API
		RecordDetails record = RecordDetailsORM.findRecordById(context, id);
		RecordDetailsEvent recordDetailsEvent = new RecordDetailsEvent(record);
		
		// The stored version is posted first and the API result follows, so listeners can get two
		// events for one id. A record missing from the database posts nothing here.
		if (record == null) {
			Log.i(TAG, "No records in database!");
		} else{
			BUS.post(recordDetailsEvent);
		}
		getAsyncRecordDetails(id);
	}
	
	@Background(serial=NETWORK)
	public void getAsyncRecordDetails(long id) {			
		RecordDetails recordDetails=null;

		try {
			recordDetails = api.getRecordDetails(id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Posted and stored only when the fetch gave a record.
		if (recordDetails == null) {
			return;
		}
		RecordDetailsEvent recordDetailsEvent = new RecordDetailsEvent(recordDetails);
		BUS.post(recordDetailsEvent);
		
		storeRecord(recordDetails);		
	}
	
	/*
	 * helper methods for asynchronously storing a list of records to the database
	 */
	@Background(serial = STORE)
	public void storeRecordList(List<Record> recordList) {
		for (Record record : recordList) {
			RecordORM.insertRecord(context, record);
		}
	}
	
	@Background(serial = STORE)
	public void storeRecord(RecordDetails recordDetails) {
		RecordDetailsORM.insertRecord(context, recordDetails);		
	}
	
	@Background(serial=NETWORK)
	public void getImage(String src) {
	    Bitmap bitmap = null;
	    try {
	        InputStream in = new URL(src).openStream();
	        bitmap = BitmapFactory.decodeStream(in);
	        in.close();
	    } catch (Exception e) {
	        Log.e("Error", e.getMessage());
	        e.printStackTrace();
	    }	    
	    // Any failure, including a bad URL or an unreadable stream, posts an event with a null
	    // bitmap.
	    RecordImageEvent recordImageEvent = new RecordImageEvent(bitmap);
		BUS.post(recordImageEvent);
	}
	
	/*
	 * helper methods for asynchronously login
	 */
	
	@Background(serial=NETWORK)
	public void login(String email, String password){
		User u=null;
		try {
			u = UserService.userSignIn(email,password);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Any exception from sign-in posts a LoginEvent with a null user.
		LoginEvent loginEvent = new LoginEvent(u);
		BUS.post(loginEvent);
	}
	
	@Background(serial = CACHE)
	public void getSpeciesCounties() {
		// load species and counties from database; if missing, fetch from API
		List<Species> speciesList = SpeciesORM.getSpecies(context);
		List<String> countiesList = CountyORM.getCounties(context);
		SpeciesCountyEvent speciesCountyEvent = new SpeciesCountyEvent(speciesList, countiesList);
		
		// Only null lists trigger the API fetch. Empty lists from the database are posted as they
		// are.
		if (speciesList == null || countiesList==null) { // fail fast: no data in database
			Log.i(TAG, "No species or counties in database!");
			getAsyncSpeciesCounties();
			return;
		} else{
			BUS.post(speciesCountyEvent);
		}
	}
	
	@Background(serial=NETWORK)
	public void getAsyncSpeciesCounties() {			
		// A failed fetch leaves its list empty.
		List<Species> speciesList=new ArrayList<Species>();
		List<String> countiesList=new ArrayList<String>();
		try {
			speciesList = api.getSpecies();
			// If getSpecies succeeds and getCounty throws, the species list is posted with no
			// counties.
			countiesList = api.getCounty();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		SpeciesCountyEvent speciesEvent = new SpeciesCountyEvent(speciesList, countiesList);
		BUS.post(speciesEvent);
		
		storeSpeciesList(speciesList);	
		storeCountyList(countiesList);
	}
	
	@Background(serial = STORE)
	public void storeSpeciesList(List<Species> speciesList) {
		for (Species species : speciesList) {
			SpeciesORM.insertSpecies(context, species);
		}
	}
	
	@Background(serial = STORE)
	public void storeCountyList(List<String> countiesList) {
		for (String county : countiesList) {
			CountyORM.insertCounty(context, county);
		}
	}
	
}
