/*
 * Binds a list of StageMemory items to a RecyclerView in which a null element stands for a
 * trailing load-more slot. getItemViewType sorts each position into one of three types.
 * onCreateViewHolder turns those types into an event holder or a load-more holder.
 * onBindViewHolder either shows the event name or starts loading the next page. Both the click
 * path and the load-more path call the listener given to setOnClickItemListener, so it has to be
 * set before rows are bound.
 */
package com.example.ligup.ligup.ui.modules.events;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.StageMemory;

import java.util.List;

public class ChampionshipEventsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<StageMemory> stageMemories;
    public int resource;
    private OnClickItemListener listener;
    private Context context;

    /**
     * Replaces the backing list; callers must notify the adapter afterwards, as the fragment does.
     */
    public void setEventMemories(List<StageMemory> events) {
        this.stageMemories = events;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    ChampionshipEventsListAdapter(List<StageMemory> events) {
        this.stageMemories = events;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // View types 0 and 2 get the event layout. Every other type returned by getItemViewType
        // gets the load-more layout.
        if (viewType == 0 || viewType == 2) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_championship_event, parent, false);
            return new EventViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_load_more_list, parent, false);
            return new LoadMoreViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        DisplayMetrics metrics = new DisplayMetrics();
        if (context != null && context.getSystemService(Context.WINDOW_SERVICE) != null && ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {
            ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        }

        // Header items (type 2) are bound the same way as ordinary events.
        final StageMemory championshipStageEvent = stageMemories.get(position);

        // A non-null item always gets type 0 or 2, so its holder is an EventViewHolder and the
        // cast holds.
        if (championshipStageEvent != null) {
            ((EventViewHolder) holder).nameTextView.setText(championshipStageEvent.getFullname());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it reflects moves made since binding;
                    // RecyclerView reports -1 when the holder no longer has a position.
                    listener.click(holder.getAdapterPosition());
                }
            });
        } else {
            LoadMoreViewHolder viewHolder = (LoadMoreViewHolder) holder;
            // Binding the slot starts loading at once: the spinner shows and the load-more label
            // is hidden.
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            ((LoadMoreViewHolder) holder).loadMoreButton.setVisibility(View.GONE);

            // Posting defers the callback until after this bind pass, because the listener may
            // change the data and notify the adapter, which RecyclerView does not allow during
            // layout.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    listener.loadMoreData();
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return stageMemories.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // For a list [event, header with isHeader "1", null] the types are 0, 2 and 1.
        if (stageMemories.get(position) == null)
            return 1;
        else if (stageMemories.get(position) != null && stageMemories.get(position).getIsHeader() != null && stageMemories.get(position).getIsHeader().equals("1"))
            return 2;
        else
            return 0;
    }

    static class EventViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTextView;
        final ImageView photoImageView;

        EventViewHolder(View v) {
            super(v);
            photoImageView = (ImageView) v.findViewById(R.id.photoImageView);
            nameTextView = (TextView) v.findViewById(R.id.nameTextView);
        }
    }

    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        final View loadMoreButton;
        final View progressBar;

        LoadMoreViewHolder(View v) {
            super(v);
            loadMoreButton = v.findViewById(R.id.loadMoreTextView);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
    }

    /**
     * click gets the adapter position of the tapped row; loadMoreData runs each time the null slot
     * is bound.
     */
    public interface OnClickItemListener {
        void click(int index);
        void loadMoreData();
    }
}
