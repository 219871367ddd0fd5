/*
 * Fills a list of found participants with one row per UserEntry, sizing each row's photo box and
 * cell from the screen height. Text and photo are filled by a per-row AsyncTask. Its
 * doInBackground reads the item at the row's position and builds the name strings. Its
 * onPostExecute writes them into that row's views and starts a Picasso load of the profile photo.
 * Rows read from the list handed to the ArrayAdapter constructor.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.find.participantsFound;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.UserEntry;
import com.example.ligup.ligup.util.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

class ActivityFoundParticipantsAdapter extends ArrayAdapter<UserEntry> {
    private int resource;
    private final Context context;
    private List<UserEntry> participantList;

    public ActivityFoundParticipantsAdapter(Context context, List<UserEntry> participantList) {
        super(context, R.layout.cell_participant_list, participantList);
        this.context = context;
        this.participantList = participantList;
    }

    public List<UserEntry> getParticipantMemories() {
        return participantList;
    }

    /**
     * Only replaces this field. getItem reads the list given to the superclass constructor, so
     * calling this alone does not change what the rows show.
     */
    public void setParticipantMemories(List<UserEntry> participantList) {
        this.participantList = participantList;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // convertView is never reused. Every call inflates a new row and starts a new background
        // task for it.
        @SuppressLint({"ViewHolder", "InflateParams"}) View rowView = LayoutInflater.from(getContext()).inflate(R.layout.cell_participant_list, parent, false);
        ImageView statusImageView = rowView.findViewById(R.id.statusImageView);
        statusImageView.setVisibility(View.GONE);
        TextView nameTextView = rowView.findViewById(R.id.participantNameTextView);
        TextView lastNameTextView = rowView.findViewById(R.id.participantLastNameTextView);
        ImageView photoImageView = rowView.findViewById(R.id.participantImageView);

        LinearLayout cell = rowView.findViewById(R.id.cell);

        LinearLayout photoLinearLayout = rowView.findViewById(R.id.photoLinearLayout);
        // A new DisplayMetrics has all sizes at zero. If the window service or display is
        // unavailable, the photo box and cell below get a size of 0.
        DisplayMetrics metrics = new DisplayMetrics();
        if (getContext() != null && getContext().getSystemService(Context.WINDOW_SERVICE) != null && ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        }
        // Integer division by screen height. For example, 1920 px gives a square photo box of 1920
        // / 11 = 174 px and a cell height of 1920 / 10 = 192 px.
        photoLinearLayout.getLayoutParams().width = metrics.heightPixels / 11;
        photoLinearLayout.getLayoutParams().height = metrics.heightPixels / 11;
        cell.getLayoutParams().height = metrics.heightPixels / 10;
        // The task keeps this row's views and position and writes to those same views when it
        // finishes.
        loadCell loadCell = new loadCell(cell, photoLinearLayout, nameTextView, photoImageView, position, lastNameTextView);
        loadCell.execute();
        return rowView;
    }

    /**
     * One instance per getView call. The name fields start as empty strings, are built in the
     * background, and are read in onPostExecute on the main thread.
     */
    private class loadCell extends AsyncTask<Void, Integer, Integer> {
        final LinearLayout principalLinearLayout, participantImageView;
        final TextView nameTextView, participantLastNameTextView;
        final ImageView photoImageView;
        UserEntry participantMemory;
        String name = "", lastname = "";
        int position;
        int status = 0;
        int width = 0, height = 0;

        loadCell(LinearLayout principalLinearLayout, LinearLayout participantImageView, TextView nameTextView, ImageView photoImageView, int position, TextView participantLastNameTextView) {
            this.principalLinearLayout = principalLinearLayout;
            this.participantImageView = participantImageView;
            this.nameTextView = nameTextView;
            this.photoImageView = photoImageView;
            this.position = position;
            this.participantLastNameTextView = participantLastNameTextView;
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            // Runs off the main thread and reads the adapter's item at the row's position.
            participantMemory = getItem(position);
            if (this.participantMemory.getF_lastname() != null) {
                this.lastname = this.participantMemory.getF_lastname();
            }
            // Joins the two last names with a space when the first one is present. For example,
            // "Perez" and "Soto" give "Perez Soto", while only "Soto" gives "Soto".
            if (this.participantMemory.getM_lastname() != null) {
                if (this.name != null && !this.lastname.equals("")) {
                    this.lastname = this.lastname + " " + this.participantMemory.getM_lastname();
                } else {
                    this.lastname = participantMemory.getM_lastname();
                }
            }

            if (this.name != null && !this.name.equals(""))
                this.lastname = this.lastname + ", ";
            // name is still the empty string here, so the result is the entry's given name.
            if (this.participantMemory.getName() != null) {
                if (this.name != null) {
                    this.name = this.name + this.participantMemory.getName();
                } else {
                    this.name = participantMemory.getName();
                }
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            this.nameTextView.setText(this.name);
            this.participantLastNameTextView.setText(this.lastname);
            // Without a photo value the image view keeps whatever the inflated layout shows.
            // Otherwise the URL is the endpoint, then "/imagecache/profile/", then the photo
            // value.
            if (participantMemory.getPhoto() != null && !participantMemory.getPhoto().isEmpty()) {
                Picasso.with(getContext())
                        .load(Constants.endpoint + "/imagecache/profile/" + participantMemory.getPhoto())
                        .into(photoImageView);
            }
        }
    }
}
