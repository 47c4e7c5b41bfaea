/*
 * Gives typed references to the views of the activity_main layout, so callers use fields instead
 * of repeated lookups. The inflate overloads inflate that layout and pass its root to bind. bind
 * looks up each required child by id in a fixed order, stops at the first one not found, and
 * throws with that id's resource name. Only when every lookup succeeds does bind call the private
 * constructor, so each public field is non-null for the life of the binding. The root is cast to
 * LinearLayout, so the layout's top-level element must be one.
 */
package com.example.testinstall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.testinstall.R;

/**
 * Instances are immutable: every field is final and assigned once, in the constructor.
 */
public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * This field and every one below are found by id in bind. If a view of a different class
     * carries the id, the assignment there throws ClassCastException.
     */
    @NonNull
    public final Button btnMain;

    @NonNull
    public final LinearLayout gameInfoGrid;

    @NonNull
    public final ImageView iconInstall;

    @NonNull
    public final ImageView iconSd;

    @NonNull
    public final ImageView iv32Logo;

    @NonNull
    public final ImageView ivIcon;

    @NonNull
    public final LinearLayout permissionCard;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final LinearLayout rowOfficialSite;

    @NonNull
    public final TextView tvActionInstall;

    @NonNull
    public final TextView tvActionSd;

    @NonNull
    public final TextView tvApkSizeValue;

    @NonNull
    public final TextView tvConfirmHint;

    @NonNull
    public final TextView tvDataSizeValue;

    @NonNull
    public final TextView tvGameNameValue;

    @NonNull
    public final TextView tvPackageValue;

    @NonNull
    public final TextView tvStatusMain;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvVersionValue;

    /**
     * Private, so the only caller is bind, and only after all nineteen lookups have returned
     * non-null views.
     */
    private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull Button btnMain,
            @NonNull LinearLayout gameInfoGrid, @NonNull ImageView iconInstall,
            @NonNull ImageView iconSd, @NonNull ImageView iv32Logo, @NonNull ImageView ivIcon,
            @NonNull LinearLayout permissionCard, @NonNull ProgressBar progressBar,
            @NonNull LinearLayout rowOfficialSite, @NonNull TextView tvActionInstall,
            @NonNull TextView tvActionSd, @NonNull TextView tvApkSizeValue,
            @NonNull TextView tvConfirmHint, @NonNull TextView tvDataSizeValue,
            @NonNull TextView tvGameNameValue, @NonNull TextView tvPackageValue,
            @NonNull TextView tvStatusMain, @NonNull TextView tvTitle,
            @NonNull TextView tvVersionValue) {
        this.rootView = rootView;
        this.btnMain = btnMain;
        this.gameInfoGrid = gameInfoGrid;
        this.iconInstall = iconInstall;
        this.iconSd = iconSd;
        this.iv32Logo = iv32Logo;
        this.ivIcon = ivIcon;
        this.permissionCard = permissionCard;
        this.progressBar = progressBar;
        this.rowOfficialSite = rowOfficialSite;
        this.tvActionInstall = tvActionInstall;
        this.tvActionSd = tvActionSd;
        this.tvApkSizeValue = tvApkSizeValue;
        this.tvConfirmHint = tvConfirmHint;
        this.tvDataSizeValue = tvDataSizeValue;
        this.tvGameNameValue = tvGameNameValue;
        this.tvPackageValue = tvPackageValue;
        this.tvStatusMain = tvStatusMain;
        this.tvTitle = tvTitle;
        this.tvVersionValue = tvVersionValue;
    }

    /**
     * The return type narrows ViewBinding's View to LinearLayout, which is valid because bind has
     * already cast the root.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * There is no parent here, so the root is neither attached nor given layout params from a
     * parent.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false always returns the layout's own root rather than the
        // parent, and bind needs that root. Attaching happens separately below.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        // Passing attachToParent as true with a null parent fails at addView, so a parent is
        // required in that case.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be the root of an inflated activity_main layout. The lookups search beneath it
     * for each id.
     */
    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Holds the id currently being looked up, so that after a break the error names the exact
        // view that was missing.
        int id;
        // The labeled block can be left normally only through the return inside it. Every break
        // skips straight to the throw below.
        missingId: {
            id = R.id.btn_main;
            Button btnMain = ViewBindings.findChildViewById(rootView, id);
            if (btnMain == null) {
                break missingId;
            }

            id = R.id.game_info_grid;
            LinearLayout gameInfoGrid = ViewBindings.findChildViewById(rootView, id);
            if (gameInfoGrid == null) {
                break missingId;
            }

            id = R.id.icon_install;
            ImageView iconInstall = ViewBindings.findChildViewById(rootView, id);
            if (iconInstall == null) {
                break missingId;
            }

            id = R.id.icon_sd;
            ImageView iconSd = ViewBindings.findChildViewById(rootView, id);
            if (iconSd == null) {
                break missingId;
            }

            id = R.id.iv_32_logo;
            ImageView iv32Logo = ViewBindings.findChildViewById(rootView, id);
            if (iv32Logo == null) {
                break missingId;
            }

            id = R.id.iv_icon;
            ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivIcon == null) {
                break missingId;
            }

            id = R.id.permission_card;
            LinearLayout permissionCard = ViewBindings.findChildViewById(rootView, id);
            if (permissionCard == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.row_official_site;
            LinearLayout rowOfficialSite = ViewBindings.findChildViewById(rootView, id);
            if (rowOfficialSite == null) {
                break missingId;
            }

            id = R.id.tv_action_install;
            TextView tvActionInstall = ViewBindings.findChildViewById(rootView, id);
            if (tvActionInstall == null) {
                break missingId;
            }

            id = R.id.tv_action_sd;
            TextView tvActionSd = ViewBindings.findChildViewById(rootView, id);
            if (tvActionSd == null) {
                break missingId;
            }

            id = R.id.tv_apk_size_value;
            TextView tvApkSizeValue = ViewBindings.findChildViewById(rootView, id);
            if (tvApkSizeValue == null) {
                break missingId;
            }

            id = R.id.tv_confirm_hint;
            TextView tvConfirmHint = ViewBindings.findChildViewById(rootView, id);
            if (tvConfirmHint == null) {
                break missingId;
            }

            id = R.id.tv_data_size_value;
            TextView tvDataSizeValue = ViewBindings.findChildViewById(rootView, id);
            if (tvDataSizeValue == null) {
                break missingId;
            }

            id = R.id.tv_game_name_value;
            TextView tvGameNameValue = ViewBindings.findChildViewById(rootView, id);
            if (tvGameNameValue == null) {
                break missingId;
            }

            id = R.id.tv_package_value;
            TextView tvPackageValue = ViewBindings.findChildViewById(rootView, id);
            if (tvPackageValue == null) {
                break missingId;
            }

            id = R.id.tv_status_main;
            TextView tvStatusMain = ViewBindings.findChildViewById(rootView, id);
            if (tvStatusMain == null) {
                break missingId;
            }

            // For example, if the layout lacks tv_title, every earlier lookup succeeds, id becomes
            // R.id.tv_title, and the null result breaks out to the exception.
            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.tv_version_value;
            TextView tvVersionValue = ViewBindings.findChildViewById(rootView, id);
            if (tvVersionValue == null) {
                break missingId;
            }

            // The cast happens only after every child was found. A root of another class throws
            // ClassCastException here rather than the missing-view error.
            return new ActivityMainBinding((LinearLayout) rootView, btnMain, gameInfoGrid,
                    iconInstall, iconSd, iv32Logo, ivIcon, permissionCard, progressBar,
                    rowOfficialSite, tvActionInstall, tvActionSd, tvApkSizeValue, tvConfirmHint,
                    tvDataSizeValue, tvGameNameValue, tvPackageValue, tvStatusMain, tvTitle,
                    tvVersionValue);
        }
        // Turns the int id into its package:type/name form, for example
        // com.example.testinstall:id/tv_title, so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        // Failing here, instead of returning a binding with null fields, surfaces a layout
        // mismatch at bind time rather than at the first use of a view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
