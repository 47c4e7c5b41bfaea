/*
 * Shows the rating dialog for Unity callers: on the Unity activity's UI thread it builds a
 * RateFragment with that activity and package name, then shows it.
 */
package com.galrafen.ratedlg;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class CustomRating {

public void show(final String package_name) {
    final Activity activity = UnityPlayer.currentActivity;
    activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            RateFragment rateFragment = new RateFragment();
			
			rateFragment.setAct(activity);
			rateFragment.setPackageName(package_name);
			rateFragment.show(activity.getFragmentManager(), RateFragment.TAG);

}
});
}
}
