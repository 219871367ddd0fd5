/*
 * Shows a championship's delegations in a RecyclerView, where a null entry in the list stands for
 * a trailing "load more" row. getItemViewType maps null to type 1 and any other entry to type 0,
 * and onCreateViewHolder inflates the matching layout. onBindViewHolder fills a delegation row
 * with its name and logo or, for the null row, shows a spinner and asks the listener to fetch the
 * next page. setContext and setOnClickItemListener must be called before rows are bound, since
 * binding uses both the context and the listener.
 */
package com.example.ligup.ligup.ui.modules.delegations;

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
import com.example.ligup.ligup.models.entities.objects.DelegationMemory;
import com.example.ligup.ligup.util.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays the delegations of a championship,
 * with a "load more" cell for null entries.
 */
public class ChampionshipDelegationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is held by reference, so changes the owner makes to it show up here after a notify
     * call.
     */
    private List<DelegationMemory> delegationMemories;
    public int  resource;
    private Context context;

    public void setDelegationMemories(List<DelegationMemory> delegationMemories) {
        this.delegationMemories = delegationMemories;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The given list is stored as is; the context and the listener are still unset after this
     * constructor.
     */
    ChampionshipDelegationsAdapter(List<DelegationMemory> items) {
        delegationMemories = items;
    }

    @Override
   @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        // Type 0 comes from getItemViewType for a non-null entry, and any other type gets the
        // load-more layout.
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_championship_delegation, parent, false);
            return new DelegationViewHolder(itemView);
        } else {
            // aquí estamos en la sección de "Cargar más ..."
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_load_more_list, parent, false);

            return new LoadMoreViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        //tomo el tamaño en DP de la pantalla para hacerla responsive

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);


        // A null entry is the load-more row, which matches getItemViewType, so each cast below
        // agrees with the holder created for this position.
        final DelegationMemory memory = delegationMemories.get(position);

        if (memory != null) {
            final DelegationViewHolder delegationHolder = (DelegationViewHolder) holder;
            //asigno el nombre de la delegación
            delegationHolder.delegationNameTextView.setText(memory.getName());

            //cargo el logo de la delegación
            if (memory.getLogo() != null && !memory.getLogo().isEmpty()) {
                // The logo name is appended to the endpoint's image cache path, and the
                // placeholder image is hidden while a logo is present.
                Picasso.with(context).load(Constants.endpoint + "/imagecache/profile/" + memory.getLogo()).into(delegationHolder.delegationImageView);
                delegationHolder.defaultDelegationImageView.setVisibility(View.GONE);
            } else {
                // A recycled holder may still have a pending load from an earlier row, so that
                // load is cancelled and the image cleared before the placeholder shows; otherwise
                // an old logo could land on a row that has none.
                Picasso.with(context).cancelRequest(delegationHolder.delegationImageView);
                delegationHolder.delegationImageView.setImageDrawable(null);
                delegationHolder.defaultDelegationImageView.setVisibility(View.VISIBLE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read when the click happens rather than the bound
                    // position, so the index stays right after items shift.
                    listener.click(holder.getAdapterPosition());
                }
            });
        } else {
            final LoadMoreViewHolder holder1 = (LoadMoreViewHolder) holder;
            holder1.progressBar.setVisibility(View.VISIBLE);
            holder1.loadMoreButton.setVisibility(View.GONE);
            // Posting delays loadMoreData until after this bind pass, so any list change the
            // listener makes does not happen while the RecyclerView is binding.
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
        return delegationMemories.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the load-more row (type 1); every other entry is a delegation row
        // (type 0).
        if (delegationMemories.get(position) == null) {
            return 1;
        } else
            return 0;
    }

    public void setOnClickItemListener(ChampionshipDelegationsAdapter.OnClickItemListener listener) {
        this.listener = listener;
    }

    private ChampionshipDelegationsAdapter.OnClickItemListener listener;

    public interface OnClickItemListener {
        void click(int position);

        void loadMoreData();
    }

    static class DelegationViewHolder extends RecyclerView.ViewHolder {
        final TextView delegationNameTextView;
        final ImageView delegationImageView;
        final ImageView defaultDelegationImageView;

        DelegationViewHolder(View itemView) {
            super(itemView);
            delegationNameTextView = (TextView) itemView.findViewById(R.id.delegationNameTextView);
            delegationImageView = (ImageView) itemView.findViewById(R.id.delegationImageView);
            defaultDelegationImageView = (ImageView) itemView.findViewById(R.id.defaultDelegationImageView);

        }
    }


    /**
     * Holder for the load-more row; binding shows its progress bar and hides its button.
     */
    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        final View loadMoreButton;
        final View progressBar;

        LoadMoreViewHolder(View itemView) {
            super(itemView);
            loadMoreButton = itemView.findViewById(R.id.loadMoreTextView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
