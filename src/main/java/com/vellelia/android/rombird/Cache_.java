/*
 * Subclass of Cache that holds a Context. Each getInstance_ call builds a new instance, and rebind
 * swaps the held context and runs init_ again, which does nothing.
 */
package com.vellelia.android.rombird;

import android.content.Context;

public final class Cache_ extends Cache {

    private Context context_;

    private Cache_(Context context) {
        context_ = context;
        init_();
    }

    public static Cache_ getInstance_(Context context) {
        return new Cache_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
