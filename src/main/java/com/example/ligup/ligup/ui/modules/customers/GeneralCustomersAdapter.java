/*
 * Adapts a list of CustomersEntry to a RecyclerView, with a null entry standing for a load-more
 * row. getItemViewType maps null to LOAD_MORE and other entries to SHOW_DATA, and
 * onCreateViewHolder inflates the matching cell. onBindViewHolder either fills in a customer's
 * name and logo or, for the load-more row, asks the listener for the next page. The list is shared
 * with its owner, which mutates it and then notifies the adapter. The listener and context are set
 * through setters after construction.
 */
package com.example.ligup.ligup.ui.modules.customers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.CustomersEntry;
import com.example.ligup.ligup.util.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GeneralCustomersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the caller's list reference, so entries the owner adds or removes show up once the
     * adapter is notified.
     */
    private List<CustomersEntry> customersMemories;
    private Context context;
    public int resource;
    private GeneralCustomersAdapter.OnClickItemListener listener;
    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int SHOW_DATA = 0;
    private static final int LOAD_MORE = 1;

    /**
     * Only swaps the reference; the caller must notify the adapter afterwards.
     */
    public void setCustomersMemories(List<CustomersEntry> customersMemories) {
        this.customersMemories = customersMemories;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public GeneralCustomersAdapter(List<CustomersEntry> customersMemories) {
        this.customersMemories = customersMemories;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == SHOW_DATA) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_activity_module, parent, false);
            GeneralCustomersAdapter.GeneralCustomersViewHolder viewHolder = new GeneralCustomersAdapter.GeneralCustomersViewHolder(view);
            return viewHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_load_more_list, parent, false);
            GeneralCustomersAdapter.LoadMoreViewHolder viewHolder = new GeneralCustomersAdapter.LoadMoreViewHolder(view);
            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        DisplayMetrics metrics = new DisplayMetrics();
        if (this.context != null && (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE) != null
                && ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null)
            ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        // A null entry means this holder was created as a LoadMoreViewHolder, so the casts in the
        // two branches match the view type.
        CustomersEntry customersMemory = this.customersMemories.get(position);

        if (customersMemory != null) {
            GeneralCustomersAdapter.GeneralCustomersViewHolder viewHolder = (GeneralCustomersAdapter.GeneralCustomersViewHolder) holder;

            // The name is upper-cased using the device's default locale.
            viewHolder.nameTextView.setText(customersMemory.getName().toUpperCase());

            // The logo URL is built from the current Constants.endpoint, e.g. logo "x.png" loads
            // endpoint + "/imagecache/profile/x.png". It therefore follows any endpoint switch
            // made by the fragment. An empty or null logo gets the placeholder image.
            if (customersMemory.getLogo() != null && !customersMemory.getLogo().isEmpty()) {
                Picasso.with(this.context)
                        .load(Constants.endpoint + "/imagecache/profile/" + customersMemory.getLogo())
                        .into(viewHolder.iconImageView);
            } else {
                viewHolder.iconImageView.setImageResource(R.drawable.no_photo_activity_module);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than the bound position, so it
                    // matches the list after later pages are appended.
                    GeneralCustomersAdapter.this.listener.click(holder.getAdapterPosition());
                }
            });

        } else {
            GeneralCustomersAdapter.LoadMoreViewHolder viewHolder = (GeneralCustomersAdapter.LoadMoreViewHolder) holder;
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.loadMoreButton.setVisibility(View.GONE);
            // The callback is posted instead of called directly. The listener may change the list
            // and notify the adapter, and RecyclerView does not accept change notifications while
            // it is laying out or binding.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    GeneralCustomersAdapter.this.listener.loadMoreData();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        System.out.println("devuser: " + this.customersMemories.size());
        return this.customersMemories.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Holds the cell's views; onBindViewHolder only sets the name and the icon.
     */
    static class GeneralCustomersViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTextView;
        final ImageView iconImageView;
        final ImageView bannerImageView;
        final View backgroundView;
        final LinearLayout cell;
        ImageView backgroundports;
        ImageView colorBackgroundImageView;

        GeneralCustomersViewHolder(View itemView) {
            super(itemView);
            this.nameTextView = (TextView) itemView.findViewById(R.id.nameTextView);
            this.bannerImageView = (ImageView) itemView.findViewById(R.id.bannerImageView);
            this.iconImageView = (ImageView) itemView.findViewById(R.id.iconImageView);
            this.backgroundView = itemView.findViewById(R.id.backgroundView);
            this.cell = (LinearLayout) itemView.findViewById(R.id.cell);
        }
    }

    /**
     * Holds the load-more row's views; binding always shows the progress bar and hides the button.
     */
    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        final View loadMoreButton;
        final View progressBar;

        LoadMoreViewHolder(View itemView) {
            super(itemView);
            this.loadMoreButton = itemView.findViewById(R.id.loadMoreTextView);
            this.progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // a null entry is the load-more row
        CustomersEntry item = this.customersMemories.get(position);
        if (item == null) {
            return LOAD_MORE;
        } else {
            return SHOW_DATA;
        }
    }

    /**
     * Must be set before any row is bound or clicked, because bind and click call the listener
     * without a null check.
     */
    public void setOnClickItemListener(GeneralCustomersAdapter.OnClickItemListener listener) {
        this.listener = listener;
    }

    public interface OnClickItemListener {
        void loadMoreData();

        void click(int index);
    }
}
