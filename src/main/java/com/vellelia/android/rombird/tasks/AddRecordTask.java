/*
 * Sends a new observation off the UI thread and shows the outcome in a toast. The constructor
 * keeps the form view and the chosen species. doInBackground then reads each image card from
 * imgHolder and each form field from the view's parent, adds the user id and session token from
 * shared preferences, and posts the result. Any failure before the response body can be read
 * returns null. onPostExecute reports that null as "Not sent" and any other string, even an empty
 * one, as "Sent".
 */
package com.vellelia.android.rombird.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.vellelia.android.rombird.R;
import com.vellelia.android.rombird.record.Species;
import com.vellelia.android.rombird.record.SpinnerElement;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Posts one observation as a multipart request. Images come from the cards in imgHolder, text
 * fields from the parent of view, and the response body comes back as a string, or null when the
 * observation was not taken.
 */
public class AddRecordTask extends AsyncTask<Long, Void, String> {		
	private View view;
	private LinearLayout imgHolder;
	/**
	 * Every request goes to this fixed URL.
	 */
	private String webAddressToPost = "https://api.birdlog.example/post/obs";
	private final Species selectedSpecies;
	public AddRecordTask(View view, Species selectedSpecies) {	
		// The image container is looked up once here, while the text fields are looked up later
		// through view's parent, so view must sit inside the full form when the task runs.
		imgHolder = (LinearLayout) view.findViewById(R.id.imgHolder);
		this.view = view;	
		this.selectedSpecies=selectedSpecies;
		new ProgressDialog(view.getContext());
	}
	
