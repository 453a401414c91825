/*
 * Collects one bird observation on a form and hands it to AddRecordTask once every required field
 * is filled. afterViews does the setup: it registers on the EventBus, asks AppService for species
 * and counties, builds the location client, fills the sex and age spinners and the name fields,
 * and wires the photo button. The SpeciesCountyEvent handler later shows the form and fills the
 * species dropdown and the county spinner. Between onStart and onStop the location client streams
 * fixes that fill geoPosition and move a map marker. Photos taken or picked come back through
 * onActivityResult, which shows each one as a card and collects its Uri in the static
 * fileUriArray.
 */
package com.vellelia.android.rombird;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vellelia.android.rombird.adapter.SpeciesAdapter;
import com.vellelia.android.rombird.event.SpeciesCountyEvent;
import com.vellelia.android.rombird.record.Species;
import com.vellelia.android.rombird.record.SpinnerElement;
import com.vellelia.android.rombird.service.AppService;
import com.vellelia.android.rombird.tasks.AddRecordTask;
import com.joanzapata.android.asyncservice.api.internal.AsyncService;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.activity_add)
public class AddActivity extends ActionBarActivity implements
		View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Where the latest photo is read from. It is set to a new MediaStore entry before the camera
	 * opens, or to the picked image's Uri when the gallery returns. Being static, it outlives this
	 * instance, and onActivityResult decodes it for either request code.
	 */
	public static Uri fileUri;
	/**
	 * Uri of each photo that decoded and got a card, in the order the cards were added. afterViews
	 * replaces it with an empty list, so photos from an earlier form are dropped.
	 */
	public static ArrayList<Uri> fileUriArray;
	/**
	 * The RomBirdUserPref preferences, opened in afterViews for the user's name and again in
	 * loginCheck for the session token.
	 */
	private static SharedPreferences pref;


	/**
	 * Request codes that let onActivityResult tell the camera result from the gallery result.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 2;
	private static final int RESULT_LOAD_IMAGE = 1;
	/**
	 * Interval for location updates in milliseconds, as LocationRequest.setInterval takes it, so a
	 * fix comes about every 5 seconds.
	 */
	private static final long UPDATE_INTERVAL = 5000;
	/**
	 * Upper bound, in pixels, on the longer side of a decoded photo; see the sampling loop in
	 * onActivityResult.
	 */
	private static final int MAX_IMAGE_SIZE = 1024;

	@ViewById Toolbar toolbar;
	@ViewById EditText date;
	@ViewById AutoCompleteTextView species;
	@ViewById EditText ex;
	@ViewById EditText observer;
	@ViewById EditText location;
	@ViewById TextView textCounty;
	@ViewById Spinner sex;
	@ViewById Spinner county;
	@ViewById Spinner age;
	@ViewById EditText photographer;
	@ViewById EditText found;
	@ViewById EditText geoPosition;
	@ViewById ProgressBar progressBar;
	@ViewById View form_container;
	@ViewById ImageButton buttonLoadPicture;
	@ViewById LinearLayout imgHolder;
	@StringRes(R.string.field_required) String field_required;

	@Bean public AppService appService;

	/**
	 * This activity, set at the end of afterViews. The anonymous photo-button listener builds its
	 * dialog with it, and onActivityResult opens image streams through its content resolver.
	 */
	private AddActivity appContext;
	private DatePickerDialog datePickerDialog;
	SimpleDateFormat dateFormatter;
	private GoogleApiClient mLocationClient;
	private Marker mMarker;
	private GoogleMap googleMap;
	/**
	 * Seeded from getLastLocation on connect, which may give null, and then replaced by each
	 * update.
	 */
	private Location mCurrentLocation;
	/**
	 * Set only when the user taps an entry in the species dropdown. Typed text without a pick
	 * leaves it null, and sendRecord then rejects the form.
	 */
	private Species selectedSpecies;
	LocationRequest mLocationRequest;


	/**
	 * Runs after afterViews, which built mLocationClient, so connect has a client here.
	 * Registration is checked first because afterViews may already have registered and EventBus
	 * throws on a second registration; onStop unregisters, so a restart registers again.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		// loginCheck may call finish, but that does not return from here, so the location client
		// is still connected.
		loginCheck();
		mLocationClient.connect();
	}

	/**
	 * fileUri is where the camera writes; it is kept with the activity's state, so that the photo
	 * is found when the process has ended while the camera was open.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("fileUri", fileUri);
	}

	/**
	 * The framework calls this only when state was saved, so the bundle is not null; a Uri that
	 * was never set comes back as null.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		fileUri = savedInstanceState.getParcelable("fileUri");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_add, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Only action_add is handled here: it runs sendRecord, which finishes the activity when the
	 * form is valid. Any other item, including the up arrow enabled in afterViews, goes to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.action_add:
				sendRecord();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}	

	/**
	 * Runs once the layout's views are bound, before onStart. Everything that onStart and the
	 * listeners rely on is created here: the location client, the photo Uri list, the date picker
	 * and the spinners' adapters.
	 */
	@AfterViews
	public void afterViews(){ 
		
		// Registering here, before onStart, lets the SpeciesCountyEvent from the request below
		// find its handler; the check avoids EventBus throwing on a second registration.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}

		AsyncService.inject(this);

		// Two-digit day and month and four-digit year, separated by dots; onDateSet writes the
		// picked date into the date field in this form.
		dateFormatter = new SimpleDateFormat("dd.MM.yyyy");
		// Taps on the date field reach onClick, which opens the picker; it is the only view given
		// this listener.
		date.setOnClickListener(this);
		if(toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// load species and counties
		appService.getSpeciesCounties();
		// Built here but connected only in onStart and disconnected in onStop, so updates follow
		// the visible lifetime.
		buildGoogleApiClient();
		
		fileUriArray = new ArrayList<Uri>();

		//Set up the Date picker dialog
		Calendar newCalendar = Calendar.getInstance();
		// The picker starts on today's date.
		datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				// DatePicker months run 0 to 11, as Calendar's do, so the values go straight into
				// set; the hour and minute stay those of now, which the format drops.
				newDate.set(year, monthOfYear, dayOfMonth);
				date.setText(dateFormatter.format(newDate.getTime()));
			}

		},newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
		newCalendar.get(Calendar.DAY_OF_MONTH));
		
		//Sex menu adapter
		SpinnerElement[] elements = new SpinnerElement[5];
		// Labels are Romanian when the device language is ro and English otherwise, but each label
		// keeps the same value code in both; Male and Mascul both carry 1. Unknown is listed
		// first, so it is the spinner's default.
		if(Locale.getDefault().getLanguage().equals("ro")) {
			elements[0] = new SpinnerElement("Necunoscut","4");
			elements[1] = new SpinnerElement("Mascul","1");
			elements[2] = new SpinnerElement("Femel\u00e3","2");
			elements[3] = new SpinnerElement("Mascul \u00bai femel\u00e3","3");
			elements[4] = new SpinnerElement("Pereche","5");
		} else {
			elements[0] = new SpinnerElement("Unknown","4");
			elements[1] = new SpinnerElement("Male","1");
			elements[2] = new SpinnerElement("Female","2");
			elements[3] = new SpinnerElement("Male and female","3");
			elements[4] = new SpinnerElement("Pair","5");
		}        
         
        // Creating adapter for spinner
        ArrayAdapter<SpinnerElement> sexAdapter = new ArrayAdapter<SpinnerElement>(
        		this, android.R.layout.simple_spinner_item, elements);
 
        sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 
        sex.setAdapter(sexAdapter);

        SpinnerElement[] ageElements = new SpinnerElement[6];
        // Same scheme as sex: the language picks the labels, the codes 1 to 6 stay fixed, and
        // Unknown, with code 6, comes first as the default.
        if(Locale.getDefault().getLanguage().equals("ro")) {
        	ageElements[0] = new SpinnerElement("Necunoscut","6");
        	ageElements[1] = new SpinnerElement("Pui","1");
        	ageElements[2] = new SpinnerElement("Juvenil","2");
        	ageElements[3] = new SpinnerElement("Imatur","3");
        	ageElements[4] = new SpinnerElement("Subadult","4");
        	ageElements[5] = new SpinnerElement("Adult","5");
        } else {
        	ageElements[0] = new SpinnerElement("Unknown","6");
        	ageElements[1] = new SpinnerElement("Pullus","1");
        	ageElements[2] = new SpinnerElement("Juvenil","2");
        	ageElements[3] = new SpinnerElement("Immature","3");
        	ageElements[4] = new SpinnerElement("Subadult","4");
        	ageElements[5] = new SpinnerElement("Adult","5");
        }
        // Creating adapter for spinner
        ArrayAdapter<SpinnerElement> ageAdapter = new ArrayAdapter<SpinnerElement>(
        		this, android.R.layout.simple_spinner_item, ageElements);
 
        ageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 
        age.setAdapter(ageAdapter);
           
        // existing shared preferences
		pref = getApplication().getSharedPreferences("RomBirdUserPref", MODE_PRIVATE);
		
		// The stored first and last name, joined with a space, prefill the finder, observer and
		// photographer fields, which the user can still edit.
		String userName = pref.getString("userFirsName", null);				
		String userLast = pref.getString("userLastName", null);
		String userFullName = userName + " " + userLast;
		// insert user information
		found.setText(userFullName);
		observer.setText(userFullName);
		photographer.setText(userFullName);
		
		appContext = this;
		
		// Offers camera, gallery or cancel; both image choices end in onActivityResult, which
		// shows the photo.
		buttonLoadPicture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				final CharSequence[] items = { 
						"Take Photo", "Choose from Library",
						"Cancel" 
						};

				AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
				builder.setTitle("Add Photo!");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// The choice is matched by its label, so these strings must equal those in
						// items.
						if (items[item].equals("Take Photo")) {
							// A new, empty MediaStore image entry is inserted first, titled IMG_
							// plus a yyyyMMdd_HHmmss timestamp. Its Uri goes to the camera as
							// EXTRA_OUTPUT so the full-size photo is written there, and fileUri
							// keeps it for onActivityResult and onSaveInstanceState.
							String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.TITLE, "IMG_"+ timeStamp+".jpg");
							Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
							fileUri = getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
							startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
						} else if (items[item].equals("Choose from Library")) {
							// The gallery returns the chosen image's Uri in the result Intent's
							// data, and onActivityResult copies it into fileUri.
							Intent i = new Intent(
									Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

							startActivityForResult(i, RESULT_LOAD_IMAGE);
						} else if (items[item].equals("Cancel")) {
							dialog.dismiss();
						}
					}
				});
				builder.show();
			}
		});

	}

	/**
	 * Sends the user to LoginActivity_ and closes this screen when no session token is stored;
	 * with a token it does nothing.
	 */
	private void loginCheck() {
		pref = getApplication().getSharedPreferences("RomBirdUserPref", MODE_PRIVATE);  
		String sessionToken = pref.getString("sessionToken", null);              
        if (sessionToken == null) {
            Toast t = Toast.makeText(this, "You must login first", Toast.LENGTH_SHORT);
            t.show();
            Intent i = new Intent(this, LoginActivity_.class);
            startActivity(i);
            finish();
        }
	}
	

	
	/**
	 * Mirrors onStart: it stops EventBus delivery to this activity and releases the location
	 * client, which onStart connects again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
		// Updates are removed before disconnecting, and only from a client that has connected.
		if (mLocationClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(
					mLocationClient, this);
		}
		mLocationClient.disconnect();
	}

	/**
	 * Handles the answer to getSpeciesCounties on the UI thread: it hides the progress bar, shows
	 * the form, gives the species field its dropdown and fills the county spinner from the event's
	 * list.
	 */
	@UiThread
	public void onEvent(SpeciesCountyEvent e) {
		progressBar.setVisibility(View.GONE);
		form_container.setVisibility(View.VISIBLE);
		SpeciesAdapter adapter = new SpeciesAdapter(this,
				android.R.layout.simple_dropdown_item_1line);
		species.setAdapter(adapter);
		species.requestFocus();
		species.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// The item at pos in the adapter, which is the entry the user tapped.
				selectedSpecies = (Species) species.getAdapter().getItem(pos);
			}
		});

		// Index 0 is the choose-county prompt with value 0, and each county follows in list order
		// with its 1-based position as value. With counties [A, B] the spinner holds prompt/0,
		// A/1, B/2, and sendRecord rejects value 0.
		int position = 0;
		SpinnerElement[] countyElements = new SpinnerElement[e.counties.size() + 1];
		countyElements[position] = new SpinnerElement(getResources().getString(R.string.choose_county), "0");
		for(String county : e.counties) {
			// The pre-increment moves past the prompt before storing, so the first county lands at
			// index 1 and gets value 1.
			countyElements[++position] = new SpinnerElement(county,"" + position);
		}        
         
        // Creating adapter for spinner
        ArrayAdapter<SpinnerElement> countyAdapter = new ArrayAdapter<SpinnerElement>(
        		this, android.R.layout.simple_spinner_item, countyElements);
 
        countyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        county.setAdapter(countyAdapter);
	}

	
	// Location API
	protected synchronized void buildGoogleApiClient() {
		// Only the location API is added, and this activity receives the connect, failure and
		// suspend callbacks. The request built below takes effect only when onConnected passes it.
		mLocationClient = new GoogleApiClient.Builder(getApplicationContext())
        .addApi(LocationServices.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();	
		
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(UPDATE_INTERVAL);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// getLastLocation may return null when no fix is known yet; updates then fill
		// mCurrentLocation through onLocationChanged.
		if (mLocationClient.isConnected()) {
		mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(
				mLocationClient);
		
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mLocationClient, mLocationRequest, this);
		}
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult r) {
		// A failed connection is only logged. No fixes come, so geoPosition stays as the user
		// types it, and sendRecord still requires it.
		Log.i("Record", "Connection failed " + r.toString());
	}

	@Override
	public void onConnectionSuspended(int i) {
		// Only a message: nothing here reconnects or asks for updates again.
		Toast.makeText(this, "Disconnected. Please re-connect.",
				Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onLocationChanged(Location location) {
		// Each fix overwrites geoPosition with the latitude, then a comma and a space, then the
		// longitude.
		mCurrentLocation = location;
		geoPosition.setText(location.getLatitude() + ", "
				+ location.getLongitude());
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
		// The map is fetched on each fix until getMap returns one; while it is null, the fix still
		// updates the text but not the map.
		if (googleMap == null) {
			googleMap = mapFragment.getMap();
		}
		
		// The first fix with a map adds the marker, and later fixes move it. Both centre the
		// camera on the fix at zoom level 12.
		if (mMarker == null && googleMap != null) {
			mMarker = googleMap.addMarker(new MarkerOptions()
					.position(
							new LatLng(location.getLatitude(), location
									.getLongitude())).title(
							"Marker"));
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(location.getLatitude(), location
							.getLongitude()), 12));
		} else if (googleMap != null) {
			mMarker.setPosition(new LatLng(location.getLatitude(), location
					.getLongitude()));
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(location.getLatitude(), location
							.getLongitude()), 12));
		}
	}
	

	//Methods to load and to show image
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Handles both the camera and the gallery result: any result other than cancelled is
	    // decoded from fileUri. For the camera, fileUri is the entry made before the camera
	    // opened; a successful pick replaces it with the returned Uri.
	    super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_CANCELED) {	 
	    if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK) {
	        if (data != null) {
	           fileUri = data.getData();
	        } 
	    } 
		
	    Log.i("result image", ""+resultCode);
	    BitmapFactory.Options options = new BitmapFactory.Options();
		InputStream ist = null;
		try {
			// The size is read first, so that a full-resolution photo is decoded scaled down to at
			// most MAX_IMAGE_SIZE pixels a side.
			options.inJustDecodeBounds = true;
			ist = appContext.getContentResolver().openInputStream(fileUri);
			BitmapFactory.decodeStream(ist, null, options);
			ist.close();
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// Doubles inSampleSize until the longer side fits. For a 4000x3000 photo, 4000/1 and
			// 4000/2 exceed 1024 but 4000/4 = 1000 does not, so it decodes at 4 and comes out at
			// about 1000x750.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE) {
				options.inSampleSize *= 2;
			}
			// The first stream was read for the bounds and closed, so a fresh one is opened for
			// the real decode.
			ist = appContext.getContentResolver().openInputStream(
					fileUri);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Bitmap bitmap = BitmapFactory.decodeStream(ist, null, options);
		
		try {
			if (ist != null) {
				ist.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An image that could not be opened or read adds no card and is not sent.
		if (bitmap == null) {
			return;
		}
	
		//card view
		
		View card = View.inflate(getApplicationContext(), R.layout.image_card_view, null);
		
		// Each decoded photo gets its own card from image_card_view, added after earlier ones in
		// imgHolder, and its Uri joins fileUriArray in the same order.
		CardView cardView = (CardView)card.findViewById(R.id.cardView);
		cardView.setMeasureAllChildren(true);
		
		ImageView imgView = (ImageView)card.findViewById(R.id.img);
		imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		imgView.setImageBitmap(bitmap);
		imgHolder.addView(card);
		
		fileUriArray.add(fileUri);
		
	}	
	}

	/**
	 * Checks date, ex, species, county, location and geoPosition, marking every failing field
	 * instead of stopping at the first, so the user sees all errors at once. Observer, finder,
	 * photographer, sex and age are not checked.
	 */
	public void sendRecord() {
		boolean valid = true;

		// Captured before validation; the task receives its epoch milliseconds.
		Calendar rightNow = Calendar.getInstance();
		String dates = date.getText().toString();
		
		// Trimmed so that a field holding only spaces counts as empty.
		if (dates.trim().equals("")) {
			valid = false;
			date.setError("Date is required!");
		}

		String exs = ex.getText().toString();
		if (exs.trim().equals("")) {
			valid = false;
			ex.setError(field_required);
		}	

		Log.i("RomBird", "selected species" + selectedSpecies);
		if (selectedSpecies == null) {
			valid = false;
			species.setError(field_required);
		}
		
        SpinnerElement selectedCounty = (SpinnerElement) county.getSelectedItem();
        
		// "0" is the placeholder county, meaning none was chosen. Before the counties come, the
		// spinner has no item at all.
		if (selectedCounty == null || selectedCounty.getValue().trim().equals("0")) {
			valid = false;
			textCounty.setError(field_required);
		}
		
		String locations= location.getText().toString();
		if (locations.trim().equals("")) {
			valid = false;
			location.setError(field_required);
		}

		String geoPositions = geoPosition.getText().toString();
		if (geoPositions.trim().equals("")) {
			valid = false;
			geoPosition.setError(field_required);
		}

		// The task is given the form view and the picked species, and this activity finishes right
		// away without waiting for it.
		if (valid) {
			new AddRecordTask(form_container, selectedSpecies).execute(rightNow.getTimeInMillis());
			finish();
		} else {
			Toast t = Toast.makeText(getApplicationContext(),
					"All marked fields are required", Toast.LENGTH_SHORT);
			t.show();
		}
	}

	/**
	 * Only the date field has this activity as its click listener, so every call opens the date
	 * picker.
	 */
	@Override
	public void onClick(View view) {
		datePickerDialog.show();
	}


}
