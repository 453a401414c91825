package com.vellelia.android.rombird.event;

import com.vellelia.android.rombird.record.Species;

import java.util.List;

/**
 * SpeciesCountyEvent is an event for containing a list of Species and County.
 *
 * @see com.vellelia.android.rombird.record.Species
 */
public class SpeciesCountyEvent {
    public List<String> counties;
    public List<Species> species;

    /**
     * Species come first and counties second. Swapped arguments fail to compile, since
     * List<Species> and List<String> differ.
     */
    public SpeciesCountyEvent(List<Species> speciesList, List<String> countyList) {
        this.counties = countyList;
        this.species = speciesList;
    }
}
