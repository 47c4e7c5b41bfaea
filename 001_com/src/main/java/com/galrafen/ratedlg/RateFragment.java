/*
 * Shows a star-rating dialog and acts on the chosen rating. The layout, close button and rating
 * bar are looked up by name in the host context's package. Five stars open the store page for the
 * stored package name, and any other rating opens an e-mail chooser for feedback. Either choice
 * then cancels the dialog. The package name survives recreation through the saved state.
 */
package com.galrafen.ratedlg;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.Toast;

public class RateFragment extends VADialogFragment{
/**
 * Source of the package and resources; set by setAct, else taken from the activity when the view
 * is built.
 */
Context context;
private ImageButton closeBtn;
private RatingBar ratingBar;
/**
 * Store id put into the page link; empty until setPackageName or a restored state sets it.
 */
private String package_name = "";
	
    public static final String TAG = "RateFragment";
    
	
	/**
	 * Builds a fresh fragment with an empty argument bundle and reads nothing from this instance.
	 */
	public RateFragment newInstance() {
    RateFragment fragment = new RateFragment();

    Bundle args = new Bundle();
    fragment.setArguments(args);

    return fragment;
}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
{
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // Replaces the window's default background with this app's drawable.
    dialog.getWindow().setBackgroundDrawableResource(R.drawable.nupp_taust_kitsas);
    return dialog;
}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	// setAct gives the context before the first show. A dialog that the system recreates, e.g.
	// after a rotation, takes its activity, and its package name from the saved state.
	if (context == null) context = getActivity();
	// Keeps the current value when the saved bundle lacks the key.
	if (savedInstanceState != null) package_name = savedInstanceState.getString("package_name", package_name);
	String packageName = context.getPackageName();
			
			// Resources are looked up by name in the host app's package
			int rateDlgLayoutId = context.getResources().getIdentifier("rate_dlg","layout",packageName);
			int closeBtnId = context.getResources().getIdentifier("closeBtn","id",packageName);
			int ratingBarId = context.getResources().getIdentifier("rating_bar","id",packageName);
			
		View root = inflater.inflate(rateDlgLayoutId, container);
        closeBtn = root.findViewById(closeBtnId);
		Log.d("Test List: ", "CustomRating here ");
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.equals(closeBtn)) {
                        getDialog().cancel();
                    }
                }
            });
			
			ratingBar = root.findViewById(ratingBarId);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating,
                                            boolean fromUser) {
                    ratingBar.setRating(rating);
                    Log.d("Test List: ", "CustomRating " + rating);
// Five stars open the store page, any lower rating asks for feedback by e-mail
if(rating == 5){
            // A package of com.example.game yields a link ending in details?id=com.example.game;
            // an empty name leaves the id blank.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + package_name);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
				startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
				Intent storePage = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + package_name));
				try {
					startActivity(storePage);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(getActivity(), "No app can open the store page.", Toast.LENGTH_SHORT).show();
				}
            }

} else {
    // Any rating below 5, such as 4.5, comes here; ACTION_SENDTO with a mailto URI lets only
    // e-mail apps answer.
    final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
	 emailIntent.setData(Uri.parse("mailto:feedback@support.example"));
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, 
			 "Feedback From " + getResources().getString(R.string.app_name));
    try {
// Wrapping the intent in a chooser asks the user to pick an app each time rather than using a
// default.
startActivity(Intent.createChooser(emailIntent, "Send email using..."));
    } catch (ActivityNotFoundException ex) {
        Toast.makeText(getActivity(), 
                "No email clients installed.", Toast.LENGTH_SHORT).show();
    }


}

                    // Runs after either branch, so one rating change closes the dialog.
                    getDialog().cancel();
                }
                    
            });
            

        return root;
    }	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the key that onCreateView reads back.
		outState.putString("package_name", package_name);
	}

	/**
	 * Call before show so onCreateView has a context; without it the fragment's activity is used.
	 */
	public void setAct(Context context) {
        this.context = context;
    }
	public void setPackageName(String packageName) {
        this.package_name = packageName;
    }
	
 }
