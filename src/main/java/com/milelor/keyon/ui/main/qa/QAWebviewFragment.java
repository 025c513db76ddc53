/*
 * A Q&A page: getInstance stores the URL in the fragment arguments, and each onCreateView builds a
 * fresh WebView and loads that URL into it.
 */
package com.milelor.keyon.ui.main.qa;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * One Q&A page: a WebView showing the URL from the arguments.
 */
public class QAWebviewFragment extends Fragment {

    private static final String ARG_URL = "url";

    public static QAWebviewFragment getInstance(String url) {
        QAWebviewFragment fragment = new QAWebviewFragment();
        Bundle bundle = new Bundle();
        // Arguments are kept when the system recreates the fragment, so the URL is still there
        // after recreation.
        bundle.putString(ARG_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code with no layout file, and a new WebView is made each time the
        // view is recreated, so the page loads again.
        WebView webView = new WebView(getContext());
        webView.loadUrl(getArguments().getString(ARG_URL));
        return webView;
    }
}
