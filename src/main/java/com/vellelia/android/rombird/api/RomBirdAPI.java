/*
 * Fetches bird records, one record's details, the species list and the county list as JSON from
 * the bird atlas web API, sending the device language as the locale parameter, and converts them
 * into Record, RecordDetails, Species and String objects. Each list or detail call builds its own
 * JSONParser and throws JSONException when an expected key is missing. getRecords also saves the
 * server's total record count to the app's shared preferences, and getBitmapFromURL downloads and
 * decodes a single image.
 */
package com.vellelia.android.rombird.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.vellelia.android.rombird.MainActivity_;
import com.vellelia.android.rombird.parser.JSONParser;
import com.vellelia.android.rombird.record.Record;
import com.vellelia.android.rombird.record.RecordDetails;
import com.vellelia.android.rombird.record.Species;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RomBirdAPI 
{
	/**
	 * Static and set anew on each getRecords call, so all instances share the last reference
	 * obtained.
	 */
	private static SharedPreferences pref;

	public List<Record> getRecords(int current_page)
			throws JSONException {
	
		JSONParser jParser = new JSONParser();
	
		// getting JSON from URL
		JSONObject jObj = jParser.getJSONFromUrl("http://api.birdatlas.example/get/records/?page=" + current_page + "&locale=" + Locale.getDefault().getLanguage());
		Log.i("ROMBIRD","Geting records for page " + current_page);
		
		List<Record> rez = new ArrayList<Record>();		
		JSONArray a = jObj.getJSONArray("Records");
		// The total record count from the response, not the number of records on this page.
		int nrRecords = jObj.getInt("AllRecordCount");

		// Store the number of the new records
		pref = MainActivity_.getContext().getSharedPreferences("RomBirdUserPref", Context.MODE_PRIVATE);
		// commit writes synchronously, so "newCount" is stored before any records are returned.
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("newCount", nrRecords);
		editor.commit();
		
		// Each element of "Records" becomes one Record, in the order the server sent them.
		for (int i = 0; i < a.length(); i++) {
			
			// Convert the API date to a Java date
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	        Date d = new Date();
			try {
				// A date string not in year-month-day form throws ParseException and falls back to
				// the current time, so a bad date never drops the record.
				d = sdf.parse(a.getJSONObject(i).getString("date"));
				
			} catch (ParseException e) {
				
				d = new Date();
				
			}
	        
			rez.add(new Record(a.getJSONObject(i).getInt("id"),
					d,
					a.getJSONObject(i).getString("species"),
					a.getJSONObject(i).getString("species_lat"),
					a.getJSONObject(i).getString("incarcator"),
					a.getJSONObject(i).getString("location")));
		}

		return rez;

	}

	public RecordDetails getRecordDetails(long id)
			throws JSONException {

		JSONParser jParser = new JSONParser();

		// getting JSON from URL
		JSONObject jObj = jParser.getJSONFromUrl("http://api.birdatlas.example/get/record/?id=" + id + "&locale=" + Locale.getDefault().getLanguage());

		// Holds the key names of the response; it is used only to check whether an "images" key
		// exists.
		JSONArray a = jObj.names();
		
		ArrayList<String> imagesUrls = new ArrayList<String>();	
		// A response with no "images" key yields an empty image list rather than a JSONException.
		if(inJSONArray(a,"images"))
		{
		    JSONArray c = jObj.getJSONArray("images");
		    for( int j = 0; j < c.length(); j++){
		        // Each image entry is treated as a path and prefixed with the site root to form a
		        // full URL.
		        imagesUrls.add("http://birdatlas.example/"+c.get(j));
		    }
		}
		
		
		// Convert the API date to a Java date
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
		try {
			date = sdf.parse(jObj.getString("date"));
		} catch (ParseException e) {
			
			date = new Date();
			
		}
		
        
		RecordDetails rez = new RecordDetails(jObj.getInt("id"),
				date,
				jObj.getString("species"), 
				jObj.getString("species_lat"), 
				jObj.getString("observator"), 
				jObj.getString("location_localitate") + "/" + jObj.getString("location_judetul"),
				jObj.getString("date_incarcare"), 
				jObj.getInt("nr_exemplar"), 
				jObj.getString("incarcator"), 
				jObj.getInt("incarcator_id"), 
				jObj.getString("gasit"), 
				jObj.getString("fotografiat"), 
				jObj.getString("genre"), 
				jObj.getString("varsta"), 
				jObj.getString("descriere"),
				jObj.getString("location_judetul"),
				jObj.getString("location_localitate"),
				imagesUrls);
		
		return rez;
	}
	
	public List<Species> getSpecies()
			throws JSONException {
		
		JSONParser jParser = new JSONParser();
		
		// getting JSON from URL
		JSONArray a = jParser.getJSONArrayFromUrl("http://api.birdatlas.example/get/species/?locale="  + Locale.getDefault().getLanguage());
		Log.d("ROMBIRD","Geting Species");
		
		ArrayList<Species> list = new ArrayList<Species>();

		for (int i = 0; i < a.length(); i++) {
			list.add(new Species(a.getJSONObject(i).getInt("id"),
					a.getJSONObject(i).getString("species"),
					a.getJSONObject(i).getString("species_lat")));
		}
		
		return list;
	}
	
	/**
	 * Linear scan comparing each element to s with equals, so only an element that is a String
	 * with the same text matches.
	 */
	private boolean inJSONArray(JSONArray a, String s) 
	        throws JSONException
	{
	    for ( int i = 0; i < a.length(); i++) {
	        if(a.get(i).equals(s) ) {
	            return true;
	        }
	    }
	    return false;
	}

	public List<String> getCounty()
			throws JSONException {
		
		JSONParser jParser = new JSONParser();
		
		// getting JSON from URL
		JSONObject jObj = jParser.getJSONFromUrl("http://api.birdatlas.example/get/county/?locale="  + Locale.getDefault().getLanguage());
		Log.d("ROMBIRD","Geting counties");
		
		ArrayList<String> list = new ArrayList<String>();
		
		// The county names are read from the "countys" array, each as a plain string.
		JSONArray a = jObj.getJSONArray("countys");

		for (int i = 0; i < a.length(); i++) {
			list.add(a.getString(i));
			
		}
		
		return list;
	}
	
	/**
	 * Returns null when the connection or read throws IOException; decodeStream itself returns
	 * null for data it cannot decode.
	 */
	public static Bitmap getBitmapFromURL(String src) {
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	        return myBitmap;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    }
	}
}
