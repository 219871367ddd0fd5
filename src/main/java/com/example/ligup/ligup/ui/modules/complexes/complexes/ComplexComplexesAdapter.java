/*
 * Shows a list of sports complexes, one cell per entry with its name, address, photo and up to
 * three offer buttons. A null entry in the list stands for a load-more row instead.
 * getItemViewType checks each position for null, onCreateViewHolder picks the matching layout and
 * holder from that type, and onBindViewHolder fills the chosen holder. The listener set through
 * setOnClickItemListener receives cell taps as adapter positions. It is also asked for more data
 * each time a load-more row is bound.
 */
package com.example.ligup.ligup.ui.modules.complexes.complexes;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.ComplexEntry;
import com.example.ligup.ligup.util.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class ComplexComplexesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May hold null entries, and each null becomes a load-more row; the setter and constructor
     * keep the given list itself, and neither notifies the RecyclerView of changes.
     */
    private List<ComplexEntry> complexMemories;
    private OnClickItemListener listener;
    /**
     * Used for Picasso loads and display metrics; when null, the metrics keep their defaults.
     */
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Only swaps the reference, so the caller must trigger any RecyclerView refresh itself.
     */
    public void setComplexMemories(List<ComplexEntry> complexMemories) {
        this.complexMemories = complexMemories;
    }

    public ComplexComplexesAdapter(List<ComplexEntry> complexMemories) {
        this.complexMemories = complexMemories;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        // Type 0 comes from getItemViewType for a non-null entry; any other type inflates the
        // load-more row.
        if (viewType == 0) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_complex_complexes, parent, false);
            return new ComplexComplexesViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_load_more_list, parent, false);
            return new LoadMoreViewHolder(view);


        }

    }

    public int resource;
    @Override
    public void onBindViewHolder(final @NonNull RecyclerView.ViewHolder holder, final int position) {

        //Variables para traerse el ancho y el largo de la pantalla
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (context != null && context.getSystemService(Context.WINDOW_SERVICE) != null && ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null)
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);


        // The null test here mirrors getItemViewType, so a holder of the cell type is only cast
        // for non-null entries, and nulls reach the LoadMoreViewHolder branch.
        if (complexMemories.get(position) != null) {

            final ComplexEntry complexEntry = complexMemories.get(position);

            if (complexEntry != null) {

                // Name and address are only set when non-empty, so a recycled cell keeps its
                // previous text when the new entry has none.
                if (complexEntry.getName() != null && !complexEntry.getName().equals("")) {
                    ((ComplexComplexesViewHolder) holder).titleTextView.setText(complexEntry.getName());

                }
                if (complexEntry.getAddress() != null && !complexEntry.getAddress().equals("")) {
                    ((ComplexComplexesViewHolder) holder).placeTextView.setText(complexEntry.getAddress());
                }
                // The photo field is a file name appended to Constants.endpoint under
                // "/imagecache/profile/" to form the image URL.
                if(complexEntry.getPhoto() != null &&  !complexEntry.getPhoto().isEmpty()){
                    String profilePicUrl = Constants.endpoint + "/imagecache/profile/" + complexEntry.getPhoto();
                    Picasso.with(context).load(profilePicUrl).into(((ComplexComplexesViewHolder) holder).photoImageView);
                } else {
                    // Cancelling the pending load and clearing the drawable stops a recycled cell
                    // from showing, or later receiving, the image of an earlier entry.
                    Picasso.with(holder.itemView.getContext()).cancelRequest(((ComplexComplexesViewHolder) holder).photoImageView);
                    ((ComplexComplexesViewHolder) holder).photoImageView.setImageDrawable(null);
                }


                ((ComplexComplexesViewHolder) holder).firstTimeButtom.setText("");
                ((ComplexComplexesViewHolder) holder).secondTimeButtom.setText("");
                ((ComplexComplexesViewHolder) holder).thirdTimeButtom.setText("");
                // The three button texts are cleared just above so stale offers never survive
                // recycling; the loop then writes the first three keys in the map's iteration
                // order, e.g. with four offers incrementor reaches 3, which matches no case, so
                // the fourth key is ignored.
                if (complexEntry.getOffers() != null && complexEntry.getOffers().size() > 0) {
                    Map<String, String> offers = complexEntry.getOffers();
                    int incrementor = 0;
                    for (Map.Entry<String, String> entry : offers.entrySet()) {

                        switch (incrementor) {
                            case 0:
                                ((ComplexComplexesViewHolder) holder).firstTimeButtom.setText(entry.getKey());

                                break;
                            case 1:
                                ((ComplexComplexesViewHolder) holder).secondTimeButtom.setText(entry.getKey());

                                break;
                            case 2:
                                ((ComplexComplexesViewHolder) holder).thirdTimeButtom.setText(entry.getKey());

                                break;
                        }
                        incrementor++;

                    }
                }
                // Visibility follows the text, so a button is hidden when fewer offers exist or
                // when an offer key is itself an empty string.
                if(((ComplexComplexesViewHolder) holder).firstTimeButtom.getText().toString().equals("")){
                    ((ComplexComplexesViewHolder) holder).firstTimeButtom.setVisibility(View.GONE);
                }else {
                    ((ComplexComplexesViewHolder) holder).firstTimeButtom.setVisibility(View.VISIBLE);

                }
                if(((ComplexComplexesViewHolder) holder).secondTimeButtom.getText().toString().equals("")){
                    ((ComplexComplexesViewHolder) holder).secondTimeButtom.setVisibility(View.GONE);
                }else {
                    ((ComplexComplexesViewHolder) holder).secondTimeButtom.setVisibility(View.VISIBLE);

                }
                if(((ComplexComplexesViewHolder) holder).thirdTimeButtom.getText().toString().equals("")){
                    ((ComplexComplexesViewHolder) holder).thirdTimeButtom.setVisibility(View.GONE);
                }else {
                    ((ComplexComplexesViewHolder) holder).thirdTimeButtom.setVisibility(View.VISIBLE);

                }
            }

            // getAdapterPosition is read at tap time rather than using the bound position, so the
            // reported index reflects any later inserts or removals.
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    listener.click(holder.getAdapterPosition());
                }
            });
        } else {
            ((LoadMoreViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
            ((LoadMoreViewHolder) holder).loadMoreButton.setVisibility(View.GONE);
            // Binding the placeholder asks for more data right after the layout. The progress bar is shown
            // and the button hidden while it loads.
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

        // Counts load-more placeholders as well as real entries.
        return complexMemories.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Caches the cell's child views once so binding avoids repeated findViewById calls.
     */
    static class ComplexComplexesViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout cell;
        Button firstTimeButtom, secondTimeButtom, thirdTimeButtom;
        TextView placeTextView;
        TextView titleTextView;
        ImageView photoImageView;

        ComplexComplexesViewHolder(View v) {
            super(v);
            cell = (LinearLayout) v.findViewById(R.id.principalLinearLayout);
            firstTimeButtom = (Button) v.findViewById(R.id.firstTimeButtom);
            secondTimeButtom = (Button) v.findViewById(R.id.secondTimeButtom);
            thirdTimeButtom = (Button) v.findViewById(R.id.thirdTimeButtom);
            placeTextView = (TextView) v.findViewById(R.id.placeTextView);
            titleTextView = (TextView) v.findViewById(R.id.titleTextView);
            photoImageView = (ImageView) v.findViewById(R.id.photoImageView);

        }
    }

    /**
     * Holds the row that shows a progress bar while more entries load and a button otherwise.
     */
    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        final View loadMoreButton;
        final View progressBar;

        LoadMoreViewHolder(View v) {
            super(v);
            loadMoreButton = v.findViewById(R.id.loadMoreTextView);
            progressBar = v.findViewById(R.id.progressBar);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry maps to type 1, the load-more row; everything else is type 0.
        if (complexMemories.get(position) == null) {
            return 1;
        } else {
            return 0;
        }


    }

    /**
     * click gets the adapter position of the tapped cell; loadMoreData is posted each time a
     * load-more row is bound, so binding the same placeholder again asks again.
     */
    public interface OnClickItemListener {
        void click(int i);

        void loadMoreData();
    }

    public void setOnClickItemListener(OnClickItemListener l) {
        this.listener = l;
    }

}
