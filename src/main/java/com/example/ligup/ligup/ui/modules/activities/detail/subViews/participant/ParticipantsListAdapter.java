/*
 * Shows an activity's participants in a RecyclerView, where a null entry in the list stands for a
 * load-more cell instead of a participant. getItemViewType and onBindViewHolder both test the
 * entry for null, so participant entries get a ParticipantListViewHolder and null entries get a
 * LoadMoreViewHolder. Binding a participant sizes the row from the screen height and fills in the
 * name, status dot, server icon and photo, and a tap is passed to the listener's click. Binding
 * the load-more cell calls the listener's loadMoreData after layout. The list, context and
 * listener are all supplied from outside, and the listener has to be set before any row is tapped
 * or any load-more cell is bound.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant;

import android.annotation.SuppressLint;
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
import com.example.ligup.ligup.models.entities.objects.ParticipantMemory;
import com.example.ligup.ligup.ui.modules.customers.GeneralCustomersAdapter;
import com.example.ligup.ligup.util.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ParticipantsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A null entry is drawn as a load-more cell, not as a participant. getItemCount reads the size
     * of this list directly, so the list itself must not be null.
     */
    private List<ParticipantMemory> participantMemories;
    /**
     * Used to read the screen size and by Picasso for photo loads. It stays null until setContext
     * is called.
     */
    private Context context;
    public int resource;
    /**
     * Typed as GeneralCustomersAdapter's listener, so setOnClickItemListener accepts that type.
     * Both click and loadMoreData are called on it.
     */
    private GeneralCustomersAdapter.OnClickItemListener listener;

    public ParticipantsListAdapter(List<ParticipantMemory> participantMemories) {
        this.participantMemories = participantMemories;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Swapping the list does not redraw anything by itself. A notify call on the adapter is still
     * needed afterwards.
     */
    public void setParticipantMemories(List<ParticipantMemory> participantMemories) {
        this.participantMemories = participantMemories;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The type comes from getItemViewType: 0 is a participant row and 1 is the load-more cell.
        if (viewType == 0) {
            @SuppressLint("InflateParams") View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_participant_list, parent, false);
            return new ParticipantListViewHolder(view);
        } else {
            @SuppressLint("InflateParams") View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_load_more_list, parent, false);
            return new LoadMoreViewHolder(view);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Without a context the metrics keep the values of a freshly constructed DisplayMetrics,
        // and the sizes below are computed from those.
        if (context != null && context.getSystemService(Context.WINDOW_SERVICE) != null && ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        }
        ParticipantMemory participantMemory = participantMemories.get(position);
        if (participantMemory != null) {
            ParticipantListViewHolder participantListViewHolder = (ParticipantListViewHolder) holder;
            // Both the photo container and the row scale with screen height. On a 1920 px tall
            // screen the photo box is 1920/11 = 174 px square (integer division) and the row is
            // 1920/10 = 192 px high.
            participantListViewHolder.participantImageView.getLayoutParams().width = displayMetrics.heightPixels / 11;
            participantListViewHolder.participantImageView.getLayoutParams().height = displayMetrics.heightPixels / 11;
            participantListViewHolder.principalLinearLayout.getLayoutParams().height = displayMetrics.heightPixels / 10;
            String participantTextView = "";
            String participantLastNameTextView = "";
            // Each part stays an empty string when its value is null or empty, so a missing user
            // shows blank text instead of failing.
            if (participantMemory != null && participantMemory.getUser() != null && participantMemory.getUser().getName() != null && participantMemory.getUser().getName().length() > 0) {
                participantTextView = participantMemory.getUser().getName();
            }
            if (participantMemory != null && participantMemory.getUser() != null && participantMemory.getUser().getF_lastname() != null && participantMemory.getUser().getF_lastname().length() > 0) {
                participantLastNameTextView = participantMemory.getUser().getF_lastname();
            }
            if (participantMemory != null && participantMemory.getUser() != null && participantMemory.getUser().getM_lastname() != null && participantMemory.getUser().getM_lastname().length() > 0) {
                // Only the initial of the second last name is appended. For "Perez" and "Gomez"
                // the text is "Perez G."; with no first last name it becomes " G.".
                participantLastNameTextView += " " + participantMemory.getUser().getM_lastname().charAt(0) + ".";
            }
            int selectedStatus = R.drawable.white;
            // active gives green, waiting gives yellow and disabled gives red. Any other status
            // keeps the white dot set just above.
            switch (participantMemory.getStatus()) {
                case "active":
                    selectedStatus = R.drawable.green;
                    break;
                case "waiting":
                    selectedStatus = R.drawable.yellow;
                    break;
                case "disabled":
                    selectedStatus = R.drawable.red;
                    break;
            }
            participantListViewHolder.statusImageView.setImageResource(selectedStatus);
            participantListViewHolder.nameTextView.setText(participantTextView);
            participantListViewHolder.participantLastNameTextView.setText(participantLastNameTextView);
            // Only the exact string "1" shows the server-down icon. Null and every other value
            // show server-up.
            if (participantMemory.getOffline() != null) {
                if (participantMemory.getOffline().equals("1"))
                    participantListViewHolder.offlineImageView.setImageResource(R.drawable.serverdown);
                else
                    participantListViewHolder.offlineImageView.setImageResource(R.drawable.serverup);
            } else {
                participantListViewHolder.offlineImageView.setImageResource(R.drawable.serverup);
            }
            // The photo URL is the endpoint, then "/imagecache/profile/", then the user's photo
            // name.
            if(participantMemory.getUser() != null && participantMemory.getUser().getPhoto() != null && !participantMemory.getUser().getPhoto().isEmpty()){
                Picasso.with(context).load(Constants.endpoint+"/imagecache/profile/"+participantMemory.getUser().getPhoto()).into(participantListViewHolder.photoImageView);
            } else {
                // Rows are recycled, so any pending load is cancelled and the image cleared.
                // Otherwise a participant without a photo could show the previous occupant's
                // picture.
                Picasso.with(holder.itemView.getContext()).cancelRequest(participantListViewHolder.photoImageView);
                participantListViewHolder.photoImageView.setImageDrawable(null);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens rather than taken from the
                    // bind-time argument, so it stays correct if rows move after binding.
                    listener.click(holder.getAdapterPosition());
                }
            });
        }
        else{
            // Binding this cell shows the spinner and requests the next page right after the
            // layout. Loading therefore starts as soon as the cell is laid out.
            final LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
            loadMoreViewHolder.progressBar.setVisibility(View.VISIBLE);
            loadMoreViewHolder.loadMoreButton.setVisibility(View.GONE);
            // If loadMoreData changes the list and notifies the adapter, doing that during binding
            // would happen while RecyclerView is still computing layout. Posting moves the call to
            // after that pass.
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
        return this.participantMemories.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Field names and view ids cross over here. photoImageView holds the view with id
     * participantImageView, while participantImageView holds the photoLinearLayout container that
     * onBindViewHolder resizes.
     */
    static class ParticipantListViewHolder extends RecyclerView.ViewHolder {
        final ImageView statusImageView;
        final TextView nameTextView;
        final TextView participantLastNameTextView;
        final ImageView photoImageView;
        final LinearLayout principalLinearLayout;
        final LinearLayout participantImageView;
        final ImageView offlineImageView;
        ParticipantListViewHolder(View view) {
            super(view);
            statusImageView = view.findViewById(R.id.statusImageView);
            nameTextView = view.findViewById(R.id.participantNameTextView);
            participantLastNameTextView = view.findViewById(R.id.participantLastNameTextView);
            photoImageView = view.findViewById(R.id.participantImageView);
            principalLinearLayout = view.findViewById(R.id.cell);
            participantImageView = view.findViewById(R.id.photoLinearLayout);
            offlineImageView = view.findViewById(R.id.serverstatusImageView);
        }
    }

    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        final View loadMoreButton;
        final View progressBar;
        LoadMoreViewHolder(View itemView) {
            super(itemView);
            loadMoreButton = itemView.findViewById(R.id.loadMoreTextView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // This null test must match the one in onBindViewHolder, because that method casts the
        // holder based on the same check.
        if (participantMemories.get(position) == null) {
            return 1;
        } else {
            return 0;
        }
    }

    public interface OnClickItemListener {
        void click(int position);
        void loadMoreData();
    }

    public void setOnClickItemListener(GeneralCustomersAdapter.OnClickItemListener listener) {
        this.listener = listener;
    }
}
