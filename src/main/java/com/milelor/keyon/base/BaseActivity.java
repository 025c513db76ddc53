/*
 * Shared helpers for screens: one lazily created progress dialog reused across showLoading calls,
 * and toolbar shortcuts that work only after a subclass has assigned mToolbar.
 */
package com.milelor.keyon.base;

import android.app.ProgressDialog;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.milelor.keyon.R;

/**
 * Base screen: a non-cancelable loading dialog and the toolbar's back icon and title, which
 * subclasses set up by assigning mToolbar.
 */
public class BaseActivity extends AppCompatActivity {

    protected Toolbar mToolbar;

    private ProgressDialog mLoadingDialog;

    public void showLoading(@StringRes int message) {
        showLoading(getString(message));
    }

    public void showLoading(String message) {
        // The dialog is built once on first use and then reused, so repeated showLoading calls
        // only change the message and never stack dialogs.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.setMessage(message);
        mLoadingDialog.show();
    }

    public void hideLoading() {
        // Calling this before any showLoading, or twice in a row, does nothing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void showBackNavIcon() {
        // Throws a NullPointerException if the subclass has not set mToolbar yet; the same holds
        // for the two methods below.
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
    }

    public void hideNavIcon() {
        mToolbar.setNavigationIcon(null);
    }

    public void updateTitle(@StringRes int title) {
        mToolbar.setTitle(title);
    }
}
