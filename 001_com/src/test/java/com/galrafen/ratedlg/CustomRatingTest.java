/*
 * Drives the rating plug-in under Robolectric as the game would. The setup points
 * UnityPlayer.currentActivity at a fresh activity and calls CustomRating.show with a store
 * package. It idles the main looper, then looks up the RateFragment by its tag and keeps its
 * dialog. Each test sets stars on the rating bar and reads the next started activity from the
 * activity's shadow: five stars expect a Play Store details link, fewer stars expect a mail
 * chooser. Every path is expected to leave the dialog hidden.
 */
package com.galrafen.ratedlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.RatingBar;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class CustomRatingTest {
    /**
     * Package passed to show; the five-star tests expect it appended to the store details URL.
     */
    private static final String STORE_PACKAGE = "com.example.game";

    private ActivityController<Activity> controller;
    private Activity activity;
    private Dialog dialog;

    /** Does Unity's part, as the game does: sets the current activity, then shows the dialog. */
    @Before
    public void showDialog() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // A static field, so each test's fresh activity overwrites the one left by the previous
        // test.
        UnityPlayer.currentActivity = activity;
        new CustomRating().show(STORE_PACKAGE);
        findDialog();
    }

    private void findDialog() {
        // Runs pending main-thread work first, so whatever show queued has executed before the tag
        // lookup; otherwise the lookup can return null and getDialog would throw.
        shadowOf(Looper.getMainLooper()).idle();
        // Also used after recreate, where the lookup must find the fragment instance the system
        // restored rather than the first one.
        RateFragment fragment = (RateFragment) activity.getFragmentManager().findFragmentByTag("RateFragment");
        dialog = fragment.getDialog();
    }

    private RatingBar ratingBar() {
        return dialog.findViewById(R.id.rating_bar);
    }

    /** Gives the rating as the user does and returns the screen it opens, or null. */
    private Intent rate(float stars) {
        ratingBar().setRating(stars);
        // The idle lets any work posted by the rating listener run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent and returns null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showShowsTheDialogWithItsTwoViews() {
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.closeBtn));
        assertEquals(5, ratingBar().getNumStars());
    }

    @Test
    public void fiveStarsOpenTheStorePageAndClose() {
        Intent started = rate(5f);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + STORE_PACKAGE,
                started.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aDialogRecreatedByTheSystemStillOpensTheStorePage() {
        // recreate rebuilds the activity and its fragments from saved state, so this checks that
        // the store package is still known to the restored fragment and not only to the first
        // instance.
        activity = controller.recreate().get();
        findDialog();

        assertEquals("https://play.google.com/store/apps/details?id=" + STORE_PACKAGE, rate(5f).getDataString());
    }

    @Test
    public void fewerStarsAskForFeedbackByMailAndClose() {
        Intent chooser = rate(3f);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real mail intent in EXTRA_INTENT; this two-argument lookup is the
        // typed form added in API 33.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("Feedback From " + activity.getString(R.string.app_name),
                email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withNoMailAppAToastSaysSo() {
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves. No mail app is registered, so the mail path fails and the toast is
        // expected instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        rate(2f);

        assertEquals("No email clients installed.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closeButtonCancelsTheDialog() {
        ImageButton close = dialog.findViewById(R.id.closeBtn);
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // hasBeenDismissed separates a real dismissal from a dialog that is merely not showing.
        assertTrue(shadowOf(dialog).hasBeenDismissed());
    }

    @Test
    public void sarkozyToastShowsItsText() throws Exception {
        // Sarkozy lives in the default package, which Java code in a package cannot name.
        Method toast = Class.forName("Sarkozy").getMethod("toast", android.content.Context.class);
        // toast is static, so invoke takes null as its receiver.
        toast.invoke(null, activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("青云破解~", ShadowToast.getTextOfLatestToast());
    }
}
