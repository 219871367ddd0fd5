/*
 * Shows the layout fragment_general_intro_partaker2 as a page of the partaker intro and forwards
 * its two buttons to the hosting activity: next calls nextPage and exit calls finish. The host is
 * bound in onAttach and released in onDetach. The buttons are wired in onActivityCreated, after
 * onCreateView has produced the view.
 */
package com.example.ligup.ligup.ui.components.intro.partaker;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.ligup.ligup.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentGeneralIntroPartaker2 extends Fragment {

    /**
     * The host activity; it is set only between onAttach and onDetach, which the click handlers
     * rely on.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The host implements both; the page decides nothing about paging itself.
     */
    public interface OnFragmentInteractionListener {
        void nextPage();
        void finish();
    }

    /**
     * Kept public and argument-free so the framework can re-create the page.
     */
    public FragmentGeneralIntroPartaker2() {
        // Required empty public constructor
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view to the
     * container.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_general_intro_partaker2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both ids must exist in this layout, or findViewById yields null and setOnClickListener
        // throws.
        Button nextButton = (Button) getView().findViewById(R.id.nextButton);
        Button exitButton = (Button) getView().findViewById(R.id.exitButton);

        nextButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                mListener.nextPage();
            }
        });

        // Exit skips the remaining pages through the host's finish().
        exitButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                mListener.finish();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails here with a RuntimeException, instead of at the first
        // tap.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

}
