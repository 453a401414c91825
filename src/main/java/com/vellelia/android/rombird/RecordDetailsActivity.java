/*
 * Shows one stored bird record, chosen by the RECORD_ID extra, together with its photos.
 * afterViews asks AppService for the record's details; each RecordDetailsEvent fills the text
 * views, swaps the loading bar for the scroll view and asks once for every image. Each
 * RecordImageEvent that carries a bitmap appends one card to imgHolder. The activity listens on
 * the EventBus from afterViews until onStop and again from each onStart, and asks for the details
 * again if it returns while still loading.
 */
package com.vellelia.android.rombird;

import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellelia.android.rombird.event.RecordDetailsEvent;
import com.vellelia.android.rombird.event.RecordImageEvent;
import com.vellelia.android.rombird.record.RecordDetails;
import com.vellelia.android.rombird.service.AppService;
import com.joanzapata.android.asyncservice.api.internal.AsyncService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_record_details)
public class RecordDetailsActivity extends ActionBarActivity {
	
	@ViewById Toolbar toolbar;
	LinearLayout activity_record_details;
	@ViewById TextView nr_exemplar;
	@ViewById TextView sex;
	@ViewById TextView location_judetul;
	@ViewById TextView location_localitate;
	@ViewById TextView observator;
	@ViewById TextView gasit;
	@ViewById TextView fotografiat;
	@ViewById TextView date;
	@ViewById TextView date_incarcare;
	@ViewById ScrollView scrollView;
	@ViewById LinearLayout imgHolder;
	@ViewById ProgressBar loadingBar;
	
	/**
	 * Taken from the launching Intent and passed to getRecordDetails in afterViews and onStart.
	 */
	@Extra("com.vellelia.android.rombird.RECORD_ID") long recordId;

	@Bean public AppService appService;

	/**
	 * Set by the first details event that lists images, and never cleared.
	 */
	private boolean imagesRequested;
	/**
	 * Never reset, so after the first onStop it marks every later start; onStart reads it together
	 * with the loading bar.
	 */
	private boolean stopped;

	@AfterViews
	public void afterViews() {
		// Registered before the request: the stored record may be posted before onStart.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}

		AsyncService.inject(this);
		// A loading title until onEvent replaces it with the species names.
		toolbar.setTitle("Loading...");
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		}
		
		// The answer comes back as RecordDetailsEvent to onEvent below.
		appService.getRecordDetails(recordId);

	}

	@Override
	public void onStart() {
		super.onStart();
		// afterViews may have registered already; EventBus throws on a second registration.
		// Events posted while the activity is stopped reach no handler here.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		// Back from stopped with the record still loading: its answer may have been missed.
		if (stopped && loadingBar.getVisibility() == View.VISIBLE) {
			appService.getRecordDetails(recordId);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
		// Lets the next onStart tell a restart from the first start.
		stopped = true;
	}

	@UiThread
	public void onEvent(RecordDetailsEvent e) {
		RecordDetails record = e.recordDetails;
		Log.d("Record", "Loaded " + record.getSpecies() + "...");
		// The title becomes species and species_lat joined by a slash.
		getSupportActionBar().setTitle(
				record.getSpecies() + "/" + record.getSpecies_lat());
		nr_exemplar.setText("" + record.getNr_exemplar());
		sex.setText(record.getGenre());
		location_judetul.setText(record.getLocation_judetul());
		location_localitate.setText(record.getLocation_localitate());
		observator.setText(record.getObserver());
		gasit.setText(record.getGasit());
		fotografiat.setText(record.getFotografiat());
		date.setText(record.getDataString());
		date_incarcare.setText(record.getDate_incarcare());
	
		ArrayList<String> images = record.getImages();
		// The stored record and the API's both arrive as events; only the first asks for the
		// images, so each image gets one card.
		if (!images.isEmpty() && !imagesRequested) {
			imagesRequested = true;
			for (String image : images) {
				appService.getImage(image);
			}
		}
		
		// Once the bar is hidden, onStart no longer asks for the record again after a restart.
		loadingBar.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);

	}

	@UiThread
	public void onEvent(RecordImageEvent e) {
	
		// A null bitmap adds no card; every other one appends a card in the order the events
		// arrive.
		if (e.recordBitmap != null) {
			View card = View.inflate(getApplicationContext(), R.layout.image_card_view, null);
			CardView cardView = (CardView)card.findViewById(R.id.cardView);
			cardView.setMeasureAllChildren(true);
			ImageView imgView = (ImageView)card.findViewById(R.id.img);
			
			imgView.setImageBitmap(e.recordBitmap);
			imgHolder.addView(card);
		
		}
	}
}