	@Override
	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(Long... milisec) {
		
		// The builder, client and request are new on each run, so no connection state carries over
		// between tasks.
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(webAddressToPost);
	    
	    // Each child of imgHolder is treated as one image card and becomes one file part.
	    int childcount = imgHolder.getChildCount();
        	        
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        for (int i=0; i < childcount; i++) {
        	LinearLayout card = (LinearLayout)imgHolder.getChildAt(i);
        	// Each card must hold an ImageView with id img whose drawable is a BitmapDrawable; any
        	// other drawable makes this cast throw.
        	Bitmap bitmap_orig = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.img)).getDrawable()).getBitmap();
        	ByteArrayOutputStream bos = new ByteArrayOutputStream();
        	// Each image is re-encoded as JPEG at quality 75, whatever format it had before.
        	bitmap_orig.compress(Bitmap.CompressFormat.JPEG, 75, bos);
            // milisec[0] is read only inside this loop, so a task with no images can run without
            // arguments; with images, execute(42L) names the first two parts "obs-42-0.jpeg" and
            // "obs-42-1.jpeg".
            ContentBody mimePart = new ByteArrayBody(bos.toByteArray(), "obs-"+milisec[0]+"-"+i+".jpeg");
            // Part names follow card order, image0, image1 and so on.
            builder.addPart("image"+i, mimePart);
        }
        
        // These keys are read from the same "RomBirdUserPref" file that AppService uses for its
        // record counts.
        SharedPreferences pref = imgHolder.getContext().getSharedPreferences("RomBirdUserPref", Context.MODE_PRIVATE);
	    ContentBody cb = new StringBody(pref.getString("userId", null), ContentType.create("text/plain", MIME.UTF8_CHARSET));
	    builder.addPart("userId", cb);
	    cb = new StringBody(pref.getString("sessionToken", null), ContentType.create("text/plain", MIME.UTF8_CHARSET));
	    builder.addPart("sessionToken", cb);
        
	    
	    // Every field below is found by id under this parent view, so the parent must hold all of
	    // these ids.
	    View parentView = (View) this.view.getParent();
	    String s = ((TextView) parentView.findViewById(R.id.date)).getText().toString();
	    cb = new StringBody(s, ContentType.create("text/plain", MIME.UTF8_CHARSET));
	    builder.addPart("date", cb);
	    
	    // The int id is sent as decimal text, so an id of 12 becomes "12".
	    cb = new StringBody(""+this.selectedSpecies.getId(), ContentType.create("text/plain", MIME.UTF8_CHARSET));
	    builder.addPart("speciesId", cb);
	    
	    s = ((TextView) parentView.findViewById(R.id.ex)).getText().toString();
	    cb = new StringBody(s, ContentType.create("text/plain", MIME.UTF8_CHARSET));
	    builder.addPart("ex", cb);
	    
	    // Sex and age send the selected element's getValue, while county below sends
	    // getSpinnerText instead.
	    SpinnerElement se = (SpinnerElement) ((Spinner) parentView.findViewById(R.id.sex)).getSelectedItem();
	    cb = new StringBody(se.getValue(), ContentType.create("text/plain", MIME.UTF8_CHARSET));
	    builder.addPart("sexId", cb);
	    
	    se = (SpinnerElement) ((Spinner) parentView.findViewById(R.id.age)).getSelectedItem();
	    cb = new StringBody(se.getValue(), ContentType.create("text/plain", MIME.UTF8_CHARSET));
	    builder.addPart("ageId", cb);
	    
	    s = ((TextView) parentView.findViewById(R.id.comment)).getText().toString();
	    cb = new StringBody(s, ContentType.create("text/plain", MIME.UTF8_CHARSET));
	    builder.addPart("comment", cb);
	    
	    s = ((TextView) parentView.findViewById(R.id.found)).getText().toString();
	    cb = new StringBody(s, ContentType.create("text/plain", MIME.UTF8_CHARSET));
	    builder.addPart("found", cb);
	    
	    s = ((TextView) parentView.findViewById(R.id.observer)).getText().toString();
	    cb = new StringBody(s, ContentType.create("text/plain", MIME.UTF8_CHARSET));
	    builder.addPart("observer", cb);
	    
	    s = ((TextView) parentView.findViewById(R.id.photographer)).getText().toString();
	    cb = new StringBody(s, ContentType.create("text/plain", MIME.UTF8_CHARSET));
	    builder.addPart("photographer", cb);
	    
	    se = (SpinnerElement) ((Spinner) parentView.findViewById(R.id.county)).getSelectedItem();
	    cb = new StringBody(se.getSpinnerText(), ContentType.create("text/plain", MIME.UTF8_CHARSET));
	    builder.addPart("county", cb);
	    
	    s = ((TextView) parentView.findViewById(R.id.location)).getText().toString();
	    cb = new StringBody(s, ContentType.create("text/plain", MIME.UTF8_CHARSET));
	    builder.addPart("location", cb);
	    
	    s = ((TextView) parentView.findViewById(R.id.geoPosition)).getText().toString();
	    cb = new StringBody(s, ContentType.create("text/plain", MIME.UTF8_CHARSET));
	    builder.addPart("geoPosition", cb);       
        
        // The entity is built only after every part is added, so parts added after this line would
        // not be sent.
        httpPost.setEntity(builder.build());  
        
        HttpResponse httpResponse = null;
		try {
			// On a protocol or I/O failure the exception is only printed and httpResponse stays
			// null, which the check below treats as not sent.
			httpResponse = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// No answer, or an error status, means the observation was not taken.
		if (httpResponse == null || httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			// The connection manager is shut down on each early return so the client's connections
			// are released.
			httpClient.getConnectionManager().shutdown();
			return null;
		}
		HttpEntity httpEntity = httpResponse.getEntity();
		InputStream is=null;
		try {
			is = httpEntity.getContent();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed getContent leaves the stream null, which counts as not sent.
		if (is == null) {
			httpClient.getConnectionManager().shutdown();
			return null;
		}
		
		BufferedReader reader=null;
		String result="";
		try {
			// ISO-8859-1 support is required of every Java platform, so in practice the reader is
			// always created; the 8 is the reader's buffer size in characters.
			reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"),8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null)
			{
			    // Each line gets "\n" appended, so a body of "ok" comes back as "ok\n", and "\r\n"
			    // line endings become "\n".
			    sb.append(line + "\n");
			}
			// The stream is closed here only when reading finishes without an IOException.
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        // If reading fails part way through, the lines read so far are still returned as the
        // result.
        result = sb.toString();
		// Shutting the client down closes its connection, also when reading the answer failed.
		httpClient.getConnectionManager().shutdown();
		
	    return result;

	}
	
	/**
	 * This runs on the UI thread once doInBackground returns, so the toast can be shown here.
	 */
	@Override
	protected void onPostExecute(String result) {
		// A null result means the observation was not taken.
		Toast.makeText(this.imgHolder.getContext(),
                result == null ? "Not sent" : "Sent", Toast.LENGTH_LONG).show();
		
		
	}
}
