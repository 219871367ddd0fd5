/*
 * Adapter for the album list. It shows each AlbumEntry as a large or small card, depending on
 * cellType, with up to four cover thumbnails, and shows a null entry as a load-more cell. Binding
 * that cell posts loadMoreData() to the listener, which is how the owning fragment asks for the
 * next page. The list it shows is the one the fragment passes in and later appends to, so the
 * fragment must call notifyDataSetChanged after changing it.
 */
package com.example.ligup.ligup.ui.modules.albums;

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
import com.example.ligup.ligup.models.entities.objects.AlbumEntry;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GeneralAlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May end with one null entry that stands for the load-more cell.
     */
    private List<AlbumEntry> albumMemories;
    private OnClickItemListener listener;
    private Context context;
    /**
     * "1" selects the large card layout; any other value selects the small one.
     */
    private String cellType = "1";

    GeneralAlbumsAdapter(List<AlbumEntry> albumMemories) {
        this.albumMemories = albumMemories;
    }

    public void setAlbumMemories(List<AlbumEntry> albumMemories) {
        this.albumMemories = albumMemories;
    }

    public void setCellType(String cellType) {
        this.cellType = cellType;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 is an album card and 1 is the load-more cell, as returned by
        // getItemViewType.
        if (viewType == 0) {
            if (cellType.equals("1")) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_album_list, parent, false);
                return new AlbumViewHolder(itemView);
            } else {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_album_small_list, parent, false);
                return new AlbumViewHolder(itemView);
            }
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_load_more_list, parent, false);
            return new LoadMoreViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Screen metrics size the card height as a fraction of the display height; they are filled
        // only when the window manager and display can be reached.
        DisplayMetrics metrics = new DisplayMetrics();

        if (context != null && context.getSystemService(Context.WINDOW_SERVICE) != null && ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        }

        // A null entry here is the load-more marker and is bound as a LoadMoreViewHolder, matching
        // getItemViewType.
        final AlbumEntry albumMemory = albumMemories.get(position);

        if (albumMemory != null) {
            // A card takes 45% of the screen height in large mode or 25% in small mode: on a 2000
            // px display that is 900 or 500 px.
            if (cellType.equals("1")) {
                ((AlbumViewHolder) holder).principalLinearLayout.getLayoutParams().height = (int) (metrics.heightPixels * 0.45);
            } else {
                ((AlbumViewHolder) holder).principalLinearLayout.getLayoutParams().height = (int) (metrics.heightPixels * 0.25);
            }

            ((AlbumViewHolder) holder).dateTextView.setText(Util.convertDateFormater(albumMemory.getCreated_at(), 20));
            ((AlbumViewHolder) holder).photosCountTextView.setText(albumMemory.getPhotos_count());
            ((AlbumViewHolder) holder).albumNameTextView.setText(albumMemory.getName());

            // Recycled holders may still hold images or pending loads from another album, so all
            // four slots are cleared before new loads start.
            clearImage(((AlbumViewHolder) holder).bigImageView);
            clearImage(((AlbumViewHolder) holder).leftImageView);
            clearImage(((AlbumViewHolder) holder).centerImageView);
            clearImage(((AlbumViewHolder) holder).rightImageView);

            // The first image comes from cover, or from covers[0] when cover is empty, and uses
            // the gallery_preview size. It goes into the big view in large mode and the left view
            // in small mode.
            if (albumMemory.getCover() != null && !albumMemory.getCover().isEmpty()) {
                if (cellType.equals("1")) {
                    Picasso.with(context)
                            .load(Constants.endpoint + "/imagecache/gallery_preview/" + albumMemory.getCover())
                            .centerCrop()
                            .fit()
                            .into(((AlbumViewHolder) holder).bigImageView);
                } else {
                    Picasso.with(context)
                            .load(Constants.endpoint + "/imagecache/gallery_preview/" + albumMemory.getCover())
                            .centerCrop()
                            .fit()
                            .into(((AlbumViewHolder) holder).leftImageView);
                }
            } else if (albumMemory.getCovers() != null && albumMemory.getCovers().size() > 0 && !albumMemory.getCovers().get(0).isEmpty()) {
                if (cellType.equals("1")) {
                    Picasso.with(context)
                            .load(Constants.endpoint + "/imagecache/gallery_preview/" + albumMemory.getCovers().get(0))
                            .centerCrop()
                            .fit()
                            .centerCrop()
                            .fit()
                            .into(((AlbumViewHolder) holder).bigImageView);
                } else {
                    Picasso.with(context)
                            .load(Constants.endpoint + "/imagecache/gallery_preview/" + albumMemory.getCovers().get(0))
                            .centerCrop()
                            .fit()
                            .centerCrop()
                            .fit()
                            .into(((AlbumViewHolder) holder).leftImageView);
                }
            }

            // Further thumbnails use the profile size and shift one slot: in large mode covers[1],
            // covers[2] and covers[3] go left, center and right; in small mode covers[1] and
            // covers[2] go center and right.
            if (albumMemory.getCovers() != null && albumMemory.getCovers().size() > 1 && !albumMemory.getCovers().get(1).isEmpty()) {
                if (cellType.equals("1")) {
                    Picasso.with(context)
                            .load(Constants.endpoint + "/imagecache/profile/" + albumMemory.getCovers().get(1))
                            .centerCrop()
                            .fit()
                            .into(((AlbumViewHolder) holder).leftImageView);
                } else {
                    Picasso.with(context)
                            .load(Constants.endpoint + "/imagecache/profile/" + albumMemory.getCovers().get(1))
                            .centerCrop()
                            .fit()
                            .into(((AlbumViewHolder) holder).centerImageView);
                }
            }

            if (albumMemory.getCovers() != null && albumMemory.getCovers().size() > 2 && !albumMemory.getCovers().get(2).isEmpty()) {
                if (cellType.equals("1")) {
                    Picasso.with(context)
                            .load(Constants.endpoint + "/imagecache/profile/" + albumMemory.getCovers().get(2))
                            .centerCrop()
                            .fit()
                            .into(((AlbumViewHolder) holder).centerImageView);
                } else {
                    Picasso.with(context)
                            .load(Constants.endpoint + "/imagecache/profile/" + albumMemory.getCovers().get(2))
                            .centerCrop()
                            .fit()
                            .into(((AlbumViewHolder) holder).rightImageView);
                }
            }

            // Only the large layout has a slot for a fourth thumbnail; in small mode covers[3] is
            // not shown.
            if (albumMemory.getCovers() != null && albumMemory.getCovers().size() > 3 && !albumMemory.getCovers().get(3).isEmpty()) {
                if (cellType.equals("1")) {
                    Picasso.with(context)
                            .load(Constants.endpoint + "/imagecache/profile/" + albumMemory.getCovers().get(3))
                            .centerCrop()
                            .fit()
                            .into(((AlbumViewHolder) holder).rightImageView);
                }
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the current position at click time, which stays
                    // correct after items are appended, unlike the position captured when binding.
                    listener.click(holder.getAdapterPosition());
                }
            });
        } else {
            ((LoadMoreViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
            ((LoadMoreViewHolder) holder).loadMoreButton.setVisibility(View.GONE);
            // Posting defers the request until after the current layout pass; the fragment's
            // loading flag keeps repeated binds of this cell from starting duplicate requests.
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
        return albumMemories.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries map to the load-more view type 1; every other entry maps to 0.
        if (albumMemories.get(position) == null) {
            return 1;
        }
        return 0;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        listener = onClickItemListener;
    }

    /**
     * Cancels any Picasso load still aimed at the view and empties it; null views, such as slots a
     * layout does not have, are skipped.
     */
    private void clearImage(ImageView imageView) {
        if (imageView != null) {
            Picasso.with(imageView.getContext()).cancelRequest(imageView);
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Holds one album card. Views missing from a layout come back null from findViewById, which
     * clearImage tolerates.
     */
    static class AlbumViewHolder extends RecyclerView.ViewHolder {
        final TextView albumNameTextView;
        final ImageView bigImageView;
        final ImageView leftImageView;
        final ImageView centerImageView;
        final ImageView rightImageView;
        final TextView dateTextView;
        final LinearLayout principalLinearLayout;
        final TextView photosCountTextView;

        AlbumViewHolder(View itemView) {
            super(itemView);
            albumNameTextView = itemView.findViewById(R.id.titleTextView);
            bigImageView = itemView.findViewById(R.id.bigImageView);
            leftImageView = itemView.findViewById(R.id.leftImageView);
            centerImageView = itemView.findViewById(R.id.centerImageView);
            rightImageView = itemView.findViewById(R.id.rightImageView);
            dateTextView = itemView.findViewById(R.id.dateTextView);
            principalLinearLayout = itemView.findViewById(R.id.cell);
            photosCountTextView = itemView.findViewById(R.id.photosCountTextView);
        }
    }

    /**
     * Holds the load-more cell; binding shows its progress bar and hides its button.
     */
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
     * Implemented by the fragment: click receives the adapter position of a tapped album, and
     * loadMoreData is called when the load-more cell is bound.
     */
    public interface OnClickItemListener {
        void click(final int index);

        void loadMoreData();
    }
}
