package com.example.ligup.ligup.ui.modules.albums.photos.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.AlbumPhotosEntry;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.SplashScreenActivity;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

/**
 * Shows one album photo. The entry comes through setAlbumPhotosEntry before the fragment is
 * attached, and is kept in the saved state for a fragment the system builds again.
 */
public class FragmentGeneralPhoto extends Fragment {

    /**
     * Public because the share button in GeneralPhotoDetailActivity reads this view's drawing
     * cache. It stays null until onActivityCreated runs.
     */
    public ImageView photoImageView;
    private OnFragmentInteractionListener mListener;

    private AlbumPhotosEntry albumPhotosEntry;

    public AlbumPhotosEntry getAlbumPhotosEntry() {
        return albumPhotosEntry;
    }

    public void setAlbumPhotosEntry(AlbumPhotosEntry albumPhotosEntry) {
        this.albumPhotosEntry = albumPhotosEntry;
    }

    public FragmentGeneralPhoto() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (albumPhotosEntry == null && savedInstanceState != null) {
            albumPhotosEntry = new Gson().fromJson(savedInstanceState.getString("albumPhotosEntry"), AlbumPhotosEntry.class);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("albumPhotosEntry", new Gson().toJson(albumPhotosEntry));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_general_photo, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        photoImageView = getView().findViewById(R.id.photoImageView);

        // An instance built through the empty constructor alone, with no saved state, arrives here
        // with a null entry. In that case the splash screen is opened instead of showing a photo.
        if (albumPhotosEntry != null) {

            // A null or empty file name leaves the image view blank.
            if (albumPhotosEntry.getFile() != null && !albumPhotosEntry.getFile().isEmpty()) {
                Picasso.with(getActivity()).load(Constants.endpoint + "/imagecache/width_xl/" +
                        albumPhotosEntry.getFile()).into(photoImageView);
            }
        } else {
            Intent intent = new Intent().setClass(getActivity(), SplashScreenActivity.class);
            startActivity(intent);
        }
    }

    public interface OnFragmentInteractionListener {
    }
}
