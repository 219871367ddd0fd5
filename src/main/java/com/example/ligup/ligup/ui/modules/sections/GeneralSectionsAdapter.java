/*
 * Adapter for a RecyclerView of sections, where each null entry in the list stands for a "load
 * more" row and each non-null entry is a section cell. The owner passes the list in the
 * constructor, and calls setContext and setOnClickItemListener before the rows are bound. Binding
 * a section row sets its height from the screen and forwards taps by position. Binding a null row
 * shows its spinner and asks the listener for more data.
 */
package com.example.ligup.ligup.ui.modules.sections;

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
import com.example.ligup.ligup.models.entities.objects.SectionEntry;

import java.util.List;

public class GeneralSectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May contain null entries; each one is drawn as a load-more row rather than a section.
     */
    private List<SectionEntry> sectionMemories;
    public int resource;
    private OnClickItemListener listener;
    private Context context;

    public void setSectionMemories(List<SectionEntry> sectionMemories) {
        this.sectionMemories = sectionMemories;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public GeneralSectionsAdapter(List<SectionEntry> sectionMemories) {
        this.sectionMemories = sectionMemories;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType: 0 inflates a section cell, anything else a
        // load-more cell.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_section_list, parent, false);
            return new GeneralSectionsViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_load_more_list, parent, false);
            return new LoadMoreViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        DisplayMetrics metrics = new DisplayMetrics();
        // The screen height is read only when a context has been set and a display is available.
        if(context != null && context.getSystemService(Context.WINDOW_SERVICE) != null && ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null)
            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        final SectionEntry item = sectionMemories.get(position);
        if (item != null) {
            GeneralSectionsViewHolder vh = (GeneralSectionsViewHolder) holder;
            ViewGroup.LayoutParams params = vh.principalLinearLayout.getLayoutParams();
            // Each section cell is 40% of the screen height, for example 1920 px tall gives 768
            // px.
            params.height = (int) ((double)(metrics.heightPixels) * 0.4);
            vh.nameTextView.setText(item.getTitle());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at tap time rather than the bound position, so taps stay
                    // correct after rows move.
                    listener.click(holder.getAdapterPosition());
                }
            });
        } else {
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
            loadMoreViewHolder.progressBar.setVisibility(View.VISIBLE);
            loadMoreViewHolder.loadMoreButton.setVisibility(View.GONE);
            // Binding a load-more row triggers the fetch at once, so it runs whenever that row
            // scrolls into view.
            listener.loadMoreData();
        }
    }

    @Override
    public int getItemCount() {
        // Null entries count too, so a load-more row takes up a position.
        return sectionMemories.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry returns type 1 (load more), anything else type 0 (section).
        if (sectionMemories.get(position) == null) {
            return 1;
        } else {
            return 0;
        }
    }

    public interface OnClickItemListener{
        public void click(int index);
        void loadMoreData();
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.listener = onClickItemListener;
    }

    static class GeneralSectionsViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTextView;
        final LinearLayout principalLinearLayout;

        GeneralSectionsViewHolder(View viewGroup) {
            super(viewGroup);
            this.nameTextView = (TextView) viewGroup.findViewById(R.id.nameTextView);
            this.principalLinearLayout = (LinearLayout) viewGroup.findViewById(R.id.cell);
        }
    }

    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        final View loadMoreButton;
        final View progressBar;

        LoadMoreViewHolder(View viewGroup) {
            super(viewGroup);
            this.loadMoreButton = viewGroup.findViewById(R.id.loadMoreTextView);
            this.progressBar = viewGroup.findViewById(R.id.progressBar);
        }
    }
}
