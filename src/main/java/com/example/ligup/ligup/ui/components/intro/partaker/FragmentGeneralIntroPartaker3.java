/*
 * Shows the last page of the partaker intro and wires its three buttons once the host activity
 * exists. The exit and finish buttons both call the host's finish callback. The more button hands
 * a fixed web address to whatever app handles ACTION_VIEW. The host is captured in onAttach, which
 * throws unless the activity implements OnFragmentInteractionListener, and is released in
 * onDetach, so the click handlers rely on the fragment still being attached.
 */
package com.example.ligup.ligup.ui.components.intro.partaker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
public class FragmentGeneralIntroPartaker3 extends Fragment {

    /**
     * Host activity, set in onAttach and cleared to null in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * A hosting activity must implement both callbacks, or onAttach throws.
     */
    public interface OnFragmentInteractionListener {
        void finish();
        void moreTeacherInformation();
    }

    public FragmentGeneralIntroPartaker3() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates with attachToRoot false because the fragment manager adds the returned view to the
     * pager's container itself.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_general_intro_partaker3, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The lookups happen here because onCreateView has already returned the inflated layout,
        // so getView() holds all three buttons.
        Button moreButton = (Button)getView().findViewById(R.id.moreButton);
        Button finishButton = (Button) getView().findViewById(R.id.finishButton);
        Button exitButton = (Button) getView().findViewById(R.id.exitButton);


        exitButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Exit and finish have the same effect; in the host activities shown, finish opens
                // the next screen and then closes the intro.
                mListener.finish();
            }
        });

        finishButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                mListener.finish();
            }
        });

        moreButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // The intro stays open underneath the app that handles this view intent.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.intro-site.example")));
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach time exposes a host that lacks the callbacks before any button can be
        // pressed.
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
