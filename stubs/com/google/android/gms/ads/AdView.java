// Stand-in for the Google Mobile Ads SDK's banner view: it serves a blank test ad, an empty view,
// and fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private c_2 listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(c_2 listener) {
        this.listener = listener;
    }

    /** Loads: the blank ad is there at once. */
    public void b(f request) {
        if (listener != null) {
            listener.p();
        }
    }

    /** Destroys. */
    public void a() {
        listener = null;
    }

    /** Pauses. */
    public void c() {
    }

    /** Resumes. */
    public void d() {
    }
}
