/*
 * Binds a list of sport entries to RecyclerView rows, where a null entry in the list stands for a
 * trailing load-more row. getItemViewType maps null to type 1 and non-null to type 0,
 * onCreateViewHolder inflates the matching cell, and onBindViewHolder fills either a sport cell or
 * the load-more cell. Taps on sport cells and the automatic load-more request both go to the
 * single OnClickItemListener the owner sets. The context passed through setContext is used for
 * screen metrics, Picasso image loading and the default colour.
 */
package com.example.ligup.ligup.ui.modules.sports;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.example.ligup.ligup.models.entities.objects.SportMemory;
import com.example.ligup.ligup.util.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adaptador para la lista de deportes del campeonato
 */
public class ChampionshipSportsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is held by reference with no copy, so the owner's later changes show up once it
     * calls notifyDataSetChanged. Null elements mark load-more rows.
     */
    private List <SportMemory> sportMemories;
    private Context context ;
    public int resource;
    private OnClickItemListener listener;

    /**
     * Only swaps the reference; the caller must notify the adapter afterwards, as the fragment
     * does.
     */
    public void setSporttMemories(List<SportMemory> sportMemories) {
        this.sportMemories = sportMemories;
    }
    public void setContext(Context context){
        this.context = context;
    }
    ChampionshipSportsListAdapter( List <SportMemory> sportMemories) {
        this.sportMemories = sportMemories;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 comes from getItemViewType for non-null entries; any other type gets the
        // load-more cell.
        if(viewType == 0){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_championship_sport,parent,false);
            return new SportViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_load_more_list,parent,false);
            return new LoadMoreViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        // The metrics are filled from the default display only when the context, the window
        // service and the display are all available.
        DisplayMetrics dm = new DisplayMetrics();

        if (this.context != null && this.context.getSystemService(Context.WINDOW_SERVICE) != null && ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {
            ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        }
        // A null entry is the load-more row, which matches the type chosen in getItemViewType.
        SportMemory memory = sportMemories.get(position);
        if(memory != null) {
            SportViewHolder viewHolder = (SportViewHolder) holder;

            ViewGroup.LayoutParams layoutParams =viewHolder.principalLinearLayout.getLayoutParams();
            // Each sport row is 30% of the screen height, so a 1920 px tall display gives 576 px.
            layoutParams.height = (int) (dm.heightPixels * 0.30);
            viewHolder.sportNameTextView.setText(memory.getName());

        // The icon and banner paths are built from the key, so a key "abc" requests
        // ".../sports/abc_icon.png" and "abc.jpg" for the banner.
        if(memory.getKey() != null && !memory.getKey().isEmpty()){
            Picasso.with(this.context)
                    .load(Constants.endpoint + "/imagecache/small-square/general/sports/"+memory.getKey()+"_icon.png")
                    .into(viewHolder.sportImageView);

            Picasso.with(this.context)
                    .load("https://cdn.example/general/sport_banner/"+ memory.getKey() +".jpg")
                    .placeholder(R.drawable.banner1)
                    .into(viewHolder.sportBannerImageView);
        } else {
            // A recycled holder may still have a pending Picasso request from its previous entry.
            // Cancelling it stops the old image from landing after the views are reset.
            Picasso.with(this.context).cancelRequest(viewHolder.sportImageView);
            Picasso.with(this.context).cancelRequest(viewHolder.sportBannerImageView);
            viewHolder.sportImageView.setImageDrawable(null);
            viewHolder.sportBannerImageView.setImageResource(R.drawable.banner1);
        }
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so any
            // non-empty colour must be a valid colour string such as "#RRGGBB".
            if(memory.getColor() != null && !memory.getColor().equals("") ) {
                viewHolder.sportFirstBackgroundColor.setBackgroundColor(Color.parseColor(memory.getColor()));
                // SRC_ATOP tints only the opaque pixels of the rectangle image with the sport
                // colour.
                viewHolder.rectangleImageView.setColorFilter(Color.parseColor(memory.getColor()), PorterDuff.Mode.SRC_ATOP);
            }else {
                viewHolder.sportFirstBackgroundColor.setBackgroundColor(this.context.getResources().getColor(R.color.mainColor));
                viewHolder.rectangleImageView.setColorFilter(this.context.getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_ATOP);
            }
            // The position is read at click time rather than captured at bind time, so it reflects
            // inserts or removals made since the bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.click(holder.getAdapterPosition());
                }
            });

        } else{
            LoadMoreViewHolder viewHolder = (LoadMoreViewHolder) holder;
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.loadMoreButton.setVisibility(View.GONE);
            // Binding the load-more row shows the spinner and asks the listener for more data
            // right after the layout, with no tap needed. The listener must already be set when
            // this row is bound.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    listener.loadMoreData();
                }
            });
        }


    }

    /**
     * The count includes any null load-more placeholder in the list.
     */
    @Override
    public int getItemCount() {
        return sportMemories.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Obtiene el tipo de vista
     */
    @Override
    public int getItemViewType(int position) {
        // Null selects the load-more cell (1); every real sport uses the sport cell (0).
        if (sportMemories.get(position) == null) {
            return 1;
        } else {
            return 0;
        }

    }
    /**
     * Looks up the sport cell's views once per holder so rebinding does no findViewById calls.
     */
    static class SportViewHolder extends  RecyclerView.ViewHolder {
        final TextView sportNameTextView;
        final ImageView sportImageView;
        final ImageView sportBannerImageView;
        final LinearLayout sportFirstBackgroundColor;
        final LinearLayout sportSecondBackgroundColor;
        final LinearLayout principalLinearLayout;
        final ImageView rectangleImageView;

        SportViewHolder(View itemView) {
            super(itemView);
            sportNameTextView =  itemView.findViewById(R.id.sportNameTextView);
            sportImageView = itemView.findViewById(R.id.sportImageView);
            sportBannerImageView = itemView.findViewById(R.id.sportBannerImageView);
            rectangleImageView = itemView.findViewById(R.id.rectangleImageView);
            principalLinearLayout = itemView.findViewById(R.id.principalLinearLayout);
            sportFirstBackgroundColor = itemView.findViewById(R.id.sportFirstBackgroundColor);
            sportSecondBackgroundColor = itemView.findViewById(R.id.sportSecondBackgroundColor);
        }
    }
    /**
     * On bind, the spinner is shown and the button is hidden, because loading starts by itself.
     */
    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        final  View progressBar;
        final  View loadMoreButton;

        LoadMoreViewHolder(View itemView) {
            super(itemView);

            loadMoreButton = itemView.findViewById(R.id.loadMoreTextView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
    /**
     * loadMoreData is called when the load-more row is bound, and click receives the adapter
     * position of a tapped sport row.
     */
    public interface OnClickItemListener {
        void loadMoreData();

        void click(int pos);
    }

    public  void setOnClickItemListener(OnClickItemListener listener){
        this.listener = listener;
    }

}
