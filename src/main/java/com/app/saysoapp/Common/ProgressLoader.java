/*
 * Wraps one ProgressDialog per context that the back button can't dismiss; only hideDialog closes
 * it.
 */
package com.app.saysoapp.Common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A non-cancelable "Please wait..." dialog shown while data loads.
 */
public class ProgressLoader {
    private ProgressDialog pDialog;

    public ProgressLoader(Context context) {
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
    }

    public void showDialog() {
        // The isShowing checks make repeated calls harmless: a second show doesn't stack, and
        // hiding a closed dialog does nothing.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    public void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
