/*
 * Binds a list of SupervisionMemory records to a RecyclerView, treating a null entry as a
 * load-more row. Each regular row is a fifth of the screen high and shows whether it has local
 * unsent changes, a draft or completed label, the date and the author. Binding the null row posts
 * a loadMoreData call to the listener, and tapping a row calls click with its current position.
 * The owning activity supplies the listener, the context and any new list, and must notify the
 * adapter itself after setSupervisionMemories.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.evaluation;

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
import com.example.ligup.ligup.util.Util;

import java.util.List;

import org.json.JSONObject;

public class ActivityEvaluationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the caller rather than copied; a null entry stands for the load-more row.
     */
    private List<SupervisionMemory> supervisionMemories;
    private OnClickItemListener listener;
    public int resource;
    private Context context;

    /**
     * Only replaces the list reference; the caller has to notify the adapter for the change to
     * show.
     */
    public void setSupervisionMemories(List<SupervisionMemory> supervisionMemories) {
        this.supervisionMemories = supervisionMemories;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    ActivityEvaluationListAdapter(List<SupervisionMemory> supervisionMemories) {
        this.supervisionMemories = supervisionMemories;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        // Type 0 is a record row and any other type the load-more row, matching getItemViewType.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_supervision_list, parent, false);
            viewHolder = new EvaluationViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_load_more_list, parent, false);
            viewHolder = new LoadMoreViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Screen metrics size each row. If the context or window service is missing, they stay at
        // zero.
        DisplayMetrics metrics = new DisplayMetrics();
        if (context != null && context.getSystemService(Context.WINDOW_SERVICE) != null && ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        }
        if (supervisionMemories.get(position) != null) {
            SupervisionMemory supervisionMemory = supervisionMemories.get(position);

            final EvaluationViewHolder evaluationViewHolder = (EvaluationViewHolder) holder;
            // Each row is a fifth of the display height; on a 1920-pixel-high screen that is 384
            // pixels.
            evaluationViewHolder.principalLinearLayout.getLayoutParams().height = metrics.heightPixels / 5;
            SharedPreferences preferences = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);

            // A record with a server id shows the up icon unless a locally saved edit exists under
            // entity_nameSave:participant:id:user. In that case it shows the down icon and takes
            // the edit's published value.
            if (supervisionMemory.getId() != null && !supervisionMemory.getId().equals("")) {
                evaluationViewHolder.serverstatusImageView.setImageResource(R.drawable.serverup);
                String temp = preferences.getString(Util.entity_name+"Save:" + Util.participantMemory.getId() + ":" + supervisionMemory.getId() + ":" + Util.userLogin.getId(), null);
                if (temp != null) {
                    evaluationViewHolder.serverstatusImageView.setImageResource(R.drawable.serverdown);
                    try {
                        JSONObject object = new JSONObject(temp);
                        String publish = object.getString("published");
                        supervisionMemory.setPublished(publish);
                    } catch (Throwable e) {
                    }

                }
            } else {
                // A record without a server id exists only locally, so it shows the down icon. Its
                // draft data is keyed by the provisional id under entity_nameSaveNew.
                evaluationViewHolder.serverstatusImageView.setImageResource(R.drawable.serverdown);
                String temp = preferences.getString(Util.entity_name+"SaveNew:" + Util.participantMemory.getId() + ":" + supervisionMemory.getProvisionalId() + ":" + Util.userLogin.getId(), null);
                if (temp != null) {
                    try {
                        JSONObject object = new JSONObject(temp);
                        String publish = object.getString("published");
                        supervisionMemory.setPublished(publish);
                    } catch (Throwable e) {
                    }
                }
            }
            // "0" means draft and any other published value shows as completed. The value may have
            // just been overwritten from local data above, and that change stays on the record.
            if (supervisionMemory.getPublished().equals("0")) {
                evaluationViewHolder.statustextView.setText("Borrador");
                evaluationViewHolder.statustextView.setTextColor(context.getResources().getColor(R.color.mainColor));
            } else {
                evaluationViewHolder.statustextView.setText("Completado");
                evaluationViewHolder.statustextView.setTextColor(context.getResources().getColor(R.color.green));
            }
            if (supervisionMemory != null && supervisionMemory.getCreated_at() != null) {
                String dobString = Util.convertDateFormater(supervisionMemory.getCreated_at(), 20);
                evaluationViewHolder.dateTextView.setText(dobString);
            } else {
                evaluationViewHolder.dateTextView.setText("");
            }
            // Null name parts are replaced with empty strings on the record itself, so the joined
            // name never shows the word null.
            if (supervisionMemory != null && supervisionMemory.getUser() != null) {
                if (supervisionMemory.getUser().getName() == null) {
                    supervisionMemory.getUser().setName("");
                }
                if (supervisionMemory.getUser().getF_lastname() == null) {
                    supervisionMemory.getUser().setF_lastname("");
                }
                if (supervisionMemory.getUser().getM_lastname() == null) {
                    supervisionMemory.getUser().setM_lastname("");
                }
                evaluationViewHolder.userTextView.setText(supervisionMemory.getUser().getName()
                        + " " + supervisionMemory.getUser().getF_lastname() + " " + supervisionMemory.getUser().getM_lastname());
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, so the index stays correct if rows
                    // have moved since binding.
                    listener.click(holder.getAdapterPosition());
                }
            });
        } else {
            // The placeholder row shows its spinner instead of the button and asks for the next
            // page. The call is posted to run after the current bind because it can change the
            // list synchronously, as on the offline cache path, and RecyclerView does not allow
            // adapter notifications during layout.
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
            loadMoreViewHolder.progressBar.setVisibility(View.VISIBLE);
            loadMoreViewHolder.loadMoreButton.setVisibility(View.GONE);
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
        return supervisionMemories.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Null entries, meaning the trailing placeholder, map to type 1 and all other entries to type
     * 0.
     */
    @Override
    public int getItemViewType(int position) {

        int viewtype = 0;
        if (supervisionMemories.get(position) == null) {
            viewtype = 1;
        } else {
            viewtype = 0;
        }

        return viewtype;

    }

    /**
     * Holds the views of one record row, looked up once when the row is inflated.
     */
    static class EvaluationViewHolder extends RecyclerView.ViewHolder {

        final TextView dateTextView;
        final TextView statustextView;
        final TextView userTextView;
        final ImageView serverstatusImageView;
        final LinearLayout principalLinearLayout;

        EvaluationViewHolder(View itemView) {
            super(itemView);
            dateTextView = itemView.findViewById(R.id.dateTextView);
            statustextView = itemView.findViewById(R.id.statustextView);
            userTextView = itemView.findViewById(R.id.userTextView);
            serverstatusImageView = itemView.findViewById(R.id.serverstatusImageView);
            principalLinearLayout = itemView.findViewById(R.id.cell);
        }
    }

    /**
     * Holds the button and spinner of the load-more row; binding always shows the spinner and
     * hides the button.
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

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the owning activity: loadMoreData runs when the placeholder row binds, and
     * click receives the tapped position. This adapter never calls create.
     */
    public interface OnClickItemListener {
        void loadMoreData();

        void create();

        void click(int position);
    }
}
