/*
 * Binds a list of championships to RecyclerView rows. A non-null entry becomes a card with the
 * name, the logo, the first stage's name and dates, and a status icon picked by comparing the
 * current time with that stage's start and end. A null entry becomes a loading row, and binding
 * that row asks the listener for more data, so a null at the end of the list acts as a load-more
 * trigger. setContext and setOnClickItemListener must be called before rows are bound, because
 * binding uses the context and clicks and loading call the listener.
 */
package com.example.ligup.ligup.ui.modules.championships;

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
import com.example.ligup.ligup.models.entities.objects.ChampionshipEntry;
import com.example.ligup.ligup.models.entities.objects.StageMemory;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChampionshipChampionshipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * A null element marks a load-more row.
     */
    private List<ChampionshipEntry> championshipMemories;
    private OnClickItemListener listener;
    private Context context;

    /**
     * This only replaces the list reference. The caller has to notify the adapter of the change.
     */
    public void setChampionshipMemories(List<ChampionshipEntry> championshipMemories) {
        this.championshipMemories = championshipMemories;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    ChampionshipChampionshipAdapter(List<ChampionshipEntry> championshipMemories) {
        this.championshipMemories = championshipMemories;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 is a championship card. Any other value, which is 1 from getItemViewType, is
        // a load-more row.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.cell_championship_championship, parent, false);

            return new ChampionshipChampionshipAdapter.ChampionshipViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.cell_load_more_list, parent, false);

        return new ChampionshipChampionshipAdapter.LoadMoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        final ChampionshipEntry c =  championshipMemories.get(position);

        if (c != null) {
            ChampionshipViewHolder championshipViewHolder = (ChampionshipViewHolder) holder;

            ViewGroup.LayoutParams params = championshipViewHolder.principalLinearLayout.getLayoutParams();
            // The card height is 35% of the screen width, truncated: a screen 1080 pixels wide
            // gives 378 pixels.
            params.height = (int) (metrics.widthPixels * 0.35);

            // Both texts are cleared first because holders are reused. Without this, a
            // championship with no stages or dates would keep the previous row's text.
            championshipViewHolder.stageTextView.setText("");
            championshipViewHolder.dateTextView.setText("");
            // Only the first stage supplies the stage name, the date range and the status icon.
            if (c.getStages() != null && c.getStages().size() > 0)
            {
                if (c.getStages().get(0).getFullname() != null) {
                    championshipViewHolder.stageTextView.setText(c.getStages().get(0).getFullname());
                }
                if (c.getStages().get(0).getStart() != null && c.getStages().get(0).getEnd() != null) {
                    championshipViewHolder.dateTextView.setText(Util.convertDateFormater(c.getStages().get(0).getStart()
                            , 26) + " hasta " + Util.convertDateFormater(c.getStages().get(0).getEnd(), 26));
                }

            }

            if (c.getLogo() != null && !c.getLogo().isEmpty())
                Picasso.with(context).load(Constants.endpoint + "/imagecache/profile/" +
                        c.getLogo()).into(championshipViewHolder.photoImageView);
            else {
                // With no logo, any pending load into this reused image view is cancelled and the
                // image cleared, so an earlier row's logo cannot appear or arrive late.
                Picasso.with(context).cancelRequest(championshipViewHolder.photoImageView);
                championshipViewHolder.photoImageView.setImageDrawable(null);
            }

            // Stage times are parsed with this pattern in the device's default time zone. An
            // empty, missing or unparsable value leaves the date null, and the exception is
            // ignored.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            Date dateStart = null;

            if (c.getStages() != null && c.getStages().size() > 0 && c.getStages().get(0).getStart() != null
                    && !c.getStages().get(0).getStart().equals("")) {
                try {
                    dateStart = dateFormat.parse(c.getStages().get(0).getStart());

                } catch (Exception e) {

                }
            }

            Date dateEnd = null;

            if (c.getStages() != null && c.getStages().size() > 0 && c.getStages().get(0).getEnd() != null
                    && !c.getStages().get(0).getEnd().equals("")) {
                try {
                    dateEnd = dateFormat.parse(c.getStages().get(0).getEnd());

                } catch (Exception e) {

                }
            }

            // The icon is cleared first so that a row whose dates match none of the branches below
            // shows no status icon.
            championshipViewHolder.statusImageView.setImageDrawable(null);
            // With both dates, a time strictly between them gives encurso_icon, a time after the
            // end gives finalizado_icon and a time before the start gives porempezar_icon. For
            // example, a stage that began an hour ago and ends tomorrow gets encurso_icon. A time
            // exactly equal to either boundary matches no branch.
            if (dateStart != null && dateEnd != null) {
                if (new Date().after(dateStart) && new Date().before(dateEnd)) {
                    championshipViewHolder.statusImageView.setImageResource(R.drawable.encurso_icon);
                } else if (new Date().after(dateEnd)) {
                    championshipViewHolder.statusImageView.setImageResource(R.drawable.finalizado_icon);
                } else if (new Date().before(dateStart)) {
                    championshipViewHolder.statusImageView.setImageResource(R.drawable.porempezar_icon);
                }
            } else if (dateEnd != null) {

                // With only an end date, any time before it counts as in progress, because there
                // is no start to compare.
                if (new Date().before(dateEnd)) {
                    championshipViewHolder.statusImageView.setImageResource(R.drawable.encurso_icon);
                } else if (new Date().after(dateEnd)) {
                    championshipViewHolder.statusImageView.setImageResource(R.drawable.finalizado_icon);
                }
            } else if (dateStart != null) {
                // With only a start date, the stage counts as running from its start onward.
                if (new Date().before(dateStart)) {
                    championshipViewHolder.statusImageView.setImageResource(R.drawable.porempezar_icon);
                } else if (new Date().after(dateStart)) {
                    championshipViewHolder.statusImageView.setImageResource(R.drawable.encurso_icon);
                }
            }

            championshipViewHolder.titleTextView.setText(c.getName());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it follows later inserts and
                    // removals. It is RecyclerView.NO_POSITION (-1) if the row was removed before
                    // layout caught up.
                    listener.click(holder.getAdapterPosition());
                }
            });
        }
        else {
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
            loadMoreViewHolder.progressBar.setVisibility(View.VISIBLE);
            loadMoreViewHolder.loadMoreButton.setVisibility(View.GONE);
            // Posting defers the callback until after this bind, so the listener can change the
            // list and notify the adapter outside RecyclerView's layout pass, where RecyclerView
            // does not allow that.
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
        // Load-more placeholders count as rows. The list must not be null.
        return championshipMemories.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        if (championshipMemories.get(position) == null) {
            return 1;
        }

        return 0;
    }

    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        final View progressBar;
        final View loadMoreButton;

        LoadMoreViewHolder(View itemView) {
            super(itemView);
            loadMoreButton = itemView.findViewById(R.id.loadMoreTextView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    static class ChampionshipViewHolder extends RecyclerView.ViewHolder {
        final ImageView photoImageView;
        final ImageView statusImageView;
        final LinearLayout principalLinearLayout;
        final TextView dateTextView;
        final TextView stageTextView;
        final TextView titleTextView;

        ChampionshipViewHolder(View itemView) {
            super(itemView);
            photoImageView = itemView.findViewById(R.id.photoImageView);
            principalLinearLayout = itemView.findViewById(R.id.principalLinearLayout);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            dateTextView = itemView.findViewById(R.id.dateTextView);
            stageTextView = itemView.findViewById(R.id.stageTextView);
            statusImageView = itemView.findViewById(R.id.statusImageView);
        }
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
    }

    /**
     * click receives the adapter position of a tapped card. loadMoreData is called once each time
     * a load-more row is bound.
     */
    public interface OnClickItemListener {
        void click(int index);
        void loadMoreData();
    }
}
