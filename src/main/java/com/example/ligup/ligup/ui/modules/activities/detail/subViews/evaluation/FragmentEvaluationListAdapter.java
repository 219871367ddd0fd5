/*
 * Displays a participant list in a RecyclerView, turning each non-null entry into a participant
 * row and each null entry into a load-more row. getItemViewType maps null to type 1 and everything
 * else to 0; onCreateViewHolder inflates the matching layout and onBindViewHolder fills it.
 * Binding a load-more row posts loadMoreData to the listener, and tapping a participant row
 * reports its adapter position. setOnClickItemListener must therefore be called before rows are
 * bound or tapped. The list is held by reference, so its owner's changes appear after
 * notifyDataSetChanged.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.evaluation;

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

import java.util.List;

public class FragmentEvaluationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public int resource;
    /**
     * Assigned by reference, not copied; null entries are load-more markers.
     */
    private List<ParticipantMemory> participantMemories;
    /**
     * Used only to read display metrics. When it is null, the metrics stay zero and every size set
     * in onBindViewHolder becomes 0.
     */
    private Context context;

    private OnClickItemListener listener;

    public void setParticipantMemories(List<ParticipantMemory> participantMemories){
        this.participantMemories = participantMemories;
    }

    public void setContext(Context context){
        this.context = context;
    }

    FragmentEvaluationListAdapter(List<ParticipantMemory> participantMemories) {
        this.participantMemories = participantMemories;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v;
        // Type 0 (participant) and type 1 (load-more) come from getItemViewType; any non-zero type
        // gets the load-more layout.
        if(i==0){
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_participant_evaluation_list, viewGroup, false);
            ParticipantViewHolder vh = new ParticipantViewHolder(v);
            return vh;
        }else{
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_load_more_list, viewGroup, false);
            LoadMoreViewHolder vh = new LoadMoreViewHolder(v);
            return vh;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int i) {
        // Fills displayMetrics from the default display only when a context, a window service and
        // a display are all available.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if(this.context!=null){
            if(this.context.getSystemService(Context.WINDOW_SERVICE)!=null){
                if (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
                }
            }
        }

        // The casts below match the view type, because both getItemViewType and this branch test
        // whether the entry is null.
        ParticipantMemory participantMemory = participantMemories.get(i);
        if(participantMemory!=null){
            ParticipantViewHolder viewHolder = (ParticipantViewHolder) holder;

            // Sizes scale with screen height: on a display 1920 pixels tall, the image is 174
            // pixels square and the row is 192 pixels tall.
            viewHolder.participantImageView.getLayoutParams().width = displayMetrics.heightPixels/11;
            viewHolder.participantImageView.getLayoutParams().height = displayMetrics.heightPixels/11;
            viewHolder.principalLinearLayout.getLayoutParams().height = displayMetrics.heightPixels/10;

            String nameString = "";
            String lastNameString = "";
            if(participantMemory!=null && participantMemory.getUser() !=null && participantMemory.getUser().getName() !=null && participantMemory.getUser().getName().length()>0){
                nameString = participantMemory.getUser().getName();
            }

            if(participantMemory!=null && participantMemory.getUser() !=null && participantMemory.getUser().getF_lastname() !=null && participantMemory.getUser().getF_lastname().length()>0){
                lastNameString = participantMemory.getUser().getF_lastname();
            }

            // The last name is the paternal surname plus the maternal initial: f_lastname Abc and
            // m_lastname Def give Abc D. With no paternal surname, the result starts with a space.
            if(participantMemory!=null && participantMemory.getUser() !=null && participantMemory.getUser().getM_lastname() !=null && participantMemory.getUser().getM_lastname().length()>0){
                lastNameString = lastNameString + " " + participantMemory.getUser().getM_lastname().charAt(0) + ".";
            }

            viewHolder.participantNameTextView.setText(nameString);
            viewHolder.participantLastNameTextView.setText(lastNameString);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, so the position stays correct if
                    // rows have shifted since binding.
                    listener.click(holder.getAdapterPosition());
                }
            });
        }else{
            LoadMoreViewHolder viewHolder = (LoadMoreViewHolder) holder;
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.loadMoreButton.setVisibility(View.GONE);
            // The request is posted rather than made during binding. The listener's request and
            // any adapter notifications it leads to therefore run after the current layout pass.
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
        // Includes the null load-more marker as a row.
        return participantMemories.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are load-more markers (type 1); all others are participant rows (type 0).
        if(participantMemories.get(position)==null){
            return 1;
        }else{
            return 0;
        }
    }

    static class LoadMoreViewHolder extends RecyclerView.ViewHolder{

        final View loadMoreButton;
        final View progressBar;

        LoadMoreViewHolder(View v) {
            super(v);
            loadMoreButton = v.findViewById(R.id.loadMoreTextView);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    static class ParticipantViewHolder extends RecyclerView.ViewHolder{
        final TextView participantNameTextView;
        final TextView participantLastNameTextView;
        final ImageView participantImageView;
        final LinearLayout principalLinearLayout;
        ParticipantViewHolder(View v) {
            super(v);
            participantNameTextView = (TextView) v.findViewById(R.id.participantNameTextView);
            participantLastNameTextView = (TextView) v.findViewById(R.id.participantLastNameTextView);
            participantImageView = (ImageView) v.findViewById(R.id.participantImageView);
            principalLinearLayout = (LinearLayout) v.findViewById(R.id.cell);
        }
    }




    /**
     * click receives the tapped row's adapter position; loadMoreData is called each time a
     * load-more row is bound.
     */
    public interface OnClickItemListener{
        void click(int position);
        void loadMoreData();
    }

    public void setOnClickItemListener(OnClickItemListener listener){
        this.listener = listener;
    }

}
