package com.vellelia.android.rombird.event;

import android.graphics.Bitmap;

/**
 * RecordImageEvent is an event responsible for containing a Bitmap of a picture.
 *
 */
public class RecordImageEvent {
    public Bitmap recordBitmap;

    /**
     * Keeps the Bitmap reference passed in; the constructor does not copy it.
     */
    public RecordImageEvent(Bitmap bitmap) {
        this.recordBitmap = bitmap;
    }
}
