package com.vellelia.android.rombird.event;

import com.vellelia.android.rombird.record.RecordDetails;

/**
 * RecordDetailsEvent is an event that stores details of a Record
 *
 * @see com.vellelia.android.rombird.record.RecordDetails
 */
public class RecordDetailsEvent {
    public RecordDetails recordDetails;

    /**
     * Carries the RecordDetails reference as given; the event holds no other state.
     */
    public RecordDetailsEvent(RecordDetails recordDetails) {
        this.recordDetails = recordDetails;
    }
}
