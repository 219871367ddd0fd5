/*
 * Shows a list of SportMemory items in a RecyclerView, where a null element stands for a load-more
 * row at the end. getItemViewType maps each element to a cell or a load-more row, and
 * onCreateViewHolder inflates the matching layout. Binding a real item sets its name, loads its
 * icon with Picasso from a URL built from the item key, and reports taps through
 * OnClickItemListener. Binding the null row shows a spinner and asks the listener for the next
 * page. The listener must be set before any row is bound or tapped, and the context should be set
 * before binding because Picasso uses it.
 */
package com.example.ligup.ligup.ui.modules.delegations.delegationDetail.subViews.teams;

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
import com.example.ligup.ligup.models.entities.objects.SportMemory;
import com.example.ligup.ligup.util.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChampionshipDelegationSportTeamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller keeps and extends this same list object, appending a trailing null while more
     * pages exist; it must not be null, because getItemCount reads its size.
     */
    private List<SportMemory> sportsMemories;

    private OnClickItemListener listener;
    private Context context;
    public int resource;


    /**
     * Stores only the reference and does not refresh the view, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setDelegationSportsMemories(List<SportMemory> sportsMemories) {
        this.sportsMemories = sportsMemories;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * click receives the row's current adapter position; loadMoreData is called each time the
     * load-more row is bound.
     */
    public interface OnClickItemListener {
        void click(int position);

        void loadMoreData();
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
    }


    /// hay layout anidados por lo que se definen 2 tipos.
    /// 0 : Celda normal
    /// 1 : Carga de datos
    @Override
    public int getItemViewType(int position) {
        if (sportsMemories.get(position) == null) {
            return 1;
        }
        return 0;
    }

    /// ViewHolder de carga
    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        final View loadMoreButton;
        final View progressBar;

        LoadMoreViewHolder(View itemView) {
            super(itemView);
            loadMoreButton = itemView.findViewById(R.id.loadMoreTextView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
    /// ViewHolder celda
    static class DelegationViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTextView;
        final ImageView photoImageView;
        final View favImageView;

        DelegationViewHolder(View itemView) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.delegationNameTextView);
            photoImageView = (ImageView) itemView.findViewById(R.id.delegationImageView);
            favImageView = itemView.findViewById(R.id.favImageView);

        }
    }

    /**
     * Stores the given list as is, with no copy, so later changes the caller makes to it are what
     * the adapter shows.
     */
    ChampionshipDelegationSportTeamAdapter(List<SportMemory> sportsMemories) {
        this.sportsMemories = sportsMemories;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 gets a normal cell; any other type gets the load-more layout.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_championship_delegation, parent, false);
            return new DelegationViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_load_more_list, parent, false);
            return new LoadMoreViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        /// pantalla
        if (context != null && ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)) != null &&
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(outMetrics);
        }
        // Celda normal
        final SportMemory sportMemory = sportsMemories.get(position);
        // A non-null item always has type 0, so the holder is a DelegationViewHolder and the cast
        // holds.
        if (sportMemory != null) {
            DelegationViewHolder viewHolder = (DelegationViewHolder) holder;

            viewHolder.nameTextView.setText(sportMemory.getName());

            // With key "abc", the URL is Constants.endpoint followed by
            // "/imagecache/small-square/general/sports/abc_icon.png".
            if (sportMemory.getKey() != null && !sportMemory.getKey().equals("")) {
                Picasso.with(context)
                        .load(Constants.endpoint + "/imagecache/small-square/general/sports/" + sportMemory.getKey() + "_icon.png" )
                        .into(viewHolder.photoImageView);
            } else {
                // A recycled holder may still have a pending load for an earlier item; cancelling
                // it and clearing the drawable keeps an old icon from appearing on an item with no
                // key.
                Picasso.with(context).cancelRequest(viewHolder.photoImageView);
                viewHolder.photoImageView.setImageDrawable(null);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not when the row is bound, so
                    // rows added or removed in between are accounted for.
                    listener.click(holder.getAdapterPosition());
                }
            });
        }
        // celda de vista con loadmore
        else {
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
            // Binding the load-more row shows its spinner and fetches the next page right after the layout, so
            // reaching the end of the list loads more without a tap. The listener must be set by
            // then.
            loadMoreViewHolder.progressBar.setVisibility(View.VISIBLE);
            loadMoreViewHolder.loadMoreButton.setVisibility(View.GONE);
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
        // The count includes the trailing null placeholder while more pages remain.
        return sportsMemories.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
