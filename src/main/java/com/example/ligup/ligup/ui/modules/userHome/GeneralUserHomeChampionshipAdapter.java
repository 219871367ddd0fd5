/*
 * Shows a horizontal-style list of ChampionshipEntry items as square cells, each holding the
 * entry's logo loaded with Picasso from the endpoint's image cache path. The caller supplies the
 * list, the cell size through setCellHeight and the Context used for image loading through
 * setContext, all before items are bound. Every row shares one view type and one holder, which
 * caches the cell container and the image view.
 */
package com.example.ligup.ligup.ui.modules.userHome;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.ChampionshipEntry;
import com.example.ligup.ligup.util.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class GeneralUserHomeChampionshipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private String cellType = "1";
    /**
     * Side length in pixels for every cell, used for both width and height when binding; it stays
     * 0 until setCellHeight is called.
     */
    private int cellHeight = 0;
    /**
     * Starts as an empty list so getItemCount returns 0 before data arrives; the constructor and
     * setter keep it non-null by ignoring null arguments.
     */
    private List<ChampionshipEntry> championshipMemories = new ArrayList<>();
    private GeneralUserHomeAdapter.OnClickItemListener listener;
    private Context context;

    /**
     * The list is kept by reference, so later changes the caller makes to it show up at the next
     * bind.
     */
    GeneralUserHomeChampionshipAdapter(List<ChampionshipEntry> championshipMemories)
    {
        if(championshipMemories != null) this.championshipMemories = championshipMemories;
    }

    /**
     * Swaps the backing list without notifying the RecyclerView, so the caller has to trigger a
     * refresh itself; a null argument keeps the current list.
     */
    public void setChampionshipMemories(List<ChampionshipEntry> championshipMemories)
    {
        if(championshipMemories != null) this.championshipMemories = championshipMemories;
    }

    public void setCellHeight(int cellHeight)
    {
        this.cellHeight = cellHeight;
    }

    public void setCellType(String cellType)
    {
        this.cellType = cellType;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    /**
     * Every row reports view type 0, which is why onCreateViewHolder ignores viewType and always
     * inflates the same cell layout.
     */
    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        int layout = R.layout.cell_general_user_home_championship;

        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

        return new GeneralUserHomeChampionshipHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        if(context != null && context.getSystemService(Context.WINDOW_SERVICE) != null && ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null)
            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        GeneralUserHomeChampionshipHolder mHolder = ((GeneralUserHomeChampionshipHolder)holder);

        // Both sides take cellHeight, so each cell is square: cellHeight 300 gives a 300 by 300
        // pixel cell. The existing layout params are changed in place.
        mHolder.principalLinearLayout.getLayoutParams().height = cellHeight;
        mHolder.principalLinearLayout.getLayoutParams().width = cellHeight;

        // position is bounded by getItemCount, which reads the size of this same list.
        ChampionshipEntry entry = championshipMemories.get(position);

        // A null or empty logo skips the load and clears the image, so a recycled holder shows
        // nothing instead of the image it last showed.
        if(entry.getLogo() != null && !entry.getLogo().isEmpty())
            Picasso.with(context)
                    .load(Constants.endpoint + "/imagecache/profile/" + entry.getLogo())
                    .into(mHolder.photoImageView);
        else
        {
            // Cancelling first stops an earlier load started for this recycled view from finishing
            // later and filling the just-cleared image.
            Picasso.with(mHolder.photoImageView.getContext()).cancelRequest(mHolder.photoImageView);
            mHolder.photoImageView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount()
    {
        return championshipMemories.size();
    }

    /**
     * Looks up the cell container and image view once per inflated cell so binding does not search
     * the view tree each time.
     */
    static class GeneralUserHomeChampionshipHolder extends RecyclerView.ViewHolder
    {
        private final ImageView photoImageView;
        private final RelativeLayout principalLinearLayout;

        GeneralUserHomeChampionshipHolder(View itemView)
        {
            super(itemView);

            principalLinearLayout = (RelativeLayout)itemView.findViewById(R.id.cell);
            photoImageView = (ImageView)itemView.findViewById(R.id.photoImageView);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void setOnClickItemListener(GeneralUserHomeAdapter.OnClickItemListener listener)
    {
        this.listener = listener;
    }

    public interface OnClickItemListener
    {

    }
}
