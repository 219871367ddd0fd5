package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;

/**
 * Stand-in for the Places SDK's PlaceAutocompleteFragment: there is no place search service, so a
 * place is chosen by calling selectPlace; the search box shows its name and the listener gets it.
 */
public class PlaceAutocompleteFragment extends Fragment {
    private EditText searchBox;
    private AutocompleteFilter filter;
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchBox = new EditText(inflater.getContext());
        searchBox.setHint("Search");
        searchBox.setSingleLine(true);
        return searchBox;
    }

    public void setFilter(AutocompleteFilter filter) {
        this.filter = filter;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    public void selectPlace(Place place) {
        if (searchBox != null) {
            searchBox.setText(place.getName());
        }
        if (listener != null) {
            listener.onPlaceSelected(place);
        }
    }
}
