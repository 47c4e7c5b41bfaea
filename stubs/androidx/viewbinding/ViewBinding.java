/*
 * A generated binding exposes its layout's root view.
 */
package androidx.viewbinding;

import android.view.View;

/**
 * Replaces the androidx.viewbinding library's interface, which no registry here serves: a generated
 * binding hands out its layout's root view.
 */
public interface ViewBinding {
    View getRoot();
}
