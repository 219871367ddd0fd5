/*
 * Shows one section: if it has child sections they are listed in a RecyclerView through
 * GeneralSectionsAdapter, otherwise its HTML body is shown in a WebView with JavaScript on. The
 * caller sets the public sectionEntry field before the fragment's views are built. Tapping a child
 * stores it in Util.sectionEntry and opens GeneralSubSectionsActivity, and scrolling tells the
 * host activity whether the list has left or returned to the top. The list is also stored in
 * Util.sectionMemories, which reloadData later reads back.
 */
package com.example.ligup.ligup.ui.modules.sections;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.SectionEntry;
import com.example.ligup.ligup.ui.modules.sections.sub_sections.GeneralSubSectionsActivity;
import com.example.ligup.ligup.util.Util;

import java.util.List;

public class FragmentGeneralSections extends Fragment {

    /**
     * Toggles between 0 (list at the top) and 1 (scrolled down), so each host callback fires only
     * once per change.
     */
    private int page = 0;
    private Button reloadButton;
    private ProgressBar progressBar;
    private View noDataView;
    private OnFragmentInteractionListener listener;
    private WebView webView;
    private View progressNewPage;
    private View moreTextView;
    private RecyclerView listView;
    private GeneralSectionsAdapter listAdapter;
    private int lastScrollState = 0;
    /**
     * Running sum of every vertical scroll delta, standing in for the list's scroll offset.
     */
    private int overallYScroll = 0;
    public boolean isLoadingData = false;

    public SectionEntry sectionEntry;

    public FragmentGeneralSections() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_general_sections, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (RecyclerView) getView().findViewById(R.id.listView);
        listView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);

        reloadButton = (Button) getView().findViewById(R.id.reloadButton);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        noDataView = getView().findViewById(R.id.noDataTextView);
        webView = (WebView) getView().findViewById(R.id.webView);

        // Children decide the mode; the list is shown only when the "section.list" module check
        // passes, and if it fails neither view's visibility is changed here.
        if(sectionEntry != null && sectionEntry.getChildren() != null && sectionEntry.getChildren().size() > 0){
            if(Util.getModuleStatus("section.list", getContext(), "Lista de secciones", (TextView) noDataView) && sectionEntry.getChildren() != null){
                webView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                loadData(sectionEntry.getChildren());
            }
        } else {
            webView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());

            // The body is loaded as inline HTML in UTF-8 and needs no network URL.
            if(sectionEntry != null && sectionEntry.getBody() != null)
                webView.loadData(sectionEntry.getBody(), "text/html", "utf-8");
        }

    }

    /**
     * Only valid after loadData has created the adapter; it re-reads Util.sectionMemories and
     * redraws every row.
     */
    public void reloadData(){
        listAdapter.setSectionMemories(Util.sectionMemories);
        listAdapter.notifyDataSetChanged();
    }

    private void loadData(List<SectionEntry> sectionMemories) {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Kept in shared state so that reloadData can hand the same list back to the adapter.
        Util.sectionMemories = sectionMemories;
        listAdapter = new GeneralSectionsAdapter(sectionMemories);
        listAdapter.setContext(getContext());
        listView.setAdapter(listAdapter);

        listAdapter.setOnClickItemListener(new GeneralSectionsAdapter.OnClickItemListener() {
            @Override
            public void click(int position) {
                // Looks the child up in sectionEntry's own list, which is the list given to the
                // adapter, so adapter positions match.
                Util.sectionEntry = sectionEntry.getChildren().get(position);
                // The sub-section screen opens only when the "section.view" module check passes;
                // Util.sectionEntry is set either way.
                if(Util.getModuleStatus("section.view", getContext(), "Vista de secciones", null)){
                    Intent intent = new Intent().setClass(getActivity(), GeneralSubSectionsActivity.class);
                    startActivity(intent);
                }
            }
            @Override
            public void loadMoreData() {
            }
        });

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(listView != null && listView.getChildAt(0) != null) {
                    int scrollX = listView.getScrollX();
                    overallYScroll = overallYScroll + dy;
                    // For example, dy of +30 makes the sum 30 while the state is 0, so
                    // scrollToBottom fires and the state becomes 1; a later dy of -30 brings it
                    // back to 0 and scrollToTop fires.
                    if (overallYScroll == 0 && lastScrollState == 1) {
                        listener.scrollToTop();
                        lastScrollState = 0;
                    } else if (overallYScroll > 0 && lastScrollState == 0) {
                        listener.scrollToBottom();
                        lastScrollState = 1;
                    }
                }
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface, or attaching throws at once rather than
        // failing later on scroll.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the detached activity.
        listener = null;
    }

    public interface OnFragmentInteractionListener {
        void scrollToBottom();
        void scrollToTop();
    }
}
