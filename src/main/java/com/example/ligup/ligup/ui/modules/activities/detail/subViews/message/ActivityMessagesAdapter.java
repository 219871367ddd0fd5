/*
 * Adapter that turns a list of message entries into RecyclerView cells, treating null entries as
 * placeholder cells. getItemViewType maps each entry to a cell type, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills it. The list is shared with the owning fragment,
 * which appends pages and a trailing null. When that trailing null is bound, the adapter asks its
 * listener for more data, and that is how the next page gets loaded.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.message;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.MessageMemory;
import com.example.ligup.ligup.util.Util;

import java.util.List;

public class ActivityMessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public int resource;
    /**
     * Must be set through setOnClickItemListener before a message cell is tapped or a load-more
     * cell is bound, because both call it without a null check.
     */
    private OnClickItemListener listener;
    /**
     * The owning fragment adds and removes entries in this list; a null entry is a placeholder
     * cell, not a message.
     */
    private List<MessageMemory> messageMemories;
    private Context context;

    /**
     * Only the list reference is replaced, so the caller must call notifyDataSetChanged
     * afterwards, as the fragment does.
     */
    public void setMessageMemories(List<MessageMemory> messageMemories) {
        this.messageMemories = messageMemories;

    }

    /**
     * Must be called before binding: without a context the display metrics are never filled in, so
     * the cell height computed from them would be zero.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    ActivityMessagesAdapter(List<MessageMemory> messageMemories) {
        this.messageMemories = messageMemories;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        // The view type from getItemViewType picks the layout: 0 is a message cell, 2 is the
        // new-message cell, and any other value, in practice 1, is the load-more cell.
        if(viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_message_list, parent, false);
            viewHolder = new MessageViewHolder(view);
        } else if(viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_new_message_list, parent, false);
            viewHolder = new newMessageViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_load_more_list, parent, false);
            viewHolder = new LoadMoreViewHolder(view);
        }

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        // The screen metrics are read on every bind so that each message cell can be sized to a
        // seventh of the display height.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        if(context != null && context.getSystemService(Context.WINDOW_SERVICE) != null) {
            if(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
            }
        }

        MessageMemory messageMemory = messageMemories.get(position);

        // A non-null entry always has view type 0, so the holder here is a MessageViewHolder.
        if(messageMemory != null) {

            // Any exception while filling the cell is caught and printed, and binding goes on. On
            // a display 1920 pixels high, the cell height is 1920 / 7 = 274 pixels, because
            // integer division drops the remainder.
            try {
                ((MessageViewHolder) holder).descriptionTextView.setText(messageMemory.getContent());
                ((MessageViewHolder) holder).dateTextView.setText(Util.convertDateFormater(messageMemory.getCreated_at(), 1));
                ((MessageViewHolder) holder).principalLinearLayout.getLayoutParams().height = displaymetrics.heightPixels / 7;
            } catch (Exception e) {
                System.out.println("muero");

            }

            // The position is read with getAdapterPosition at click time rather than captured now,
            // so it stays correct after items shift.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.click(holder.getAdapterPosition());
                }
            });
        } else if (holder instanceof LoadMoreViewHolder) {
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
            loadMoreViewHolder.progressBar.setVisibility(View.VISIBLE);
            loadMoreViewHolder.loadMoreButton.setVisibility(View.GONE);
            // Posting runs loadMoreData on a later main-thread turn, after this bind returns.
            // Binding the trailing placeholder, by scrolling it into view, is what requests the
            // next page.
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
        return messageMemories.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {

        // A null entry stands for a placeholder cell instead of a message.
        if(messageMemories.get(position) == null) {

            // A null at position 0 gets type 2 only when a user with a non-empty id is logged in.
            // Every other null, such as the trailing placeholder, gets the load-more type 1.
            if (position == 0 && Util.userLogin != null && Util.userLogin.getId() != null && !Util.userLogin.getId().equals("")) {
                return 2;
            } else {
                return 1;
            }

        } else {
            return 0;
        }

    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the views of cell_message_list; principalLinearLayout is the view with id cell, whose
     * height is set during binding.
     */
    static class MessageViewHolder extends RecyclerView.ViewHolder {

        final TextView dateTextView;
        final TextView descriptionTextView;
        final LinearLayout principalLinearLayout;


        MessageViewHolder(View v) {
            super(v);

            dateTextView = (TextView)v.findViewById(R.id.dateTextView);
            descriptionTextView = (TextView)v.findViewById(R.id.descriptionTextView);
            principalLinearLayout = (LinearLayout) v.findViewById(R.id.cell);

        }
    }

    /**
     * When this holder is bound, its progress bar is shown and its button is hidden, so the cell
     * shows a spinner while the next page loads.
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

    /**
     * Looks up the same view ids as the load-more holder, but in cell_new_message_list;
     * onBindViewHolder sets nothing on it.
     */
    static class newMessageViewHolder extends RecyclerView.ViewHolder {

        final View loadMoreButton;
        final View progressBar;

        newMessageViewHolder(View v) {
            super(v);

            loadMoreButton = v.findViewById(R.id.loadMoreTextView);
            progressBar = v.findViewById(R.id.progressBar);

        }
    }





    /**
     * click receives the adapter position of a tapped message, and loadMoreData is called when a
     * load-more cell is bound.
     */
    public interface OnClickItemListener {
        void click(int index);
        void loadMoreData();
        void newItem();
    }

}
