/*
 * Starts MainActivity under Robolectric with external storage added, then prints its content view
 * tree depth first, one indented line per view.
 */
package com.example.testinstall;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start example, run on demand (README): does the device's part (external storage present),
 * launches MainActivity under Robolectric and prints what the screen shows. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartInstaller {
    @Test
    public void start() {
        // Added before the activity is built, so its creation code already sees the external
        // directory.
        ShadowEnvironment.addExternalDir("sdcard");
        // setup() drives the activity through create, start and resume, so its layout is inflated
        // before anything is printed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(activity.findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        // Only app resource ids, whose top byte is 0x7f (e.g. 0x7f0a0012 >>> 24 = 0x7f), get a
        // name; views with no id (-1) or framework ids are skipped, because name lookup fails on
        // ids with no resource entry.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? " id/" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? ": " + ((TextView) view).getText() : "";
        String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + view.getClass().getSimpleName() + id + shown + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
