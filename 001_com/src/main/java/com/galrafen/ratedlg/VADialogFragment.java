package com.galrafen.ratedlg;

import android.app.DialogFragment;

/**
 * The base of RateFragment: a platform dialog fragment, shown through the activity's
 * getFragmentManager().
 */
public class VADialogFragment extends DialogFragment {
}
