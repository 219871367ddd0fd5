/*
 * Binds a list of news entries to a RecyclerView with two row kinds: a news cell for each non-null
 * entry and a load-more cell for each null entry. A news cell sets its height to 22% of the screen
 * height and fills in the title, the HTML body, the sport tag text and icon, the publication date
 * and the photo. Images are loaded with Picasso. Binding a load-more cell shows its spinner and
 * posts a call to the listener's loadMoreData(). The list is the same instance the owning fragment
 * appends to, so that fragment calls setNewsMemories and notifyDataSetChanged after changing it.
 */
package com.example.ligup.ligup.ui.modules.news;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.NewsEntry;
import com.example.ligup.ligup.models.entities.objects.TagMemory;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GeneralNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnClickItemListener listener;

    /**
     * A null element marks the load-more row; getItemViewType and onBindViewHolder both rely on
     * this.
     */
    private List<NewsEntry> newsMemories;
    private Context context;
    public int resource;


    public void setNewsMemories(List<NewsEntry> newsMemories) {

        this.newsMemories = newsMemories;
    }

    public void setContext(Context context) {

        this.context = context;
    }

    GeneralNewsAdapter(List<NewsEntry> newsMemories) {

        this.newsMemories = newsMemories;
    }

    public interface OnClickItemListener {
        void click(int position);
        void loadMoreData();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView;
        // viewType 0 matches a non-null entry in getItemViewType, and any other value builds the
        // load-more cell.
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_championship_news, parent, false);
            return new NewsViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_load_more_list, parent, false);
            return new LoadMoreViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // If the context or display is unavailable, the metrics stay zero and the row height below
        // becomes 0.
        DisplayMetrics displaymetrics = new DisplayMetrics();

        if (context != null)
        if (context.getSystemService(context.WINDOW_SERVICE) != null)
        if (((WindowManager) context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay() != null)
        ((WindowManager) context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);

        final NewsEntry newsEntry = newsMemories.get(position);

        if (newsEntry != null) {
            final NewsViewHolder newsViewHolder = (NewsViewHolder) holder;


            ViewGroup.LayoutParams params = newsViewHolder.principalLinearLayout.getLayoutParams();
            // On a 1920-pixel-high screen this gives 422.4, truncated to 422.
            double heightA = displaymetrics.heightPixels * 0.22;

            // Row height is 22% of the screen height, in pixels
            params.height = (int) heightA;


            newsViewHolder.newsTitle.setText(newsEntry.getHeader());
            newsViewHolder.descriptionTextView.setText(Html.fromHtml(newsEntry.getBody()));

            // Holds the text of the last Sport tag, reduced to ASCII letters and lower-cased;
            // "Fútbol 7" becomes "ftbol".
            String sport = "";
            newsViewHolder.sportTextView.setText("");
            if (newsEntry.getTags() != null && newsEntry.getTags().size() > 0) {
                    for (TagMemory tagEntry : newsEntry.getTags()) {
                        if (tagEntry.getType().equals("Sport")) {
                            newsViewHolder.sportTextView.setText(tagEntry.getText());
                            sport = tagEntry.getText().replaceAll("[^a-zA-Z]+", "").toLowerCase();
                        }
                    }

                    // The URL is built even when no Sport tag was found, but it is loaded only
                    // when sport is non-empty.
                    String url = Constants.endpoint + "/imagecache/small-square/general/sports/" + sport + "_icon.png";
                    System.out.println(url);

                    if (!sport.equals("")) {
                        Picasso.with(context)
                                .load(url)
                                .into(newsViewHolder.iconImageView);
                    } else {
                        // Cancelling any load still pending on this recycled view keeps an earlier
                        // row's icon from landing here.
                        Picasso.with(context).cancelRequest(newsViewHolder.iconImageView);
                        newsViewHolder.iconImageView.setImageDrawable(null);
                    }

            }else{
                // Entries with no tags get the default drawable instead of a sport icon.
                newsViewHolder.iconImageView.setImageResource(R.drawable.noticiasgenerales);
            }

            // An empty date, or this fixed placeholder value, is shown as having no publication
            // date.
            if (newsEntry.getPublished_date() != null && !newsEntry.getPublished_date().equals("") &&
                    !newsEntry.getPublished_date().equals("-0001-11-30 00:00:00"))  {
                newsViewHolder.dateTextView.setText("Publicado el " + Util.convertDateFormater(newsEntry.getPublished_date(), 1));
            } else {
                newsViewHolder.dateTextView.setText("Sin fecha de publicación");
            }


            // Recycled holders can still have a photo load pending or an old image shown, so both
            // are cleared before any new load.
            Picasso.with(context).cancelRequest(newsViewHolder.photoImageView);
            newsViewHolder.photoImageView.setImageDrawable(null);
            if (newsEntry.getPhoto() != null) {
                if (!newsEntry.getPhoto().isEmpty()) {
                    Picasso.with(context)
                            .load(Constants.endpoint + "/imagecache/profile/" + newsEntry.getPhoto()).centerCrop()
                            .fit()
                            .into(((NewsViewHolder) holder).photoImageView);
                }
            }


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time so it stays correct after the list has
                    // changed since binding.
                    listener.click(holder.getAdapterPosition());
                }
            });

        } else {
            LoadMoreViewHolder loadMoreViewHolder = ((LoadMoreViewHolder) holder);
            loadMoreViewHolder.progressBar.setVisibility(View.VISIBLE);
            loadMoreViewHolder.loadMoreButton.setVisibility(View.GONE);
            // Posting defers the listener until after this bind pass, so any list change and
            // adapter notification it causes happen outside layout.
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
        // The count includes the trailing null placeholder, when present.
        return newsMemories.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        if (newsMemories.get(position) == null) {
            return 1;
        } else {
            return 0;
        }
    }

    static class NewsViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout principalLinearLayout;
        final TextView newsTitle, dateTextView, sportTextView, descriptionTextView;
        final ImageView photoImageView, iconImageView;

        NewsViewHolder(View itemView) {
            super(itemView);
            principalLinearLayout = (LinearLayout) itemView.findViewById(R.id.principalLinearLayout);
            newsTitle = (TextView) itemView.findViewById(R.id.titleTextView);
            dateTextView = (TextView) itemView.findViewById(R.id.dateTextView);
            sportTextView = (TextView) itemView.findViewById(R.id.sportTextView);
            descriptionTextView = (TextView) itemView.findViewById(R.id.descriptionTextView);
            iconImageView = (ImageView) itemView.findViewById(R.id.iconImageView);
            photoImageView = (ImageView) itemView.findViewById(R.id.photoImageView);
        }
    }

    /**
     * The holder for the load-more row, whose spinner is shown while the next page is fetched.
     */
    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        final View loadMoreButton, progressBar;

        LoadMoreViewHolder(View itemView) {
            super(itemView);
            loadMoreButton = itemView.findViewById(R.id.loadMoreTextView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * The listener is dereferenced on item clicks and on load-more binding, so it must be set
     * before the adapter is bound.
     */
    public void setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
    }
}
