/*
 * Lists one facility's price options in a RecyclerView, one row per map entry, each row showing
 * the key and the value formatted as Chilean peso currency. A row position is matched to an entry
 * by walking entrySet in iteration order, so row order follows the Map implementation passed in.
 * One check mark stays visible by remembering the last shown image view in
 * prevRadioPriceButtonImageView: binding row 0 shows and records its mark, and a click hides the
 * recorded mark, shows its own and reports the holder's adapter position to OnClickItemListener.
 * The fragment turns that index into a price by the same entry walk.
 */
package com.example.ligup.ligup.ui.modules.complexes.complexes.rent.steps;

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

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

/**
 * Adapter para precios de las prestaciones
 */

public class ComplexRentComplexFacilityPricesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public int resource;
    private OnClickItemListener listener;
    private Map<String,String> prices;
    /**
     * May be null; it is only used to look up the window service for display metrics.
     */
    private Context context;
    /**
     * Holds the last check mark shown, by a click or by the last bind of row 0, so the next click
     * can hide it and only one stays visible.
     */
    private View prevRadioPriceButtonImageView;

    /**
     * Seter de precios
     * @param prices
     */
    public void setPrices(Map<String, String> prices) {
        this.prices = prices;
    }

    /**
     * Seter de contexto
     * @param context
     */
    public void setContext(Context context) {
            this.context = context;
    }

    /**
     * Constuctor
     * @param prices
     */
    public ComplexRentComplexFacilityPricesAdapter(Map<String,String> prices) {
        this.prices = prices;
    }

    /**
     * Creador de celda
     * @param parent
     * @param viewType
     * @return
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem= layoutInflater.inflate(R.layout.cell_complex_rest_facility_price, parent, false);
        ComplexRentComplexFacilityPricesViewHolder viewHolder = new ComplexRentComplexFacilityPricesViewHolder(listItem);
        return viewHolder;
    }

    /**
     * Metodo para rellenar celda
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        DisplayMetrics metrics= new DisplayMetrics();

        // Each link of the chain is checked, so a missing context, window service or display
        // leaves the metrics at their defaults instead of throwing.
        if(context != null && context.getSystemService(Context.WINDOW_SERVICE) != null && ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null)
            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        String minute = "";
        Integer count = 0;
        // Finds the entry at this position by counting through entrySet, costing one pass per
        // bind. For example, with entries "60"→"20000" then "90"→"28000", position 1 shows "90 - "
        // followed by 28000 in peso format; a position past the end leaves the text "".
        for(Map.Entry<String,String> entry:prices.entrySet()) {

            if(position == count){

                // Language es with country CL makes the currency instance use the Chilean peso
                // symbol and grouping.
                NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("es","CL","CLP"));

                // Float.parseFloat throws NumberFormatException for a non-numeric value and
                // NullPointerException for a null one, so every price value must be numeric text.
                minute = entry.getKey() + " - " + format.format(Float.parseFloat(entry.getValue()));
            }
            count++;
        }


        ComplexRentComplexFacilityPricesViewHolder holderItem = (ComplexRentComplexFacilityPricesViewHolder) holder;

        holderItem.optionTextView.setText(minute);
        // Binding decides the mark by position alone, so any rebind, such as after
        // notifyDataSetChanged, shows the mark on row 0 again; this matches the fragment choosing
        // the first price by default.
        if (position != 0) {
            holderItem.radioButtonImageView.setVisibility(View.GONE);
        } else {
            holderItem.radioButtonImageView.setVisibility(View.VISIBLE);
            // Records row 0's mark so the first click elsewhere can hide it.
            prevRadioPriceButtonImageView = holderItem.radioButtonImageView;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the previously shown mark first, so only one row has its mark visible.
                if(prevRadioPriceButtonImageView != null)
                prevRadioPriceButtonImageView.setVisibility(View.GONE);

                ((ComplexRentComplexFacilityPricesViewHolder)holder).radioButtonImageView.setVisibility(View.VISIBLE);
                prevRadioPriceButtonImageView = ((ComplexRentComplexFacilityPricesViewHolder)holder).radioButtonImageView;
                // getAdapterPosition gives the holder's current position rather than the position
                // captured at bind time; a listener must be set before any click, since it is
                // called without a null check.
                listener.click(holder.getAdapterPosition());
            }
        }
        );

    }


    /**
     * Looks up the text and check views once per inflated row so binds reuse them.
     */
    static class ComplexRentComplexFacilityPricesViewHolder extends RecyclerView.ViewHolder {
        final TextView optionTextView;
        final ImageView radioButtonImageView;
        ComplexRentComplexFacilityPricesViewHolder(View itemView) {
            super(itemView);

            optionTextView = (TextView) itemView.findViewById(R.id.optionTextView);
            radioButtonImageView = (ImageView) itemView.findViewById(R.id.radioButtonImageView);
        }
    }

    @Override
    public int getItemCount() {
        // prices must be non-null; the fragment passes an empty map until prices arrive.
        return prices.size();
    }




    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Receives the clicked row index, which the receiver maps back to a price by walking the same
     * map in the same order.
     */
    public interface OnClickItemListener{
        void click(int index);
    }

    public void setOnClickItemListener(OnClickItemListener listener)
    {
        this.listener = listener;
    }
}
