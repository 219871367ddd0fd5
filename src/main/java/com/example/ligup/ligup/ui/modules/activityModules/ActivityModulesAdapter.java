/*
 * Shows activity module entries in a RecyclerView, where a null element in the list marks a
 * trailing "load more" row. getItemViewType maps null to type 1 and any entry to type 0,
 * onCreateViewHolder inflates the matching cell, and onBindViewHolder either fills name, logo and
 * banner or shows a spinner and asks the listener for more data. The adapter keeps the caller's
 * list reference, so the owner mutates that list and calls notifyDataSetChanged itself. setContext
 * and setOnClickItemListener must be called before rows are bound, because binding and clicks
 * dereference both.
 */
package com.example.ligup.ligup.ui.modules.activityModules;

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
import com.example.ligup.ligup.models.entities.objects.ActivityModuleEntry;
import com.example.ligup.ligup.util.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ActivityModulesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared with the owning fragment; the last element may be null, which means the load-more
     * row.
     */
    private List<ActivityModuleEntry> activityModuleMemories;
    private OnClickItemListener listener;
    public int resource;

    /**
     * Only swaps the reference; the caller must notify the adapter afterwards.
     */
    public void setActivityModuleEntry(List<ActivityModuleEntry> entry){
        activityModuleMemories = entry;
    }

    public void setContext(Context context){
        this.context = context;
    }
    private Context context;
    ActivityModulesAdapter(List<ActivityModuleEntry> activityModuleMemories){
        this.activityModuleMemories = activityModuleMemories;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // viewType comes from getItemViewType, so 0 is an entry row and any other value is the
        // load-more row.
        if(viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_activity_module, parent, false);
            return new ActivityModuleViewHolder(view);
        }else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_load_more_list, parent, false);
            return new LoadMoreViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Dereferences context, so this throws if setContext was never called.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager window = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(metrics);

        // The casts below rely on getItemViewType having created the holder type that matches null
        // or non-null at this position.
        ActivityModuleEntry entry = activityModuleMemories.get(position);
        if(entry != null) {
            ActivityModuleViewHolder moduleViewHolder = (ActivityModuleViewHolder) holder;
            moduleViewHolder.nameTextView.setText(entry.getName());
            // The logo URL is the endpoint plus "/imagecache/profile/" plus the logo name; a null
            // or empty logo falls back to a bundled placeholder.
            if(entry.getLogo() != null && !entry.getLogo().isEmpty()) {
                Picasso.with(context)
                        .load(Constants.endpoint+"/imagecache/profile/"+entry.getLogo())
                        .into(moduleViewHolder.iconImageView);
            }else{
                moduleViewHolder.iconImageView.setImageResource(R.drawable.no_photo_activity_module);
            }
            if(entry.getBanner_mobile() != null && !entry.getBanner_mobile().isEmpty()) {
                // Alpha and visibility are reset because holders are recycled, and a holder last
                // used for the 0.5-alpha placeholder would otherwise keep the faded look.
                moduleViewHolder.bannerImageView.setAlpha(1f);
                moduleViewHolder.bannerImageView.setVisibility(View.VISIBLE);
                Picasso.with(context)
                        .load(Constants.endpoint+"/imagecache/original/"+entry.getBanner_mobile())
                        .into(moduleViewHolder.bannerImageView);
            }else{
                if(moduleViewHolder.bannerImageView != null){
                    moduleViewHolder.bannerImageView.setAlpha(0.5f);
                    moduleViewHolder.bannerImageView.setVisibility(View.VISIBLE);
                    moduleViewHolder.bannerImageView.setImageResource(R.drawable.no_banner_activity_module);
                }
            }
            // Position is read at click time through getAdapterPosition, so it stays correct after
            // the list shifts.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.click(holder.getAdapterPosition());
                }
            });
        }else{
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
            loadMoreViewHolder.progressBar.setVisibility(View.VISIBLE);
            loadMoreViewHolder.loadMoreButton.setVisibility(View.GONE);
            // Posting defers loadMoreData until after this bind, so the list changes it triggers
            // happen outside the RecyclerView's current layout pass.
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
        // The count includes the null marker row when one is present.
        return activityModuleMemories.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the "load more" cell
        if (activityModuleMemories.get(position) == null) {
            return 1;
        }
        return 0;
    }

    public void setOnClickItemListener(OnClickItemListener listener){
        this.listener = listener;
    }

    /**
     * click receives the adapter position of the tapped entry; loadMoreData fires every time the
     * marker row is bound.
     */
    public interface OnClickItemListener{
        void click(int position);
        void loadMoreData();
    }

    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        final View loadMoreButton;
        final View progressBar;

        LoadMoreViewHolder(View itemView) {
            super(itemView);
            loadMoreButton = itemView.findViewById(R.id.loadMoreTextView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    static class ActivityModuleViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTextView;
        final ImageView bannerImageView;
        final ImageView iconImageView;
        final View backgroundView;
        final LinearLayout cell;
        ImageView backgroundports;

        ActivityModuleViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.nameTextView);
            bannerImageView = itemView.findViewById(R.id.bannerImageView);
            iconImageView = itemView.findViewById(R.id.iconImageView);
            backgroundView = itemView.findViewById(R.id.backgroundView);
            cell = itemView.findViewById(R.id.cell);
        }
    }
}
