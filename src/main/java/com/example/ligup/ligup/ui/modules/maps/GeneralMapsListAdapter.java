/*
 * Fills a RecyclerView with map items and progress rows for paging. The list it is given may hold
 * null entries, and getItemViewType turns each null into the load-more view type. Binding that row
 * shows its progress bar and asks the listener for more data. Item rows show the name, a
 * comma-separated list of activity times and a square icon loaded with Picasso, and a tap reports
 * the row's current adapter position to the listener. setContext, setHeightCell and
 * setOnClickItemListener must be called before rows are bound, since binding reads all three.
 */
package com.example.ligup.ligup.ui.modules.maps;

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
import com.example.ligup.ligup.models.entities.objects.ActivityTimeEntry;
import com.example.ligup.ligup.models.entities.objects.MapItemMemory;
import com.example.ligup.ligup.util.Util;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GeneralMapsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    public int resource;
    /**
     * Applied as the pixel height of every item row; it stays 0 until setHeightCell is called.
     */
    private int heightCell = 0;
    /**
     * The adapter stores the caller's list reference, so entries the caller adds or nulls out are
     * seen on the next bind; the caller still has to notify the adapter of changes.
     */
    private List<MapItemMemory> clusterMapItemListMemories;
    private OnClickItemListener listener;

    GeneralMapsListAdapter(List<MapItemMemory> clusterMapItemListMemories) {
        this.clusterMapItemListMemories = clusterMapItemListMemories;
    }

    public void setClusterMapItemListMemories(List<MapItemMemory> clusterMapItemListMemories) {
        this.clusterMapItemListMemories = clusterMapItemListMemories;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setHeightCell(int heightCell) {
        this.heightCell = heightCell;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 comes from a non-null entry in getItemViewType; every other type gets the
        // load-more layout.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_general_map_item, parent, false);
            return new MapItemViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_load_more_list, parent, false);
            return new LoadMoreViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        // The entry at this position decides the row kind in the same way as getItemViewType, so
        // the casts below match the holder created for it.
        MapItemMemory item = clusterMapItemListMemories.get(position);

        if (item != null) {

            MapItemViewHolder mapItemViewHolder = (MapItemViewHolder)holder;

            mapItemViewHolder.cell.getLayoutParams().height = heightCell;

            mapItemViewHolder.titleTextView.setText(item.getName());

            List<ActivityTimeEntry> activityTimeEntries = item.getActivitytimes();
            StringBuilder monthsString = new StringBuilder();
            StringBuilder daysString = new StringBuilder();

            // Each entry adds its day and its start time, formatted by Util with codes 23 and 4,
            // and entries after the first are joined with a comma; two entries yield "D1 T1, D2
            // T2".
            if (activityTimeEntries != null) {
                for (ActivityTimeEntry currentEntry : activityTimeEntries) {
                    if (monthsString.toString().equals("")) {
                        monthsString = new StringBuilder(Util.convertDateFormater(currentEntry.getDay(), 23) + " " + Util.convertDateFormater(currentEntry.getStart_time(), 4));
                    } else {
                        monthsString.append(", ").append(Util.convertDateFormater(currentEntry.getDay(), 23)).append(" ").append(Util.convertDateFormater(currentEntry.getStart_time(), 4));
                    }
                    if (daysString.toString().equals("")) {
                        daysString = new StringBuilder(Util.convertDateFormater(currentEntry.getDay(), 23));
                    } else {
                        daysString.append(", ").append(Util.convertDateFormater(currentEntry.getDay(), 23));
                    }
                }
            }

            // A null or empty activity list leaves the builder empty, so a fixed message is shown
            // instead.
            if (!monthsString.toString().equals("")) {
                mapItemViewHolder.idTextView.setText(monthsString.toString());
            } else {
                mapItemViewHolder.idTextView.setText("No hay horarios disponibles");
            }

            // Icons use the square-picture path and are fit and center-cropped into the view;
            // items without an icon name get a bundled drawable.
            if (item != null && item.getMap_icon() != null && !item.getMap_icon().equals("")) {
                Picasso
                        .with(context)
                        .load("https://assets.mapicons.example/general/map_icons/square_picture/" + item.getMap_icon())
                        .centerCrop()
                        .fit()
                        .into(mapItemViewHolder.logoImageView);
            } else {
                mapItemViewHolder.logoImageView.setImageResource(R.drawable.actividades_icon);
            }

            // The position is read when the row is tapped, not when it is bound, so it stays
            // correct after rows shift; it can be RecyclerView.NO_POSITION if the row was removed
            // in the meantime.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.click(holder.getAdapterPosition());
                }
            });
        } else {
            // Binding this row is what triggers paging: the spinner replaces the button, and the
            // listener is asked for more data each time the row is bound.
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder)holder;
            loadMoreViewHolder.progressBar.setVisibility(View.VISIBLE);
            loadMoreViewHolder.loadMoreButton.setVisibility(View.GONE);
            listener.loadMoreData();
        }
    }

    @Override
    public int getItemCount() {
        // Null load-more entries count as rows.
        return clusterMapItemListMemories.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    // A null entry stands for the "load more" row
    @Override
    public int getItemViewType(int position) {
        if (clusterMapItemListMemories.get(position) != null) {
            return 0;
        } else {
            return 1;
        }
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener){
        this.listener = onClickItemListener;
    }

    /**
     * Holds the item-row views, looked up once per inflated layout; cell is the layout whose
     * height is set on bind.
     */
    static class MapItemViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTextView, idTextView;
        final ImageView logoImageView;
        final LinearLayout cell;

        MapItemViewHolder(View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.titleTextView);
            idTextView = itemView.findViewById(R.id.idTextView);
            logoImageView = itemView.findViewById(R.id.logoImageView);
            cell = itemView.findViewById(R.id.principalLinearLayout);
        }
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

    /**
     * click receives an adapter position, and loadMoreData is called from onBindViewHolder, so it
     * runs while the list is laying out rows.
     */
    public interface OnClickItemListener{
        void click(int position);
        void loadMoreData();
    }
}
