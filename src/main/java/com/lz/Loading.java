/*
 * Keeps at most one progress dialog, since showing a new one dismisses any earlier dialog, and
 * hiding clears the reference.
 */
package com.lz;

import android.app.ProgressDialog;

/** An indeterminate progress indicator over the main Activity. */
public class Loading {
    private static ProgressDialog dialog;

    public static void showLoadingView() {
        hideLoadingView();
        dialog = ProgressDialog.show(Global.main, null, null, true);
    }

    public static void hideLoadingView() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }
}
