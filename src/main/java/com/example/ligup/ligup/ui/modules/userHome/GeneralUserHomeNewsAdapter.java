/*
 * Shows a list of NewsEntry items, each as a cell sized from the screen: full display width and
 * 45% of display height, with the entry header as title text and its photo loaded by Picasso,
 * center-cropped to fit the view. Display size is read through the Context given to setContext, so
 * that call must come before binding for the cells to get a non-zero size. The caller supplies and
 * replaces the list; the adapter does not copy it or notify itself of changes.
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
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.NewsEntry;
import com.example.ligup.ligup.util.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class GeneralUserHomeNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private String cellType = "1";
    /**
     * Starts empty so getItemCount returns 0 before data arrives; null arguments to the
     * constructor or setter leave it unchanged.
     */
    private List<NewsEntry> newsMemories = new ArrayList<>();
    private GeneralUserHomeAdapter.OnClickItemListener listener;
    private Context context;

    GeneralUserHomeNewsAdapter(List<NewsEntry> newsMemories)
    {
        if(newsMemories != null) this.newsMemories = newsMemories;
    }

    /**
     * Replaces the list reference only; the RecyclerView redraws once the caller notifies the
     * adapter.
     */
    public void setNewsMemories(List<NewsEntry> newsMemories)
    {
        if(newsMemories != null) this.newsMemories = newsMemories;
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
     * A single view type means one layout and one holder class for every row.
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
        int layout = R.layout.cell_general_user_home_news;

        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

        return new GeneralUserHomeActivityHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // DisplayMetrics fields start at 0 and stay there when context is null or no display is
        // found, which would size the cell 0 by 0.
        DisplayMetrics metrics = new DisplayMetrics();
        if(context != null && context.getSystemService(Context.WINDOW_SERVICE) != null && ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null)
            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        GeneralUserHomeActivityHolder mHolder = ((GeneralUserHomeActivityHolder)holder);

        // Cell width equals the full display width in pixels, so each item spans the screen.
        mHolder.cell.getLayoutParams().width = metrics.widthPixels;
        // Height is 45% of display height, truncated by the cast: a 1920 pixel tall screen gives
        // (int)(1920 * 0.45) = 864 pixels.
        mHolder.cell.getLayoutParams().height = (int) (metrics.heightPixels * 0.45);

        NewsEntry entry = newsMemories.get(position);

        // The header is set on every bind so a recycled holder never keeps a previous entry's
        // title.
        mHolder.titleTextView.setText(entry.getHeader());

        // A null or empty photo skips the load and clears any image left in a recycled holder.
        if(entry.getPhoto() != null && !entry.getPhoto().isEmpty())
            Picasso.with(context)
                    .load(Constants.endpoint + "/imagecache/profile/" + entry.getPhoto())
                    .centerCrop().fit()
                    .into(mHolder.photoImageView);
        else
        {
            // Cancelling any pending load for this view keeps an older request from later drawing
            // over the cleared image.
            Picasso.with(mHolder.photoImageView.getContext()).cancelRequest(mHolder.photoImageView);
            mHolder.photoImageView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount()
    {
        return newsMemories.size();
    }

    /**
     * Caches the photo, title and cell container views found in the inflated layout for reuse
     * across binds.
     */
    static class GeneralUserHomeActivityHolder extends RecyclerView.ViewHolder
    {
        private final ImageView photoImageView;
        private final TextView titleTextView;
        private final RelativeLayout cell;

        GeneralUserHomeActivityHolder(View itemView)
        {
            super(itemView);

            photoImageView = (ImageView)itemView.findViewById(R.id.photoImageView);
            titleTextView = (TextView)itemView.findViewById(R.id.titleTextView);
            cell = (RelativeLayout)itemView.findViewById(R.id.cell);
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
