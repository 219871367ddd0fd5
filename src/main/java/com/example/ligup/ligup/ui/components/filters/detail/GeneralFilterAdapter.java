/*
 * Renders one card per filter in a RecyclerView, each with a title and either a row of equal-width
 * option buttons ("single_option") or a dropdown spinner ("options"). On bind, the row's filter is
 * matched by id against the shared selectedFilter list to decide which option to highlight or
 * preselect. Every pick, and the automatic choice of a null-valued option when nothing is stored
 * yet, replaces selectedFilter with the list returned by Util.updateFilter and pushes that list to
 * the OnClickItemListener. The context and the listener must be set before rows bind, since
 * binding uses them for colors, the spinner adapter and the callbacks.
 */
package com.example.ligup.ligup.ui.components.filters.detail;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.FilterOptionEntry;
import com.example.ligup.ligup.models.entities.objects.FilterPlacementMemoryEntry;
import com.example.ligup.ligup.util.Util;

import java.util.ArrayList;
import java.util.List;

public class GeneralFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows to display, one per filter; null entries are allowed and bind to a cell with no
     * content.
     */
    private List<FilterPlacementMemoryEntry> filterFatherMemories;
    /**
     * Current selections across all filters; each change swaps in the list returned by
     * Util.updateFilter instead of editing this one, and rows find their own entry by filter id.
     */
    private List<FilterPlacementMemoryEntry> selectedFilter;
    private OnClickItemListener listener;
    /**
     * Used for colors and the spinner adapter while binding, so it must be set before the list is
     * shown.
     */
    private Context context;

    public void setSelectedFilter(List<FilterPlacementMemoryEntry> selectedFilter) {
        this.selectedFilter = selectedFilter;
    }

    public void setContext(Context context){
        this.context = context;
    }

    /**
     * The list reference is kept as passed, so later edits by its owner show up on the next bind.
     */
    GeneralFilterAdapter(List<FilterPlacementMemoryEntry> filterFatherMemories){
        this.filterFatherMemories = filterFatherMemories;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row inflates the same cell layout, whatever viewType is passed.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_general_filter, parent, false);
        return new GeneralFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        DisplayMetrics metrics = new DisplayMetrics();

        if (context != null && context.getSystemService(Context.WINDOW_SERVICE) != null &&
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        }

        // A null entry skips all binding, so a recycled cell keeps whatever title and options it
        // showed before.
        final FilterPlacementMemoryEntry filterPlacementMemoryEntry = filterFatherMemories.get(position);
        if (filterPlacementMemoryEntry != null) {

            if (filterPlacementMemoryEntry.getFilter() != null && filterPlacementMemoryEntry.getFilter().getName() != null){
                ((GeneralFilterAdapter.GeneralFilterViewHolder) holder).titleTextView.setText(filterPlacementMemoryEntry.getFilter().getName());
            }

            ((GeneralFilterAdapter.GeneralFilterViewHolder) holder).optionsLineaLayout.removeAllViews();

            // pos ends as the index in selectedFilter of the last entry with this row's filter id,
            // or -1 if none match; for example stored ids [3, 7, 3] and row id 3 give pos 2.
            int pos = -1;
            int index = 0;

            if (selectedFilter != null){
                for (FilterPlacementMemoryEntry filterPlacementMemoryEntryIter:selectedFilter){
                    if (filterPlacementMemoryEntryIter.getFilter().getId().equals(filterPlacementMemoryEntry.getFilter().getId())){
                        pos = index;
                    }
                    index++;
                }
            }

            if (filterPlacementMemoryEntry.getFilter() != null && filterPlacementMemoryEntry.getFilter().getType() != null){

                // Type keys other than the two below add nothing, so the row shows only its title.
                switch (filterPlacementMemoryEntry.getFilter().getType().getKey()) {
                    case "single_option":

                        // index now counts options, so it equals each button's position in the
                        // row.
                        index = 0;

                        for (final FilterOptionEntry filterOptionEntry : filterPlacementMemoryEntry.getFilter().getOptions()) {

                            final Button opt = new Button(((GeneralFilterAdapter.GeneralFilterViewHolder) holder).optionsLineaLayout.getContext());

                            // Width 0 with equal weights splits the row evenly: with 4 options
                            // each button gets weight 25000. The loop body never runs for an empty
                            // list, so the division never sees zero.
                            opt.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 100000/filterPlacementMemoryEntry.getFilter().getOptions().size()));


                            opt.setText(filterOptionEntry.getOption_name());
                            opt.setTextColor(context.getResources().getColor(R.color.mainColor));
                            opt.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));



                            // A button is tinted when both its value and its query_appends equal
                            // those of the selected option, where null on both sides counts as equal.
                            if (pos != -1) {
                                // The stored choice is read from option 0 of the matched selected
                                // entry.
                                if ((filterOptionEntry.getOption_value() != null && selectedFilter.get(pos).getFilter().getOptions().get(0).getOption_value() != null &&
                                        filterOptionEntry.getOption_value().equals(selectedFilter.get(pos).getFilter().getOptions().get(0).getOption_value()) ||
                                        filterOptionEntry.getOption_value() == selectedFilter.get(pos).getFilter().getOptions().get(0).getOption_value()) &&
                                        (filterOptionEntry.getQuery_appends() != null && selectedFilter.size() > pos && selectedFilter.get(pos).getFilter().getOptions().get(0).getQuery_appends() != null &&
                                        filterOptionEntry.getQuery_appends().equals(selectedFilter.get(pos).getFilter().getOptions().get(0).getQuery_appends()) ||
                                        filterOptionEntry.getQuery_appends() == null && selectedFilter.get(pos).getFilter().getOptions().get(0).getQuery_appends() == null)) {
                                    // Passing the last index lets the two end buttons get rounded
                                    // corners.
                                    tintButton(opt, index, filterPlacementMemoryEntry.getFilter().getOptions().size()-1);
                                }
                            } else {
                                // With no stored choice for this filter, a null-valued option acts
                                // as the default: it is tinted, written into the selection and
                                // reported to the listener during binding itself.
                                if (filterOptionEntry.getOption_value() == null){
                                    tintButton(opt, index, filterPlacementMemoryEntry.getFilter().getOptions().size()-1);
                                    // index still equals this option's position, so the option
                                    // recorded is the one being drawn.
                                    this.selectedFilter = Util.updateFilter(filterPlacementMemoryEntry, filterPlacementMemoryEntry.getFilter().getOptions().get(index), selectedFilter);

                                    listener.updateFilter(this.selectedFilter);

                                }
                            }

                            // Buttons are added in option order after the container was cleared,
                            // so a child's position in the layout doubles as its option index.
                            opt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    int ind = 0;

                                    for (int pos = 0; pos < ((GeneralFilterViewHolder) holder).optionsLineaLayout.getChildCount(); pos++) {

                                        // Every child is cast to Button, which holds because this
                                        // case adds only buttons to the container.
                                        Button optiontButton = (Button) ((GeneralFilterViewHolder) holder).optionsLineaLayout.getChildAt(pos);
                                        if (optiontButton == opt) {
                                            GeneralFilterAdapter.this.tintButton(opt, ind, filterPlacementMemoryEntry.getFilter().getOptions().size()-1);
                                            selectedFilter = Util.updateFilter(filterPlacementMemoryEntry, filterPlacementMemoryEntry.getFilter().getOptions().get(ind), selectedFilter);
                                            GeneralFilterAdapter.this.listener.updateFilter(selectedFilter);

                                        } else {
                                            // Unclicked buttons go back to the plain transparent
                                            // look they were created with.
                                            optiontButton.setBackgroundColor(GeneralFilterAdapter.this.context.getResources().getColor(android.R.color.transparent));
                                            optiontButton.setTextColor(GeneralFilterAdapter.this.context.getResources().getColor(R.color.mainColor));
                                        }

                                        ind++;

                                    }

                                }
                            });

                            // Advanced after the listener is built; the click handler recomputes
                            // its own index, so it does not depend on this value.
                            index++;

                            ((GeneralFilterAdapter.GeneralFilterViewHolder) holder).optionsLineaLayout.addView(opt);

                        }

                            break;

                    case "options":

                        Spinner optionsSpinner = new Spinner(((GeneralFilterAdapter.GeneralFilterViewHolder) holder).optionsLineaLayout.getContext());
                        // A single child with the full weight makes the spinner span the row.
                        optionsSpinner.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 100000));

                        // posOption stays 0, the first item, when no option matches.
                        int posOption = 0;
                        index = 0;

                        List<String> categoriesList = new ArrayList<String>();

                        for (FilterOptionEntry filterOptionEntry:filterPlacementMemoryEntry.getFilter().getOptions()){

                            // With a stored choice, match its value (null equals null); otherwise
                            // match the placement's default value. The last match wins: option
                            // values [null, "a", "b"] with default "b" and nothing stored give
                            // posOption 2.
                            if (pos != -1 ? filterOptionEntry.getOption_value() != null && this.selectedFilter.get(pos).getFilter().getOptions().get(0).getOption_value() != null &&
                                    filterOptionEntry.getOption_value().equals(this.selectedFilter.get(pos).getFilter().getOptions().get(0).getOption_value()) ||
                                    filterOptionEntry.getOption_value() == this.selectedFilter.get(pos).getFilter().getOptions().get(0).getOption_value() :
                                    filterPlacementMemoryEntry.getPlacement().getDefault_value() != null &&  filterPlacementMemoryEntry.getPlacement().getDefault_value().equals(filterOptionEntry.getOption_value())
                            ){
                                posOption = index;
                            }

                            // Names are added in option order, so spinner positions map straight
                            // to option indexes.
                            categoriesList.add(filterOptionEntry.getOption_name());
                            index++;
                        }

                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                                android.R.layout.simple_spinner_item, categoriesList);

                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        optionsSpinner.setAdapter(dataAdapter);

                        optionsSpinner.setSelection(posOption);

                        // SRC_ATOP recolors the spinner's background drawable in red.
                        optionsSpinner.getBackground().setColorFilter(this.context.getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);

                        optionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position_, long id) {
                                // position_ indexes the options list directly because the adapter
                                // items were built in the same order.
                                selectedFilter = Util.updateFilter(filterPlacementMemoryEntry, filterPlacementMemoryEntry.getFilter().getOptions().get(position_), selectedFilter);
                                listener.updateFilter(selectedFilter);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                        ((GeneralFilterAdapter.GeneralFilterViewHolder) holder).optionsLineaLayout.addView(optionsSpinner);

                        break;


                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty RecyclerView instead of throwing.
        if (filterFatherMemories != null){
            return filterFatherMemories.size();
        }
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries report type 1 and others type 0.
        if (filterFatherMemories.get(position) == null){
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Holds the title and the container that each bind clears and refills with option views.
     */
    static class GeneralFilterViewHolder extends RecyclerView.ViewHolder{

        private final LinearLayout optionsLineaLayout;
        private final TextView titleTextView;


        GeneralFilterViewHolder(View itemView) {
            super(itemView);

            optionsLineaLayout = (LinearLayout) itemView.findViewById(R.id.optionsLineaLayout);
            titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);

        }
    }

    /**
     * Picks the background by position: index 0 gets the left-rounded shape, finalIndexLimit the
     * right-rounded one, others a solid main-color fill; with a single option both are 0 and the
     * left shape wins. Text turns white in all cases.
     */
    public void tintButton(Button button, int index, int finalIndexLimit){
        if (index == 0){
            button.setBackgroundResource(R.drawable.left_rounded_corners_main_color);
        } else if (index == finalIndexLimit){
            button.setBackgroundResource(R.drawable.right_rounded_corner_main_color);
        } else{
            button.setBackgroundColor(context.getResources().getColor(R.color.mainColor));
        }
        button.setTextColor(context.getResources().getColor(android.R.color.white));
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the whole selection list after every change, not just the changed filter.
     */
    public interface OnClickItemListener{
        void updateFilter(List<FilterPlacementMemoryEntry> selectedFilter);
    }

}
