/*
 * A manual run of the plug-in that prints its results. It sets the current activity, calls
 * Sarkozy.toast by reflection, then shows the rating dialog. After idling the looper so both take
 * effect, it prints the latest toast text, whether the dialog is showing, and the dialog's view
 * tree.
 */
package com.galrafen.ratedlg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start example, run on demand (README): does Unity's part under Robolectric, calls the
 * plug-in as the game does, and prints what shows. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRateDialog {
    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // Reflection is needed because a class in the default package cannot be imported here.
        Class.forName("Sarkozy").getMethod("toast", android.content.Context.class).invoke(null, activity);
        new CustomRating().show("com.example.game");
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        Dialog dialog = ((RateFragment) activity.getFragmentManager().findFragmentByTag("RateFragment")).getDialog();
        System.out.println("Dialog showing: " + dialog.isShowing());
        // android.R.id.content is the frame that holds the dialog's own layout, so the printed
        // tree starts at the plug-in's views.
        print(dialog.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // Only app resource ids, whose top byte is 0x7f, are named. Views with no id (-1) or other
        // ids print bare, which also keeps getResourceEntryName from being asked about an id that
        // has no entry.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? " id/" + view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println(indent + view.getClass().getSimpleName() + id);
        // Walks the tree depth-first, adding two spaces of indent per level.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
