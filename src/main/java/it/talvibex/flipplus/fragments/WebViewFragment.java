/*
 * Builds a fragment that carries a URL in its arguments and, when its view is made, creates a
 * WebView in code that loads that URL.
 */
package it.talvibex.flipplus.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one web page inside the app. Links open in the same view.
 */
public class WebViewFragment extends Fragment {

    private static final String ARG_URL = "url";

    public static WebViewFragment fromUrl(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.setWebViewClient(new WebViewClient());
        // The URL is read from the arguments set in fromUrl, which the fragment keeps across
        // re-creation, so each newly built view loads the same page.
        webView.loadUrl(getArguments().getString(ARG_URL));
        return webView;
    }
}
