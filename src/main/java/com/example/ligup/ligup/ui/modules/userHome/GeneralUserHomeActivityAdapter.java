/*
 * Binds ActivityEntry items into cards with a banner image, a name, a place and a schedule line.
 * Each card is cellHeight pixels tall and 90% of the screen width. The owner supplies the list,
 * the height, the type, the context and a listener through setters before binding. setContext
 * matters because the screen metrics and the Picasso load both use that context.
 */
package com.example.ligup.ligup.ui.modules.userHome;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.ActivityEntry;
import com.example.ligup.ligup.models.entities.objects.ActivityTimeEntry;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class GeneralUserHomeActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty so that getItemCount returns 0 before any data arrives. A null passed to the
     * constructor or to the setter keeps the current list.
     */
    private List<ActivityEntry> activityListMemories = new ArrayList<>();
    private String cellType = "1";
    /**
     * Pixel height given to every cell. It stays 0 until setCellHeight is called.
     */
    private int cellHeight = 0;
    private GeneralUserHomeAdapter.OnClickItemListener listener;
    private Context context;

    GeneralUserHomeActivityAdapter(List<ActivityEntry> activityListMemories) {
        if (activityListMemories != null) {
            this.activityListMemories = activityListMemories;
        }
    }

    public void setActivityListMemories(List<ActivityEntry> activityListMemories) {
        if (activityListMemories != null) {
            this.activityListMemories = activityListMemories;
        }
    }

    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }

    public void setCellType(String cellType){
        this.cellType = cellType;
    }

    public void setContext(Context context){
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_general_user_home_activity, parent, false);
        return new GeneralUserHomeActivityAdapter.GeneralUserHomeActivityHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position uses the same view type, so any recycled holder can be bound to any item.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The metrics stay zeroed when context is null or the display cannot be reached, and the
        // card width then becomes 0.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if((context!=null) && (context.getSystemService(Context.WINDOW_SERVICE) != null) && (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null))
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);

        final GeneralUserHomeActivityAdapter.GeneralUserHomeActivityHolder generalUserHomeActivityAdapterHolder = (GeneralUserHomeActivityAdapter.GeneralUserHomeActivityHolder) holder;

        generalUserHomeActivityAdapterHolder.principalLinearLayout.getLayoutParams().height = cellHeight;

        // Example: a screen 1080 pixels wide gives a card width of (int)(1080 * 0.9) = 972.
        generalUserHomeActivityAdapterHolder.principalLinearLayout.getLayoutParams().width = (int)((double)displayMetrics.widthPixels * (double)0.9);

        final ActivityEntry actEntry = activityListMemories.get(position);
        // The banner filename is appended to Constants.endpoint under /imagecache/profile/. With
        // no banner, the holder's pending request is cancelled and the image cleared. Otherwise a
        // recycled holder could still show, or later receive, the previous item's picture.
        if (actEntry.getBanner() != null && !actEntry.getBanner().isEmpty()) {
            Picasso.with(context).load(Constants.endpoint + "/imagecache/profile/" + actEntry.getBanner()).into(generalUserHomeActivityAdapterHolder.photoImageView);
        } else {
            Picasso.with(generalUserHomeActivityAdapterHolder.photoImageView.getContext()).cancelRequest(generalUserHomeActivityAdapterHolder.photoImageView);
            generalUserHomeActivityAdapterHolder.photoImageView.setImageDrawable(null);
        }


        generalUserHomeActivityAdapterHolder.nameTextView.setText(actEntry.getName());
        generalUserHomeActivityAdapterHolder.nameTextView.setText(actEntry.getName());
        // Falls back to a fixed placeholder label when the entry has no complex.
        if (actEntry.getComplex() != null) {
            generalUserHomeActivityAdapterHolder.placeTextView.setText(actEntry.getComplex().getName());
        } else {
            generalUserHomeActivityAdapterHolder.placeTextView.setText("Sin lugar");
        }

        // Builds one comma-separated line of "day time" pairs, formatting each value with
        // Util.convertDateFormater using codes 23 and 4. While the builder is still empty, the
        // first pair replaces it. Later pairs are appended after ", ". Example: two time entries
        // produce "D1 T1, D2 T2".
        List<ActivityTimeEntry> activityTimes = actEntry.getActivity_times();
        StringBuilder activityTimeEntries = new StringBuilder();
        StringBuilder activityDays = new StringBuilder();
        for (ActivityTimeEntry activityTimeEntry: activityTimes) {
            if(activityTimeEntries.toString().equals("")) {
                activityTimeEntries = new StringBuilder(Util.convertDateFormater(activityTimeEntry.getDay(), 23) + " " + Util.convertDateFormater(activityTimeEntry.getStart_time(), 4));
            } else {
                activityTimeEntries.append(", ").append(Util.convertDateFormater(activityTimeEntry.getDay(), 23)).append(" ").append(Util.convertDateFormater(activityTimeEntry.getStart_time(), 4));
            }
            if(activityDays.toString().equals("")) {
                activityDays = new StringBuilder(Util.convertDateFormater(activityTimeEntry.getDay(), 23));
            } else {
                activityDays.append(", ").append(Util.convertDateFormater(activityTimeEntry.getDay(), 23));
            }
        }

        // An entry with no time entries leaves the builder empty and shows the "no schedules"
        // message instead.
        if(!activityTimeEntries.toString().equals("")) {
            generalUserHomeActivityAdapterHolder.timeTextView.setText(activityTimeEntries.toString());
        } else {
            generalUserHomeActivityAdapterHolder.timeTextView.setText("No hay horarios disponibles");
        }
    }

    /**
     * Caches the views looked up once when a cell layout is inflated, so binding does no further
     * view searches.
     */
    static class GeneralUserHomeActivityHolder extends RecyclerView.ViewHolder{
        final TextView nameTextView;
        final TextView timeTextView;
        final TextView placeTextView;
        final RelativeLayout principalLinearLayout;
        final ImageView photoImageView;

        GeneralUserHomeActivityHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.nameTextView);
            timeTextView = itemView.findViewById(R.id.timeTextView);
            placeTextView = itemView.findViewById(R.id.placeTextView);

            // principalLinearLayout holds the RelativeLayout with id cell, whose layout params
            // onBindViewHolder resizes.
            principalLinearLayout =  itemView.findViewById(R.id.cell);
            photoImageView =  itemView.findViewById(R.id.photoImageView);
        }
    }

    public interface OnClickItemListener {
    }

    @Override
    public int getItemCount() {
        // The count follows whichever list was set last.
        return activityListMemories.size();
    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void setOnClickItemListener(GeneralUserHomeAdapter.OnClickItemListener listener){
        this.listener = listener;
    }

}
