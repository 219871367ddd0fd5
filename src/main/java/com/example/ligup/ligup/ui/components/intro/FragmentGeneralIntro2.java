/*
 * Shows the closing page of the general intro, with three buttons. Teacher and partaker each start
 * their own intro activity straight from this fragment, carrying the parent field in the "parent"
 * extra. Finish is the only action routed through the hosting activity. The host is bound in
 * onAttach and dropped in onDetach, and the buttons are wired in onActivityCreated, after the view
 * is inflated.
 */
package com.example.ligup.ligup.ui.components.intro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.ui.components.intro.partaker.GeneralIntroPartakerActivity;
import com.example.ligup.ligup.ui.components.intro.teacher.GeneralIntroTeacherActivity;

/**
 * Last page of the general intro. Besides finishing, it opens the teacher or the partaker intro,
 * handing on the origin so that those intros end where this one would.
 */
public class FragmentGeneralIntro2 extends Fragment {

    /**
     * The host activity, set only between onAttach and onDetach; only the finish button uses it.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * The origin screen, set by GeneralIntroActivity before the page is added.
     */
    public String parent = "home";

    /**
     * Only finish is needed: this page has no following page, and it starts the role intros itself
     * rather than through the host.
     */
    public interface OnFragmentInteractionListener {
        void finish();
    }

    /**
     * The framework re-creates the page through this constructor, and parent is kept in no bundle,
     * so a re-created page holds the default "home".
     */
    public FragmentGeneralIntro2() {
        // Required empty public constructor
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_general_intro2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // All three ids must exist in fragment_general_intro2, or findViewById yields null and
        // wiring the listener throws.
        Button teacherButton = (Button) getView().findViewById(R.id.teacherButton);
        Button partakerButton = (Button) getView().findViewById(R.id.partakerButton);
        Button finishButton = (Button) getView().findViewById(R.id.finishButton);

        teacherButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // parent is read when the button is tapped, not when the listener is made, so a
                // value set after onActivityCreated still reaches the intent.
                Intent intent = new Intent().setClass(getActivity(), GeneralIntroTeacherActivity.class);
                intent.putExtra("parent", parent);
                // Only the new intro is started; nothing here finishes the host, so it stays
                // beneath the new screen.
                startActivity(intent);
            }
        });

        partakerButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                Intent intent = new Intent().setClass(getActivity(), GeneralIntroPartakerActivity.class);
                intent.putExtra("parent", parent);
                startActivity(intent);
            }
        });

        finishButton.setOnClickListener (new View.OnClickListener() {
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
