package com.vellelia.android.rombird.event;

import com.vellelia.android.rombird.record.Record;

import java.util.List;

/**
 * RecordListEvent stores a list of Records
 *
 */
public class RecordListEvent {
    public List<Record> list;

    /**
     * Stores the list reference as given; the constructor does not reject null.
     */
    public RecordListEvent(List<Record> list) {
        this.list = list;
    }
}
