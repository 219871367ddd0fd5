/*
 * Renders one HTML string in a WebView and keeps it across fragment recreation. The string comes
 * in through setBody, is written to the saved state in onSaveInstanceState, and is read back in
 * onCreate only when nothing was set. onActivityCreated then loads it into the WebView of the
 * inflated layout.
 */
package com.example.ligup.ligup.ui.modules.events.eventDetail.extraSections;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.example.ligup.ligup.R;

/**
 * One extra section of an event as a tab: its HTML body in a WebView. setBody must be called
 * before the fragment is shown.
 */
public class FragmentChampionshipExtraSection extends Fragment {

    private String body;

    public FragmentChampionshipExtraSection() {
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value given through setBody wins over the saved one. A fragment recreated by the
        // system starts with a null body and gets its text back only through this restore.
        if (body == null && savedInstanceState != null)
            body = savedInstanceState.getString("body");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("body", body);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_championship_extra_section, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is the layout returned by onCreateView, which the fragment lifecycle runs before
        // this method.
        WebView webView = (WebView) getView().findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());

        // A null body leaves the WebView blank.
        if (body != null)
            webView.loadData(body, "text/html", "utf-8");
    }
}
