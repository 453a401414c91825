/*
 * Supplies the rows of an autocomplete list from the species stored in the database. The filter
 * runs on a worker thread and asks SpeciesORM for matches to the text typed so far. It then swaps
 * them into the adapter on the main thread, replacing what was shown before.
 */
package com.vellelia.android.rombird.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.vellelia.android.rombird.database.orm.SpeciesORM;
import com.vellelia.android.rombird.record.Species;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests the stored species whose common or Latin name holds the typed text.
 */
public class SpeciesAdapter extends ArrayAdapter<Species> {

	public SpeciesAdapter(Context context, int resource) {
		// A growable ArrayList lets clear and addAll work; ArrayAdapter cannot add to a fixed-size
		// list.
		super(context, resource, new ArrayList<Species>());
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// A null constraint returns count 0, so publishResults empties the suggestions.
				if (constraint != null) {
					List<Species> found = SpeciesORM.getSpeciesByName(getContext(), constraint.toString());
					results.values = found;
					results.count = found == null ? 0 : found.size();
				}
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Turning off change notices keeps clear from redrawing an empty list before
				// addAll; notifyDataSetChanged below sends one notice and turns them back on.
				setNotifyOnChange(false);
				clear();
				if (results.count > 0) {
					addAll((List<Species>) results.values);
				}
				notifyDataSetChanged();
			}
		};
	}
}
