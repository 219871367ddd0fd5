/*
 * Builds one screen of a section tree from the static Util.sectionEntry. A section with at least
 * one child gets a list whose taps descend; every other case gets the body in a WebView.
 * Navigation works only through that shared field: a tap stores the child there and then starts a
 * new instance of this activity, whose onCreate reads it back. The back button finishes the
 * current screen, so each press returns to the previous instance, which still holds its own
 * captured entry.
 */
package com.example.ligup.ligup.ui.modules.sections.sub_sections;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.SectionEntry;
import com.example.ligup.ligup.ui.modules.sections.GeneralSectionsAdapter;
import com.example.ligup.ligup.util.Util;

/**
 * Shows the section held in Util.sectionEntry: its children as a list, or its HTML body when it
 * has none. A tapped child becomes Util.sectionEntry and opens this screen again.
 */
public class GeneralSubSectionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_sub_sections);

        // The entry is kept here, since a tapped child replaces the shared Util.sectionEntry.
        final SectionEntry sectionEntry = Util.sectionEntry;

        ((Button) findViewById(R.id.backButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        TextView noDataView = (TextView) findViewById(R.id.noDataTextView);
        RecyclerView listView = (RecyclerView) findViewById(R.id.listView);
        WebView webView = (WebView) findViewById(R.id.webView);

        // The title keeps the layout's text when the entry or its title is null.
        if (sectionEntry != null && sectionEntry.getTitle() != null) {
            titleTextView.setText(sectionEntry.getTitle());
        }

        // An empty or null children list counts as a leaf, so it falls through to the body branch
        // below.
        if (sectionEntry != null && sectionEntry.getChildren() != null && sectionEntry.getChildren().size() > 0) {
            webView.setVisibility(View.GONE);
            // The list is shown only when this check passes. Otherwise the list stays hidden and
            // the no-data text is made visible instead.
            if (Util.getModuleStatus("section.list", this, "Lista de secciones", noDataView)) {
                listView.setVisibility(View.VISIBLE);
                listView.setLayoutManager(new LinearLayoutManager(this));
                // The adapter gets the same list the click handler indexes, so a position maps
                // straight to a child.
                GeneralSectionsAdapter listAdapter = new GeneralSectionsAdapter(sectionEntry.getChildren());
                listAdapter.setContext(this);
                listView.setAdapter(listAdapter);
                listAdapter.setOnClickItemListener(new GeneralSectionsAdapter.OnClickItemListener() {
                    @Override
                    public void click(int position) {
                        // The shared field is set before the check below, so it changes even when
                        // the next screen is not opened.
                        Util.sectionEntry = sectionEntry.getChildren().get(position);
                        if (Util.getModuleStatus("section.view", GeneralSubSectionsActivity.this, "Vista de secciones", null)) {
                            Intent intent = new Intent().setClass(GeneralSubSectionsActivity.this, GeneralSubSectionsActivity.class);
                            startActivity(intent);
                        }
                    }

                    // Sections are not paged, so nothing is fetched here.
                    @Override
                    public void loadMoreData() {
                    }
                });
            } else {
                listView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }
        } else {
            // Covers a null entry too: the WebView is then shown without any content loaded.
            listView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            if (sectionEntry != null && sectionEntry.getBody() != null)
                webView.loadData(sectionEntry.getBody(), "text/html", "utf-8");
        }
    }
}
