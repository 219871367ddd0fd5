/*
 * Adapts a list of activity sessions into RecyclerView rows, where a null list element stands for
 * a "load more" row at that position. getItemViewType picks type 1 for null entries and 0
 * otherwise, onCreateViewHolder inflates the matching layout, and onBindViewHolder either fills a
 * session row or shows a spinner and asks the listener for more data. Session rows combine the
 * entry's dates, a time-range label, a past/current colour scheme and an offline-sync status read
 * from SharedPreferences under keys built from Util's current activity and user. setContext and
 * setOnClickItemListener must be called before rows are bound or clicked, because binding and
 * click handling dereference both.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.ActivitySessionEntry;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.session.detail.attendances.ActivityAttendanceActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SessionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    public int resource;
    /**
     * The adapter keeps the list it was given; getItemCount, getItemViewType and binding all read
     * this same list, and a null element means a load-more row rather than a missing session.
     */
    private List<ActivitySessionEntry> sessionMemories;
    /**
     * Receives both row clicks and load-more requests; it is null until setOnClickItemListener is
     * called.
     */
    private OnClickItemListener listener;

    public void setSessionMemories(List<ActivitySessionEntry> sessionMemories) {
        this.sessionMemories = sessionMemories;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Only the list is set here, so context and listener stay null until their setters run.
     */
    SessionListAdapter(List<ActivitySessionEntry> sessionMemories) {
        this.sessionMemories = sessionMemories;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 comes from getItemViewType for a non-null session, so every other type gets the
        // load-more cell.
        if ( viewType == 0 ) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.cell_sesion_list, parent, false);
            return new SessionViewHolder(view);
        }else {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.cell_load_more_list, parent, false);
            return new LoadMoreViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        // If context is null or no display is available the metrics stay zero, which makes the row
        // height and every corner radius below zero.
        DisplayMetrics dm = new DisplayMetrics();
        if (context != null) {
            if (  context.getSystemService(Context.WINDOW_SERVICE) != null && ((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay().getMetrics(dm);
            }
        }

        // A null entry is the load-more placeholder and is handled by the else branch at the end.
        final ActivitySessionEntry activitySessionEntry = sessionMemories.get(position);

        if ( activitySessionEntry != null ) {
            // The weekday text comes from passing the date through three Util conversions in
            // sequence, each consuming the previous result.
            String dayLiteral = Util.convertDateFormater(activitySessionEntry.getDate(), 3);
            String weekdayLiteral = Util.convertDateFormater(Util.convertDateFormater(Util.convertDateFormater(activitySessionEntry.getDate(), 11),12), 2);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            // The reference time is date_end when present, otherwise the start date; if the chosen
            // string does not parse, a fixed literal timestamp replaces it so the past/current
            // check below still has a value.
            Date date = new Date();
            try {
                System.out.println("date end: " + activitySessionEntry.getDate_end());
                if (activitySessionEntry.getDate_end() == null || activitySessionEntry.getDate_end().equals("")){
                    date = sdf.parse(activitySessionEntry.getDate());
                }else {
                    date = sdf.parse(activitySessionEntry.getDate_end());
                }
            } catch (ParseException ignored) {
                try {
                    date = sdf.parse("2000-01-01 12:00:00");
                }catch (ParseException ignored2) {}
            }

            // Every branch inside the getDate() check sets isOld to true, so the activitytime and
            // "Sin horario" fallbacks at the end only run when the session has no start date. Each
            // branch takes the clock part after the first space, so dates must contain a space or
            // split(" ")[1] throws.
            boolean isOld = false;
            String timeLiteral = "";
            if ( activitySessionEntry.getDate() != null ) {
                if ( activitySessionEntry.getDate_end() != null && !activitySessionEntry.getDate_end().equals("") ) {
                    isOld = true;
                    // A stored end date wins: the label becomes "<start time> a <end time> hrs",
                    // both formatted by the same Util conversion.
                    timeLiteral = Util.convertDateFormater(activitySessionEntry.getDate().split(" ")[1], 4) + " a " + Util.convertDateFormater(activitySessionEntry.getDate_end().split(" ")[1], 4) + " hrs";
                } else {
                    // Without date_end, the end comes from the activity's scheduled end_time when
                    // the schedule has one.
                    if (activitySessionEntry.getActivitytime() != null && activitySessionEntry.getActivitytime().getEnd_time() != null) {
                        isOld = true;
                        timeLiteral = Util.convertDateFormater(activitySessionEntry.getDate().split(" ")[1], 4) + " a " + Util.convertDateFormater(activitySessionEntry.getActivitytime().getEnd_time(), 4) + " hrs";
                    } else {
                        // With no end time available, the shown end is one hour after the start.
                        // Here date_end is null or empty, so date holds the parsed start date.
                        isOld = true;
                        // Example: a start of 09:30:00 gives 10:30:00 as the shown end; a start of
                        // 23:30:00 rolls into the next day, but only the clock part is shown, so
                        // the label reads 00:30.
                        Calendar calDate = Calendar.getInstance();
                        calDate.setTime(date);
                        calDate.add(Calendar.HOUR, 1);
                        System.out.println(sdf.format(calDate.getTime()));
                        System.out.println(Util.convertDateFormater(sdf.format(calDate.getTime()), 4));
                        timeLiteral = Util.convertDateFormater(activitySessionEntry.getDate().split(" ")[1], 4) + " a " + Util.convertDateFormater(sdf.format(calDate.getTime()).split(" ")[1], 4) + " hrs";
                    }
                }
            }
            // Reached with isOld false only when getDate() is null, so the label falls back to the
            // activity's own start and end times, or to "Sin horario" when there is no schedule.
            if ( !isOld && activitySessionEntry.getActivitytime() != null ) {
                timeLiteral = Util.convertDateFormater(activitySessionEntry.getActivitytime().getStart_time(), 4) + " a "
                + Util.convertDateFormater(activitySessionEntry.getActivitytime().getEnd_time(), 4) + " hrs";
            } else if ( !isOld ) {
                timeLiteral = "Sin horario";
            }
            // The session counts as current while now is before the reference time plus
            // Constants.dateDefault hours; it then gets a white strip and the edit button, and
            // otherwise a gray strip and the view button.
            Calendar calDate = Calendar.getInstance();
            calDate.setTime(date);
            calDate.add(Calendar.HOUR, Constants.dateDefault);
            int colorRsc = R.color.darker_gray;
            if (new Date().before(calDate.getTime())) {
                colorRsc = android.R.color.white;
            }
            final SessionViewHolder sessionViewHolder = (SessionViewHolder) holder;
            ViewGroup.LayoutParams lParams = sessionViewHolder.principalLinearLayout.getLayoutParams();
            // Row height is 15% of the screen height, e.g. 1920 px tall gives 288 px.
            lParams.height = (int)(dm.heightPixels * 0.15);
            sessionViewHolder.dayTextView.setText(dayLiteral);
            sessionViewHolder.weekdayTextView.setText(weekdayLiteral);
            sessionViewHolder.timeTextView.setText(timeLiteral);
            if ( colorRsc == R.color.darker_gray ) {
                sessionViewHolder.dayTextView.setTextColor(ContextCompat.getColor(this.context, R.color.white));
                sessionViewHolder.weekdayTextView.setTextColor(ContextCompat.getColor(this.context, R.color.white));
                sessionViewHolder.viewButtonView.setVisibility(View.VISIBLE);
                sessionViewHolder.editButton.setVisibility(View.GONE);
            } else {
                sessionViewHolder.dayTextView.setTextColor(ContextCompat.getColor(this.context, R.color.internet));
                sessionViewHolder.weekdayTextView.setTextColor(ContextCompat.getColor(this.context, R.color.internet));
                sessionViewHolder.viewButtonView.setVisibility(View.GONE);
                sessionViewHolder.editButton.setVisibility(View.VISIBLE);
            }
            sessionViewHolder.leftView.setBackgroundResource(colorRsc);


            // Radii use integer division before becoming floats, e.g. 1920 / 18 = 106 px per
            // corner, applied to all eight corner values.
            RoundRectShape rr = new RoundRectShape(new float[]{
                    dm.heightPixels / 18, dm.heightPixels / 18, dm.heightPixels / 18, dm.heightPixels / 18,
                    dm.heightPixels / 18, dm.heightPixels / 18, dm.heightPixels / 18, dm.heightPixels / 18}, null, null);
            ShapeDrawable a = new ShapeDrawable(rr);
            a.getPaint().setColor(this.context.getResources().getColor(R.color.light_blue));
            sessionViewHolder.editButton.setBackgroundDrawable(a);

            RoundRectShape rrb = new RoundRectShape(new float[]{
                    dm.heightPixels / 18, dm.heightPixels / 18, dm.heightPixels / 18, dm.heightPixels / 18,
                    dm.heightPixels / 18, dm.heightPixels / 18, dm.heightPixels / 18, dm.heightPixels / 18}, null, null);
            // The outer frame of the view button uses a larger radius, e.g. 1920 / 12 + 2 = 162
            // px, so the white button sits inside a gray rounded border.
            RoundRectShape rrbv = new RoundRectShape(new float[]{
                    (dm.heightPixels / 12) + 2, (dm.heightPixels / 12) + 2, dm.heightPixels / 12 + 2, dm.heightPixels / 12 + 2,
                    dm.heightPixels / 12 + 2, dm.heightPixels / 12 + 2, dm.heightPixels / 12 + 2, dm.heightPixels / 12 + 2}, null, null);
            ShapeDrawable sdViewButton = new ShapeDrawable(rrb);
            sdViewButton.getPaint().setColor(this.context.getResources().getColor(R.color.white));
            sessionViewHolder.viewButton.setBackgroundDrawable(sdViewButton);

            ShapeDrawable sdBackgroundViewButton = new ShapeDrawable(rrbv);
            sdBackgroundViewButton.getPaint().setColor(this.context.getResources().getColor(R.color.darker_gray));
            sessionViewHolder.viewButtonView.setBackgroundDrawable(sdBackgroundViewButton);

            // Offline
            SharedPreferences prefs = this.context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);

            // Pending offline changes are looked up per activity, session and user; sessions
            // without a server id are keyed by their start date after a Util conversion instead.
            // Both keys need Util.activityEntry and Util.userLogin to be non-null.
            String updateAttendanceWithId = null;
            String updateSessionJSON = null;

            // Hay que verificar si no hay alguna actualización para ésta sesión. Si el id es null entonces la sesión
            // es nueva, y se verifica de acuerdo a la fecha de inicio.

            if (activitySessionEntry.getId() != null && !activitySessionEntry.getId().equals("")){
                // Significa que la sesión tiene un id de la base de datos.
                updateAttendanceWithId = prefs.getString("activities.sessions.update.withID:" + Util.activityEntry.getId() + ":" + activitySessionEntry.getId() + ":" + Util.userLogin.getId(), null);
            } else {
                // Significa que la sesión es nueva.
                updateAttendanceWithId = prefs.getString("activities.sessions.update.withoutID:" + Util.activityEntry.getId() + ":" + Util.userLogin.getId() + ":" + Util.convertDateFormater(activitySessionEntry.getDate(),22), null);
            }

            // A stored session update overrides the entry's start_time; any exception from parsing
            // or from a missing start_time key is swallowed, leaving start_time unchanged.
            if (activitySessionEntry.getId() != null && !activitySessionEntry.getId().equals("")){
                updateSessionJSON = prefs.getString("activities.sessions.update:" + Util.activityEntry.getId() + ":" + activitySessionEntry.getId() + ":" + Util.userLogin.getId(), null);
                try {
                    JSONObject jsonObject = new JSONObject(updateSessionJSON);
                    activitySessionEntry.setStart_time(jsonObject.getString("start_time"));
                }catch (Throwable ignored){}
            } else {
                updateSessionJSON = prefs.getString("activities.sessions.update.new:" + Util.activityEntry.getId() + ":" + Util.userLogin.getId() + ":" + Util.convertDateFormater(activitySessionEntry.getDate(),22), null);
                try {
                    JSONObject jsonObject = new JSONObject(updateSessionJSON);
                    activitySessionEntry.setStart_time(jsonObject.getString("start_time"));
                }catch (Throwable ignored){}
            }

            // Either pending record marks the entry as offline by setting the flag on the list
            // element itself, so it still reads "1" on later binds.
            if (updateAttendanceWithId != null || updateSessionJSON != null) {
                activitySessionEntry.setOffline("1");
            }

            // A null flag or any value other than "1" shows the synced state, which reads
            // getAttendances_numbers() and so needs it to be non-null.
            if ( activitySessionEntry.getOffline() != null ) {
                if (activitySessionEntry.getOffline().equals("1")) {
                    sessionViewHolder.syncImageView.setImageResource(R.drawable.serverdown);
                    sessionViewHolder.syncTextView.setText("No sincronizado");
                    sessionViewHolder.syncTextView.setTextColor(ContextCompat.getColor(this.context, R.color.nointernet));
                    sessionViewHolder.attendancesTextView.setText("-- de --");
                } else {
                    sessionViewHolder.syncImageView.setImageResource(R.drawable.serverup);
                    sessionViewHolder.syncTextView.setText("Guardado y sincronizado");
                    sessionViewHolder.syncTextView.setTextColor(ContextCompat.getColor(this.context, R.color.internet));
                    sessionViewHolder.attendancesTextView.setText(activitySessionEntry.getAttendances_numbers().getAttendances() + " de " + activitySessionEntry.getAttendances_numbers().getTotal());
                }
            } else {
                sessionViewHolder.syncImageView.setImageResource(R.drawable.serverup);
                sessionViewHolder.syncTextView.setText("Guardado y sincronizado");
                sessionViewHolder.syncTextView.setTextColor(ContextCompat.getColor(this.context, R.color.internet));
                sessionViewHolder.attendancesTextView.setText(activitySessionEntry.getAttendances_numbers().getAttendances() + " de " + activitySessionEntry.getAttendances_numbers().getTotal());
            }

            // Offline

            sessionViewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The attendance screen opens only when the module check passes; the chosen
                    // session is handed over through Util static fields, with assistanceMemories
                    // cleared first, rather than as intent extras.
                    boolean status = Util.getModuleStatus("activities.sessions.attendances.list", context, "Lista de asistencias",null);
                    if ( status ) {
                        Util.assistanceMemories = null;
                        Util.activitySessionEntry = activitySessionEntry;
                        Intent intent = new Intent().setClass(context, ActivityAttendanceActivity.class);
                        intent.putExtra("loadData", true);
                        context.startActivity(intent);
                    }
                }
            });
            // Same hand-off as the edit button, but without the loadData extra.
            sessionViewHolder.viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean status = Util.getModuleStatus("activities.sessions.attendances.list", context, "Lista de asistencias",null);
                    if ( status ) {
                        Util.assistanceMemories = null;
                        Util.activitySessionEntry = activitySessionEntry;
                        Intent intent = new Intent().setClass(context, ActivityAttendanceActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
            // The position is read when the click happens, so it follows later inserts or moves;
            // RecyclerView reports NO_POSITION (-1) for a row being removed.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.click(holder.getAdapterPosition());
                }
            });
        } else {
            // The placeholder shows its spinner instead of the button, and loadMoreData is posted
            // to the row's view so a listener that adds items and notifies the adapter does so
            // after this bind and layout pass.
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder)holder;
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
    /**
     * Holds the session cell's views, looked up once per inflated cell and reused across binds.
     */
    static class SessionViewHolder extends RecyclerView.ViewHolder {

        final TextView dayTextView;
        final TextView weekdayTextView;
        final TextView timeTextView;
        final TextView attendancesTextView;
        final TextView syncTextView;
        final ImageView syncImageView;
        final Button editButton;
        final Button viewButton;
        final LinearLayout leftView;
        final LinearLayout rightView;
        final LinearLayout viewButtonView;
        final LinearLayout principalLinearLayout;

        SessionViewHolder(View itemView) {
            super(itemView);

            dayTextView = itemView.findViewById(R.id.dayTextView);
            weekdayTextView = itemView.findViewById(R.id.weekdayTextView);
            timeTextView = itemView.findViewById(R.id.timeTextView);
            attendancesTextView = itemView.findViewById(R.id.attendancesTextView);
            syncTextView = itemView.findViewById(R.id.syncTextView);
            editButton = itemView.findViewById(R.id.editButton);
            viewButton = itemView.findViewById(R.id.viewButton);
            syncImageView = itemView.findViewById(R.id.syncImageView);
            principalLinearLayout = itemView.findViewById(R.id.cell);
            leftView = itemView.findViewById(R.id.leftView);
            rightView = itemView.findViewById(R.id.rightView);
            viewButtonView = itemView.findViewById(R.id.viewButtonView);
        }

    }

    /**
     * loadMoreButton is whatever view has the loadMoreTextView id; binding only toggles
     * visibility, so View is enough.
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

    @Override
    public int getItemCount() {
        // The count includes any null load-more placeholder, which gets its own row.
        return sessionMemories.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // A null element yields type 1 (load-more cell) and anything else type 0 (session cell),
        // matching onCreateViewHolder.
        if ( sessionMemories.get(position) == null ) {
            return 1;
        } else {
            return 0;
        }
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
    }

    /**
     * loadMoreData is called each time a placeholder row is bound, and click is called with the
     * adapter position of a tapped session row.
     */
    public interface OnClickItemListener {

        void loadMoreData();
        void click(int position);

    }
}
