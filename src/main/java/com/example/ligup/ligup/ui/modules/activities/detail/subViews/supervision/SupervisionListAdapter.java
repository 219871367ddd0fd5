/*
 * Renders supervision rows for a RecyclerView from a list in which a null entry stands for a
 * trailing "load more" row. Rows with a value get a date, a draft or completed status, the user's
 * name and a server-status icon. The icon depends on whether a locally saved form exists in
 * SharedPreferences. Binding the null row triggers the listener's loadMoreData(), which is how the
 * owning screen pages. Both setContext and setOnClickItemListener must be called before rows bind,
 * because binding uses both without checks.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.supervision;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.example.ligup.ligup.models.entities.objects.SupervisionMemory;
import com.example.ligup.ligup.ui.modules.customers.GeneralCustomersAdapter;
import com.example.ligup.ligup.util.Util;

import java.util.List;

import org.json.JSONObject;

public class SupervisionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list by reference, so rows the caller adds or removes appear after the
     * caller notifies the adapter.
     */
    private List<SupervisionMemory> supervisionMemories;
    public int resource;
    private GeneralCustomersAdapter.OnClickItemListener listener;
    private Context context;

    public interface OnClickItemListener {
        void click(int index);
        void loadMoreData();
    }

    static class SupervisionViewHolder extends RecyclerView.ViewHolder {
        final TextView dateTextView;
        final TextView statustextView;
        final TextView userTextView;
        final LinearLayout principalLinearLayout;
        final ImageView serverstatusImageView;
        SupervisionViewHolder(View view) {
            super(view);
            dateTextView = view.findViewById(R.id.dateTextView);
            statustextView = view.findViewById(R.id.statustextView);
            userTextView = view.findViewById(R.id.userTextView);
            serverstatusImageView = view.findViewById(R.id.serverstatusImageView);
            principalLinearLayout = view.findViewById(R.id.cell);
        }
    }

    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        final View loadMoreButton;
        final View progressBar;
        LoadMoreViewHolder(View view) {
            super(view);
            loadMoreButton = view.findViewById(R.id.loadMoreTextView);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    public SupervisionListAdapter(List<SupervisionMemory> supervisions) {
        this.supervisionMemories = supervisions;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSupervisionMemories(List<SupervisionMemory> supervisions) {
        this.supervisionMemories = supervisions;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 is a supervision row; any other type is the load-more row.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_supervision_list, parent, false);
            return new SupervisionViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_load_more_list, parent, false);
            return new LoadMoreViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        // Filled from the default display only when a window service is available, and used to
        // size each row.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (context != null && context.getSystemService(Context.WINDOW_SERVICE) != null && ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        }

        SupervisionMemory supervisionMemory = supervisionMemories.get(position);
        if (supervisionMemory != null) {
            SupervisionViewHolder supervisionViewHolder = (SupervisionViewHolder) holder;

            // Set the height of the cell according to the current device
            supervisionViewHolder.principalLinearLayout.getLayoutParams().height = displayMetrics.heightPixels / 5;

            // A row with no server id exists only locally, so it always shows the server-down icon
            // and takes its status from its locally saved form.
            if (supervisionMemory.getId() == null || supervisionMemory.getId().equals("")) {
                supervisionViewHolder.serverstatusImageView.setImageResource(R.drawable.serverdown);
                // The saved-form key uses the activity id and the provisional id of this row.
                SharedPreferences sharedPreferences = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                String json = sharedPreferences.getString(Util.entity_name + "SaveNew:" + Util.activityEntry.getId() + ":" + supervisionMemory.getProvisionalId() + ":" + Util.userLogin.getId(), null);
                if (json != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        supervisionMemory.setPublished(jsonObject.getString("published"));
                    } catch (Throwable t) {}
                }
            } else {
                SharedPreferences sharedPreferences = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                // For a server row, a saved edit under this key means local changes are still
                // unsent. The row then shows the server-down icon and the saved published value;
                // otherwise it shows the server-up icon.
                String json = sharedPreferences.getString(Util.entity_name + "Save:" + supervisionMemory.getId() + ":" + supervisionMemory.getId() + ":" + Util.userLogin.getId(), null);
                if (json == null) {
                    if (supervisionViewHolder.serverstatusImageView != null) {
                        supervisionViewHolder.serverstatusImageView.setImageResource(R.drawable.serverup);
                    }
                } else {
                    supervisionViewHolder.serverstatusImageView.setImageResource(R.drawable.serverdown);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        supervisionMemory.setPublished(jsonObject.getString("published"));
                    } catch (Throwable t) {}
                }
            }

            // Only a published value of "0" shows as draft; any other value shows as completed.
            if (supervisionMemory.getPublished().equals("0")) {
                supervisionViewHolder.statustextView.setText("Borrador");
                supervisionViewHolder.statustextView.setTextColor(context.getResources().getColor(R.color.mainColor));
            } else {
                supervisionViewHolder.statustextView.setText("Completado");
                supervisionViewHolder.statustextView.setTextColor(context.getResources().getColor(R.color.green));
            }

            if (supervisionMemory != null && supervisionMemory.getCreated_at() != null) {
                supervisionViewHolder.dateTextView.setText(Util.convertDateFormater(supervisionMemory.getCreated_at(), 20));
            } else {
                supervisionViewHolder.dateTextView.setText("");
            }

            // Null name parts are replaced with "" on the model itself, so the joined name never
            // shows "null".
            if (supervisionMemory.getUser() != null) {
                if (supervisionMemory.getUser().getName() == null) {
                    supervisionMemory.getUser().setName("");
                }

                if (supervisionMemory.getUser().getF_lastname() == null) {
                    supervisionMemory.getUser().setF_lastname("");
                }

                if (supervisionMemory.getUser().getM_lastname() == null) {
                    supervisionMemory.getUser().setM_lastname("");
                }

                supervisionViewHolder.userTextView.setText(supervisionMemory.getUser().getName() +" "+ supervisionMemory.getUser().getF_lastname() +" "+ supervisionMemory.getUser().getM_lastname());
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at click time instead of the bound position, so a row
                    // that has shifted since binding still maps to its current index.
                    int adapterPosition = holder.getAdapterPosition();
                    listener.click(adapterPosition);
                }
            });
        } else {
            // The load-more row only shows its spinner, because binding it starts the next page
            // load.
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
            loadMoreViewHolder.progressBar.setVisibility(View.VISIBLE);
            loadMoreViewHolder.loadMoreButton.setVisibility(View.GONE);
            // The call is deferred until after the current layout pass. On the offline path
            // request() reaches notifyDataSetChanged synchronously, and RecyclerView rejects that
            // during layout.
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
        // The count includes the trailing null load-more entry when present.
        return supervisionMemories.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the load-more row and maps to view type 1.
        if (supervisionMemories.get(position) == null) {
            return 1;
        }
        return 0;
    }

    /**
     * Supplies both the row-click and load-more callbacks, so it must be set before the adapter is
     * attached and rows bind.
     */
    public void setOnClickItemListener(GeneralCustomersAdapter.OnClickItemListener onClickItemListener) {
        listener = onClickItemListener;
    }
}
