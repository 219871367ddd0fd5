/*
 * Shows the home list of Constants.userHomeArray in a vertical RecyclerView through
 * GeneralUserHomeAdapter, and tells the host activity when the list leaves or comes back to its
 * top. onAttach requires the activity to implement OnFragmentInteractionListener.
 * onActivityCreated builds the list once the inflated view exists. The scroll listener adds up
 * vertical deltas to choose which callback to send, and onDetach clears the listener.
 */
package com.example.ligup.ligup.ui.modules.userHome;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.util.Constants;

public class FragmentGeneralUserHome extends Fragment {

    private RecyclerView listView;
    private GeneralUserHomeAdapter listAdapter;

    private OnFragmentInteractionListener listener;

    /**
     * Records which callback was sent last: 0 at start and after scrollToTop, 1 after
     * scrollToBottom. Each callback therefore fires once per transition rather than on every
     * scroll event.
     */
    private int lastScrollState = 0;
    /**
     * Running sum of every dy received, used as the list's vertical offset in pixels from its top.
     */
    private int overallYScroll = 0;

    public FragmentGeneralUserHome() {
        // Requires empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_general_user_home, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // getView() returns the layout that onCreateView inflated, which happens before
        // onActivityCreated.
        listView = getView().findViewById(R.id.listView);
        listView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(mLayoutManager);
        listAdapter = new GeneralUserHomeAdapter(Constants.userHomeArray);

        listAdapter.setContext(getContext());
        listView.setAdapter(listAdapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With no child views (an empty list) the event is ignored, so neither callback
                // can fire.
                if (listView != null && listView.getChildAt(0)!= null) {
                    listView.getScrollX();

                    // Example: scrolling down by 40 gives a total of 40 while the state is 0, so
                    // scrollToBottom fires and the state becomes 1. Scrolling back up by 40 gives
                    // 0 while the state is 1, so scrollToTop fires and the state returns to 0.
                    overallYScroll = overallYScroll + dy;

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
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that does not implement the interface throws, so listener is
        // set whenever scroll callbacks can run.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    public interface OnFragmentInteractionListener {
        void scrollToTop();
        void scrollToBottom();
    }
}
