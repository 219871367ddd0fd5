/*
 * Binds activity tickets into a RecyclerView. Each row shows price, annual fee, duration or
 * session count, and up to three restriction tags. Only free tickets are selectable: paid ones are
 * grayed, relabelled and given no click handler. A tap on a free ticket's button reports its
 * position to the listener set through setOnClickItemListener. setContext must be called before
 * binding because the paid-ticket branch reads a color through the context.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.tickets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.ActivityTicketEntry;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeneralActivityTicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public int resource;
    private Context context;
    private View mCustomView;
    private List<ActivityTicketEntry> ticketEntries;
    private OnClickItemListener listener;

    public GeneralActivityTicketAdapter(List<ActivityTicketEntry> ticketEntries) {
        this.ticketEntries = ticketEntries;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_activity_information_ticket, parent, false);
        // Every row uses the same layout, so the view type from getItemViewType does not change
        // what is inflated here.
        ActivityTicketViewHolder vh = new ActivityTicketViewHolder(rowView);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        DisplayMetrics metrics = new DisplayMetrics();
        if (this.context != null && this.context.getSystemService(Context.WINDOW_SERVICE) != null && ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {
            ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        }

        final ActivityTicketEntry entry = this.ticketEntries.get(position);
        final ActivityTicketViewHolder viewHolder = (ActivityTicketViewHolder) holder;
        // Holders are recycled, so every hidden element is reset here. Later steps show only what
        // this entry needs.
        viewHolder.tag1View.setVisibility(View.GONE);
        viewHolder.tag2View.setVisibility(View.GONE);
        viewHolder.tag3View.setVisibility(View.GONE);
        viewHolder.radioButtonImageView.setVisibility(View.GONE);
        // Formats amounts as currency for the Spanish-Chile locale with variant "CLP".
        NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("es", "CL", "CLP"));
        // "0" and "" show "Gratis" and null shows nothing. Any other value must parse as a float,
        // or Float.parseFloat throws NumberFormatException.
        if (entry.getPrice() != null) {
            if (entry.getPrice().equals("0") || entry.getPrice().equals(""))
                viewHolder.price2TextView.setText("Gratis");
            else
                viewHolder.price2TextView.setText(formatter.format(Float.parseFloat(entry.getPrice())));
        } else {
            viewHolder.price2TextView.setText("");
        }
        if (entry.getAnnual_fee() != null) {
            // Any non-null fee, including an empty string, goes through Float.parseFloat and must
            // be numeric.
            viewHolder.feeTextView.setText(formatter.format(Float.parseFloat(entry.getAnnual_fee())));
        } else {
            viewHolder.feeTextView.setText("");
        }
        viewHolder.nameTextView.setText(entry.getName());
        // Holds at most three entries: a minimum age, a maximum age, and one gender tag.
        List<String> restrictions = new ArrayList<>();
        if (entry.getLimitation() != null && entry.getLimitation().getAge_start() != null && !entry.getLimitation().getAge_start().equals("")) {
            restrictions.add("Mayores de " + entry.getLimitation().getAge_start());
        }
        if (entry.getLimitation() != null && entry.getLimitation().getAge_end() != null && !entry.getLimitation().getAge_end().equals("")) {
            restrictions.add("Menores de " + entry.getLimitation().getAge_end());
        }
        // Only "M" and "F" add a tag. Any other gender value adds nothing.
        if (entry.getLimitation() != null && entry.getLimitation().getGender() != null && entry.getLimitation().getGender().equals("M"))
            restrictions.add("Hombres");
        else if (entry.getLimitation() != null && entry.getLimitation().getGender() != null && entry.getLimitation().getGender().equals("F"))
            restrictions.add("Mujeres");
        String classes = "";
        // getType() must be non-null. A key other than "unique", "time" or "session" leaves the
        // text empty.
        if (entry.getType().getKey().equals("unique")) {
            classes = "Unico";
        } else if (entry.getType().getKey().equals("time")) {
            // Quantity "0" leaves the text empty, and "1" takes the singular word. For example, a
            // "time" ticket with quantity "3" shows "3 meses", and a "session" ticket with
            // quantity "1" shows "1 Sesión".
            if (!"0".equals(entry.getQuantity())) {
                if ("1".equals(entry.getQuantity()))
                    classes = entry.getQuantity() + " mes";
                else
                    classes = entry.getQuantity() + " meses";
            }
        } else if (entry.getType().getKey().equals("session")) {
            if (!"0".equals(entry.getQuantity())) {
                if ("1".equals(entry.getQuantity()))
                    classes = entry.getQuantity() + " Sesión";
                else
                    classes = entry.getQuantity() + " Sesiones";
            }
        }

        viewHolder.classesTextView.setText(classes);
        // A ticket with no limits still shows one tag, "Sin restricción", in the first slot.
        if (restrictions.size() == 0) {
            restrictions.add("Sin restricción");
        }
        int counter = 0;
        // Fills tag slots in list order. For example, age_start "18" with gender "F" gives tag1
        // "Mayores de 18" and tag2 "Mujeres", and tag3 stays hidden. Entries past the third would
        // be ignored.
        for (String restriction : restrictions) {
            if (counter == 0) {
                viewHolder.tag1TextView.setText(restriction);
                viewHolder.tag1View.setVisibility(View.VISIBLE);
            } else if (counter == 1) {
                viewHolder.tag2TextView.setText(restriction);
                viewHolder.tag2View.setVisibility(View.VISIBLE);
            } else if (counter == 2) {
                viewHolder.tag3TextView.setText(restriction);
                viewHolder.tag3View.setVisibility(View.VISIBLE);
            }
            counter++;
        }

        // Same free test as in ActivityTicketsActivity: null, "" or "0". Anything else counts as
        // paid.
        if (!(entry.getPrice() == null || entry.getPrice().equals("") || entry.getPrice().equals("0"))) {
            viewHolder.checkView.setVisibility(View.GONE);
            // Replaces the ticket name set above, for paid tickets only.
            viewHolder.nameTextView.setText("No disponible para la compra por administración");
            ViewCompat.setBackground(viewHolder.cellLinearLayout, new ColorDrawable(ContextCompat.getColor(this.context, R.color.darker_gray)));
            // Clears the listener a recycled holder may carry from a free ticket it showed before.
            viewHolder.ticketButton.setOnClickListener(null);

        } else {
            viewHolder.checkView.setVisibility(View.VISIBLE);
            // Restores the name and the original background in case this recycled holder was last
            // bound to a paid ticket.
            viewHolder.nameTextView.setText(entry.getName());
            ViewCompat.setBackground(viewHolder.cellLinearLayout, viewHolder.cellBackground);
            viewHolder.ticketButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("entro");
                    // getAdapterPosition gives the holder's current position at tap time, not the
                    // position captured at bind. The listener must be set before any tap.
                    listener.click(viewHolder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return ticketEntries.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for a null entry and 0 otherwise.
        if (this.ticketEntries.get(position) == null)
            return 1;
        return 0;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        listener = onClickItemListener;
    }

    /**
     * Caches the row's view lookups once per inflated row.
     */
    static class ActivityTicketViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView, price2TextView, feeTextView, classesTextView, tag1TextView, tag2TextView, tag3TextView;
        View tag1View, tag2View, tag3View, cellLinearLayout, checkView;
        ImageView radioButtonImageView;
        Button ticketButton;
        Drawable cellBackground;

        ActivityTicketViewHolder(View rowView) {
            super(rowView);

            nameTextView = rowView.findViewById(R.id.nameTextView);
            price2TextView = rowView.findViewById(R.id.priceTextView);
            classesTextView = rowView.findViewById(R.id.classesTextView);
            tag1TextView = rowView.findViewById(R.id.tag1TextView);
            tag2TextView = rowView.findViewById(R.id.tag2TextView);
            tag3TextView = rowView.findViewById(R.id.tag3TextView);
            feeTextView = rowView.findViewById(R.id.feeTextView);
            tag1View = rowView.findViewById(R.id.tag1View);
            tag2View = rowView.findViewById(R.id.tag2View);
            tag3View = rowView.findViewById(R.id.tag3View);
            radioButtonImageView = rowView.findViewById(R.id.radioButtonImageView);
            ticketButton = rowView.findViewById(R.id.ticketButton);
            cellLinearLayout = rowView.findViewById(R.id.cellLinearLayout);
            // Captured from the freshly inflated layout so free tickets can restore it after a
            // paid ticket grays the same holder.
            cellBackground = cellLinearLayout.getBackground();
            checkView = rowView.findViewById(R.id.checkView);
        }
    }

    /**
     * Receives the adapter position of a tapped free ticket.
     */
    public interface OnClickItemListener {
        void click(int position);
    }
}
