/*
 * A RecyclerView adapter that lists filter options, one cell per entry with its name and counter.
 * A null entry in the list is drawn as a load-more cell instead. Taps go to the listener given to
 * setOnClickItemListener: the load-more button calls loadMoreData, and a row calls click with the
 * row's current adapter position. That listener is read when the tap happens, so it must be set by
 * then. After setFilterOptionEntries replaces the list, the caller has to notify the adapter
 * itself.
 */
package com.example.ligup.ligup.ui.modules.activities.subFilter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.FilterOptionEntry;

import java.util.List;

public class ActivitySubFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    public int resource;
    private List<FilterOptionEntry> filterOptionEntries;

    public void setFilterOptionEntries(List<FilterOptionEntry> filterOptionEntries) {
        this.filterOptionEntries = filterOptionEntries;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ActivitySubFilterAdapter(List<FilterOptionEntry> objects ) {
        this.filterOptionEntries = objects;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // viewType comes from getItemViewType: 0 for a real entry, which gets an option cell, and
        // 1 for a null entry, which gets the load-more cell.
        if (viewType == 0) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_activity_sub_filter, viewGroup, false);
            return new ActivitySubFilterViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_load_more_list, viewGroup, false);
            return new LoadMoreViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Get information about the content screen:
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The metrics are filled only when a context has been supplied through setContext and the
        // window manager and its default display are available; otherwise they keep their default
        // values.
        if (context != null && context.getSystemService(Context.WINDOW_SERVICE) != null && ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        }

        // A load-more cell has no entry to show, so only its button is wired. Returning here keeps
        // the null entry from being read and the holder from being cast to
        // ActivitySubFilterViewHolder.
        if (viewHolder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) viewHolder).loadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.loadMoreData();
                }
            });
            return;
        }

        final FilterOptionEntry object = filterOptionEntries.get(position);
        ActivitySubFilterViewHolder holder = (ActivitySubFilterViewHolder) viewHolder;
        holder.counter.setText(object.getCounter());
        holder.title.setText(object.getOption_name());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at tap time rather than capturing position, so the
                // index stays correct if items shift after this cell was bound.
                listener.click(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count includes null load-more entries, so positions line up one-to-one with the
        // list.
        return filterOptionEntries.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public int getItemViewType(int position) {
        // Null maps to 1 and anything else to 0, matching the two branches in onCreateViewHolder.
        if (filterOptionEntries.get(position) == null) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Holds the views looked up by id in the cell_activity_sub_filter layout, so binding does not
     * search the view tree again.
     */
    static class ActivitySubFilterViewHolder extends RecyclerView.ViewHolder {

        final TextView title;
        final TextView counter;
        final LinearLayout principalLinearLayout;

        ActivitySubFilterViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.nameTextView);
            counter = view.findViewById(R.id.counterTextView);
            principalLinearLayout = view.findViewById(R.id.cell);
        }
    }

    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        final View loadMoreButton;
        final View progressBar;

        LoadMoreViewHolder(View view) {
            super(view);
            loadMoreButton = view.findViewById(R.id.loadMoreTextView);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    private OnClickItemListener listener;

    /**
     * The adapter forwards taps here; click receives an index into the current
     * filterOptionEntries.
     */
    public interface OnClickItemListener {
        void loadMoreData();

        void click(int position);
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
    }

}
