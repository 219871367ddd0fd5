/*
 * Feeds a RecyclerView from a list of ActivityAttendanceEntry in which a null element stands for a
 * "load more" row. getItemViewType maps entries to type 0 and nulls to type 1, and
 * onCreateViewHolder inflates the matching cell. onBindViewHolder sizes each participant row from
 * the screen height, draws its status and attendance icons and routes taps to the listener.
 * Binding a null row shows a spinner and asks the listener for more data. The listener must be set
 * before any row is bound, and setContext before rows are bound, because sizing, images and
 * colours use them.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.session.detail.attendances;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.ActivityAttendanceEntry;
import com.example.ligup.ligup.util.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

class ActivityAttendancesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored as given. setAssistanceMemories only swaps the reference and calls no notify method.
     */
    private List<ActivityAttendanceEntry> assistanceMemories;
    /**
     * Without it the display metrics stay zero, so row and photo sizes become 0 px.
     */
    private Context context;
    private OnClickItemListener listener;

    public int resource;

    public void setAssistanceMemories(List<ActivityAttendanceEntry> assistanceMemories) {
        this.assistanceMemories = assistanceMemories;
    }

    public void setContext(Context context){
        this.context=context;
    }

    ActivityAttendancesAdapter(List<ActivityAttendanceEntry> assistanceMemories) {
        this.assistanceMemories = assistanceMemories;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 comes from a non-null entry and must get the participant cell, because
        // onBindViewHolder casts the holder by the same null test.
        if(viewType==0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_assistance_list, parent, false);
            return new AssistanceViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_load_more_list, parent, false);
            return new LoadMoreViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        DisplayMetrics metrics=new DisplayMetrics();
        // Fills metrics from the default display; every guard must pass, otherwise heightPixels
        // stays 0.
        if(context!=null && context.getSystemService(Context.WINDOW_SERVICE)!=null && ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()!=null){((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);}

        ActivityAttendanceEntry assistanceMemory=assistanceMemories.get(position);

        if(assistanceMemory!=null) {

            if(context!=null && context.getSystemService(Context.WINDOW_SERVICE)!=null && ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()!=null){((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);}
            AssistanceViewHolder userAssistanceViewHolder = (AssistanceViewHolder) holder;
            // Row height is a tenth of the screen height: 1920 px gives 192 px.
            userAssistanceViewHolder.principalLinearLayout.getLayoutParams().height = metrics.heightPixels / 10;

            // Shows "f_lastname, name"; a null part is concatenated as the text "null".
            userAssistanceViewHolder.nameTextView.setText(assistanceMemory.getRegistration().getUser().getF_lastname()+", "+assistanceMemory.getRegistration().getUser().getName());

            // A square of screen height / 11 with integer division: 1920 px gives 174 px.
            userAssistanceViewHolder.participantImageView.getLayoutParams().width=metrics.heightPixels/11;
            userAssistanceViewHolder.participantImageView.getLayoutParams().height=metrics.heightPixels/11;

            if(assistanceMemory.getRegistration().getUser().getPhoto()!=null && !assistanceMemory.getRegistration().getUser().getPhoto().isEmpty()) {
                Picasso.with(context).load(Constants.endpoint + "/imagecache/profile/" + assistanceMemory.getRegistration().getUser().getPhoto()).into(userAssistanceViewHolder.photoImageView);
            } else {
                // The pending load is cancelled and the image cleared so a recycled row cannot
                // show a photo requested for an earlier entry.
                Picasso.with(userAssistanceViewHolder.photoImageView.getContext()).cancelRequest(userAssistanceViewHolder.photoImageView);
                userAssistanceViewHolder.photoImageView.setImageDrawable(null);
            }

            // Reset on every bind because the disabled and waiting cases paint the recycled row
            // gray. newDrawable gives each row its own copy of the original background.
            userAssistanceViewHolder.principalLinearLayout.setBackgroundDrawable(userAssistanceViewHolder.defaultBackground!=null?userAssistanceViewHolder.defaultBackground.newDrawable():null);
            // A switch on a String needs a non-null value; a null status throws
            // NullPointerException.
            switch (assistanceMemory.getRegistration().getStatus()){
                case "active":{
                    userAssistanceViewHolder.statusImageView.setImageResource(R.drawable.green);
                    break;
                }
                case "disabled":{
                    userAssistanceViewHolder.statusImageView.setImageResource(R.drawable.red);
                    userAssistanceViewHolder.principalLinearLayout.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                    break;
                }
                case "waiting":{
                    userAssistanceViewHolder.statusImageView.setImageResource(R.drawable.yellow);
                    userAssistanceViewHolder.principalLinearLayout.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                    break;
                }
                default:{
                    userAssistanceViewHolder.statusImageView.setImageResource(R.drawable.white);
                    break;
                }
            }

            // Only "1" and "0" set the icon; any other value leaves the image from the holder's
            // previous binding.
            if(assistanceMemory.getAttendance().equals("1")){
                userAssistanceViewHolder.checkImageView.setImageResource(R.drawable.group_10);
            }
            else if(assistanceMemory.getAttendance().equals("0")){
                userAssistanceViewHolder.checkImageView.setImageResource(R.drawable.no_check_2x);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time, so inserts since binding are reflected;
                    // RecyclerView returns NO_POSITION (-1) while a layout is pending.
                    listener.click(holder.getAdapterPosition());
                }
            });
        }
        else{
            // A null entry marks the "load more" row
            LoadMoreViewHolder loadMoreViewHolder=(LoadMoreViewHolder) holder;
            // Spinner on and button off, because loading starts as soon as this row is bound.
            loadMoreViewHolder.progressBar.setVisibility(View.VISIBLE);
            loadMoreViewHolder.loadMoreButton.setVisibility(View.GONE);

            // Posted so the listener can change the adapter after the current bind and layout
            // pass, which RecyclerView forbids during it. Each new binding of this row requests
            // data again.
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
        // A null list gives an empty view.
        if(assistanceMemories!=null) {
            return assistanceMemories.size();
        }
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public int getItemViewType(int position) {
        // Must use the same null test as onBindViewHolder, which casts the holder on that basis.
        if(assistanceMemories.get(position)==null){
            return 1;
        }
        else {
            return 0;
        }
    }

    static class LoadMoreViewHolder extends RecyclerView.ViewHolder{

        /**
         * loadMoreButton holds the loadMoreTextView view; both are only toggled in visibility.
         */
        final View loadMoreButton,progressBar;

        LoadMoreViewHolder(View view) {
            super(view);
            loadMoreButton=view.findViewById(R.id.loadMoreTextView);
            progressBar=view.findViewById(R.id.progressBar);
        }
    }

    static class AssistanceViewHolder extends RecyclerView.ViewHolder {

        LinearLayout principalLinearLayout;
        ImageView photoImageView;
        TextView nameTextView;
        /**
         * Holds the photoLinearLayout container, which is resized on each bind, not an ImageView.
         */
        LinearLayout participantImageView;
        ImageView statusImageView,checkImageView;
        /**
         * Captured when the holder is built, before any bind can set a gray colour, so it keeps
         * the layout's own background.
         */
        Drawable.ConstantState defaultBackground;

        AssistanceViewHolder(View view) {
            super(view);

            principalLinearLayout=(LinearLayout) view.findViewById(R.id.cell);
            Drawable background=principalLinearLayout.getBackground();
            defaultBackground=background!=null?background.getConstantState():null;
            photoImageView=(ImageView) view.findViewById(R.id.participantImageView);
            nameTextView=(TextView) view.findViewById(R.id.participantNameTextView);
            participantImageView=(LinearLayout) view.findViewById(R.id.photoLinearLayout);
            statusImageView=(ImageView) view.findViewById(R.id.statusImageView);
            checkImageView=(ImageView) view.findViewById(R.id.checkImageView);
        }
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
    }

    /**
     * click receives the adapter position of a participant row; loadMoreData is called when a
     * placeholder row is bound.
     */
    public interface OnClickItemListener {
        void click(int index);
        void loadMoreData();
    }
}
