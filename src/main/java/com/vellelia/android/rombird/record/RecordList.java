/*
 * Serializable pair of a total record count and a raw List of records; Java serialization only
 * succeeds if every element in the list is itself Serializable.
 */
package com.vellelia.android.rombird.record;

import java.io.Serializable;
import java.util.List;

public class RecordList  implements Serializable {
	private Number allRecordCount;
	private List records;

public Number getAllRecordCount() {
	return allRecordCount;
}

public void setAllRecordCount(Number allRecordCount) {
	this.allRecordCount = allRecordCount;
}

public List getRecords() {
	return records;
}

public void setRecords(List records) {
	this.records = records;
}
}
