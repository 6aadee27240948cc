/*
 * DialogFragment whose dialog is a platform ProgressDialog; newInstance only creates a fresh
 * fragment and sets no arguments.
 */
package com.bravano.vvportal.fragment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class CommonProgressDialog extends DialogFragment {

    public static CommonProgressDialog newInstance() {
        return new CommonProgressDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // Indeterminate mode shows a running indicator with no percentage, so no progress value
        // ever has to be set.
        dialog.setIndeterminate(true);
        return dialog;
    }
}
