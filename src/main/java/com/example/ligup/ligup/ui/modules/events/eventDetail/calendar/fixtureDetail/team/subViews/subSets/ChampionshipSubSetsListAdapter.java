/*
 * Shows sub-set score rows for a fixture in a RecyclerView, drawing on a list of SubSetsMemory
 * entries in which each entry picks one of three row layouts. getItemViewType maps a null entry to
 * a load-more row, an entry whose isTitle is "1" to a header row and any other entry to a plain
 * row. onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder back
 * using the same test. Data rows fill up to three labels into cell1 to cell3. A bound null entry
 * asks the listener for the next page, and taps on data rows report their adapter position to that
 * same listener.
 */
package com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.subViews.subSets;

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
import com.example.ligup.ligup.models.entities.objects.SubSetsMemory;

import java.util.List;

/**
 * The list is held by reference rather than copied, so entries the owner adds or removes in place,
 * such as a trailing null for paging, become rows once the RecyclerView next reads the adapter.
 */
public class ChampionshipSubSetsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row entries in display order; a null element is drawn as the load-more row.
     */
    private List<SubSetsMemory> subSetsMemories;
    /**
     * Receives row taps and load-more requests; both are dereferenced from callbacks set up during
     * binding, so it has to be set before rows are tapped or a null row is bound.
     */
    private ChampionshipSubSetsListAdapter.OnClickItemListener listener;
    /**
     * Used only to read the default display metrics while binding; when it is null that lookup is
     * skipped and binding still proceeds.
     */
    private Context context;

    /**
     * Replaces the backing list without notifying; the fragment follows each call with
     * notifyDataSetChanged so the RecyclerView re-reads the count and rows.
     */
    public void setSubSetsMemories(List<SubSetsMemory> subSetsMemories) {
        this.subSetsMemories = subSetsMemories;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Package-private, so it is built only from this package, by the fragment, with the already
     * flattened first page of rows.
     */
    ChampionshipSubSetsListAdapter(List<SubSetsMemory> rowMemories) {
        subSetsMemories = rowMemories;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The codes come from getItemViewType: 0 is a plain row and 2 is a header. Type 1, a null
        // entry, falls through to the last branch, which inflates the load-more cell.
        if (viewType == 0) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_championship_sub_sets, parent, false);
            return new ChampionshipSubSetsListAdapter.SubSetsViewHolder(view);
        } else if (viewType == 2) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_championship_sub_sets_header, parent, false);
            return new ChampionshipSubSetsListAdapter.SubSetsHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_load_more_list, parent, false);
            return new ChampionshipSubSetsListAdapter.LoadMoreViewHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Fills displayMetrics from the window's default display when a context is set; each
        // service and display lookup is null-checked before it is used.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if(context != null) {
            if (context.getSystemService(Context.WINDOW_SERVICE) != null) {
                if (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
                }
            }
        }
        // The entry's nullness and isTitle value must agree with what getItemViewType returned for
        // this position, because the holder casts below depend on it; getIsTitle must not return
        // null for a real entry.
        SubSetsMemory rowMemory = subSetsMemories.get(position);
        if(rowMemory != null) {
            // Labels at index 0..2 go to cell1..cell3 only when present and not empty; otherwise
            // the cell is left empty.
            if (rowMemory.getIsTitle().equals("1")) {
                ((ChampionshipSubSetsListAdapter.SubSetsHeaderViewHolder) holder).cell1.setText("");
                ((ChampionshipSubSetsListAdapter.SubSetsHeaderViewHolder) holder).cell2.setText("");
                ((ChampionshipSubSetsListAdapter.SubSetsHeaderViewHolder) holder).cell3.setText("");
                if (rowMemory.getGame_labels() != null) {
                    if (rowMemory.getGame_labels().size() > 0) {
                        if (rowMemory.getGame_labels().get(0) != null) {
                            if (!rowMemory.getGame_labels().get(0).equals("")) {
                                ((ChampionshipSubSetsListAdapter.SubSetsHeaderViewHolder) holder).cell1.setText(rowMemory.getGame_labels().get(0));
                            }
                        }
                    }
                }

                if (rowMemory.getGame_labels() != null) {
                    if (rowMemory.getGame_labels().size() > 1) {
                        if (rowMemory.getGame_labels().get(1) != null) {
                            if (!rowMemory.getGame_labels().get(1).equals("")) {
                                ((ChampionshipSubSetsListAdapter.SubSetsHeaderViewHolder) holder).cell2.setText(rowMemory.getGame_labels().get(1));
                            }
                        }
                    }
                }
                if (rowMemory.getGame_labels() != null) {
                    if (rowMemory.getGame_labels().size() > 2) {
                        if (rowMemory.getGame_labels().get(2) != null) {
                            if (!rowMemory.getGame_labels().get(2).equals("")) {
                                ((ChampionshipSubSetsListAdapter.SubSetsHeaderViewHolder) holder).cell3.setText(rowMemory.getGame_labels().get(2));
                            }
                        }
                    }
                }

                ((ChampionshipSubSetsListAdapter.SubSetsHeaderViewHolder) holder).titleTextView.setText(rowMemory.getName());

            } else {
                ((ChampionshipSubSetsListAdapter.SubSetsViewHolder) holder).cell1.setText("");
                ((ChampionshipSubSetsListAdapter.SubSetsViewHolder) holder).cell2.setText("");
                ((ChampionshipSubSetsListAdapter.SubSetsViewHolder) holder).cell3.setText("");
                // Plain rows follow the same three-label rule as headers, clearing each cell first
                // so a recycled holder never keeps text from an earlier row, but they have no
                // title view to fill.
                if (rowMemory.getGame_labels() != null) {
                    if (rowMemory.getGame_labels().size() > 0) {
                        if (rowMemory.getGame_labels().get(0) != null) {
                            if (!rowMemory.getGame_labels().get(0).equals("")) {
                                ((ChampionshipSubSetsListAdapter.SubSetsViewHolder) holder).cell1.setText(rowMemory.getGame_labels().get(0));
                            }
                        }
                    }
                }

                if (rowMemory.getGame_labels() != null) {
                    if (rowMemory.getGame_labels().size() > 1) {
                        if (rowMemory.getGame_labels().get(1) != null) {
                            if (!rowMemory.getGame_labels().get(1).equals("")) {
                                ((ChampionshipSubSetsListAdapter.SubSetsViewHolder) holder).cell2.setText(rowMemory.getGame_labels().get(1));
                            }
                        }
                    }
                }
                if (rowMemory.getGame_labels() != null) {
                    if (rowMemory.getGame_labels().size() > 2) {
                        if (rowMemory.getGame_labels().get(2) != null) {
                            if (!rowMemory.getGame_labels().get(2).equals("")) {
                                ((ChampionshipSubSetsListAdapter.SubSetsViewHolder) holder).cell3.setText(rowMemory.getGame_labels().get(2));
                            }
                        }
                    }
                }
            }
            // The position is read with getAdapterPosition at tap time rather than captured at
            // bind time, so the reported index still matches after later inserts or removals.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.click(holder.getAdapterPosition());
                }
            });
        } else{
            ((ChampionshipSubSetsListAdapter.LoadMoreViewHolder)holder).progressBar.setVisibility(View.VISIBLE);
            ((ChampionshipSubSetsListAdapter.LoadMoreViewHolder)holder).loadMoreButton.setVisibility(View.GONE);
            // The spinner appears right away, but loadMoreData is posted to the item view's queue
            // so the fetch starts after this bind returns rather than while RecyclerView is still
            // laying out rows.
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
        // Includes the trailing null load-more entry when one is present.
        return subSetsMemories.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // Null is tested first, so getIsTitle is only called on real entries.
        if(subSetsMemories.get(position) == null){
            return 1;
        } else{
            if(subSetsMemories.get(position).getIsTitle().equals("1")){
                return 2;
            } else{
                return 0;
            }
        }
    }

    /* ViewHolder for each item */

    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        /**
         * Found in cell_load_more_list; onBindViewHolder hides this button while the automatic
         * fetch shows the progress bar.
         */
        final View loadMoreButton;
        final View progressBar;

        LoadMoreViewHolder(View view){
            super(view);
            loadMoreButton = view.findViewById(R.id.loadMoreTextView);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    static class SubSetsViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout principalLinearLayout;
        final TextView cell1;
        final TextView cell2;
        final TextView cell3;

        SubSetsViewHolder(View view){
            super(view);
            principalLinearLayout = (LinearLayout) view.findViewById(R.id.cell);
            cell1 = (TextView) view.findViewById(R.id.cell1);
            cell2 = (TextView) view.findViewById(R.id.cell2);
            cell3 = (TextView) view.findViewById(R.id.cell3);
        }
    }

    /**
     * Header rows add a title view, filled with the entry's name, on top of the same three cells
     * as a plain row.
     */
    static class SubSetsHeaderViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout principalLinearLayout;
        final TextView titleTextView;
        final TextView cell1;
        final TextView cell2;
        final TextView cell3;

        SubSetsHeaderViewHolder(View view){
            super(view);
            principalLinearLayout = (LinearLayout) view.findViewById(R.id.cell);
            titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            cell1 = (TextView) view.findViewById(R.id.cell1);
            cell2 = (TextView) view.findViewById(R.id.cell2);
            cell3 = (TextView) view.findViewById(R.id.cell3);
        }
    }

    /**
     * Has to be called before any null row is bound or any row is tapped, because both callbacks
     * use the listener directly.
     */
    public void setOnClickItemListener(ChampionshipSubSetsListAdapter.OnClickItemListener itemListener){
        listener = itemListener;
    }

    /* Interface to manage clicks in each item */
    public interface OnClickItemListener{

        /**
         * Called, through a posted runnable, each time a null load-more row is bound; the
         * implementer decides whether a fetch is already running.
         */
        void loadMoreData();

        /**
         * Receives the adapter position of the tapped row, which RecyclerView reports as
         * NO_POSITION (-1) when the holder has no current position.
         */
        void click(int position);
    }
}
