/*
 * Builds a spinning progress dialog whose title and message come from resources, and which the
 * user cannot dismiss. Cancelling is turned off on both the dialog and the fragment, so back
 * presses and outside touches leave it open. It stays up until code dismisses the fragment.
 */
package com.obvivik.deskdock.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.obvivik.deskdock.free.R;

/**
 * Progress dialog shown during verification
 */
public class VerificationDialogFragment extends androidx.fragment.app.DialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // indeterminate progress dialog that can't be cancelled by the user
    ProgressDialog dialog = new ProgressDialog(getActivity());
    dialog.setIndeterminate(true);
    dialog.setTitle(R.string.verification_dialog_title);
    dialog.setMessage(getString(R.string.verification_dialog_message));
    dialog.setCancelable(false);

    setCancelable(false);
    return dialog;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
