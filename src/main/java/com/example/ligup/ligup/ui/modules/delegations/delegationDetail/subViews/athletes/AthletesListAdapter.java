/*
 * Adapts a list of PlayerEntry objects into rows for the athletes list, where a null entry stands
 * for a "load more" row. Each athlete row shows the sport icon, a name built as "paternal
 * maternal,name", the team name and a photo, loading images through Picasso. A star toggles the
 * athlete as a favourite in the "ligup.preferences" SharedPreferences. There a key
 * "athleteFavorite:<id>" holds the serialized entry, and "athletesFavorites" holds a JSON list of
 * those keys. The star shown when a row is bound depends only on whether the per-athlete key
 * exists.
 */
package com.example.ligup.ligup.ui.modules.delegations.delegationDetail.subViews.athletes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.PlayerEntry;
import com.example.ligup.ligup.util.Constants;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class AthletesListAdapter extends ArrayAdapter<PlayerEntry> {

    private final Context context;
    /**
     * setAthleteMemories replaces only this field; getView reads rows through getItem from the
     * list passed to the superclass constructor.
     */
    private List<PlayerEntry> athleteMemories;
    public int resource;

    public AthletesListAdapter(Context context, List<PlayerEntry> athleteMemories) {
        super(context, R.layout.cell_sesion_list, athleteMemories);
        this.context = context;
        this.athleteMemories=athleteMemories;
    }

    public List<PlayerEntry> getAthleteMemories() {
        return athleteMemories;
    }

    public void setAthleteMemories(List<PlayerEntry> athleteMemories) {
        this.athleteMemories = athleteMemories;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        final PlayerEntry playerEntry = getItem(position);
        // A null item renders the load-more cell instead of an athlete.
        if (playerEntry == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.cell_load_more_list, parent, false);
            view.findViewById(R.id.cell).setBackgroundColor(Color.parseColor("#E6E7EB"));
            // If the window service or display is unavailable the metrics stay zero, giving square
            // corners; otherwise the radius is heightPixels / 18 in integer division, for example
            // 1920 / 18 = 106.
            DisplayMetrics metrics = new DisplayMetrics();
            if (getContext() != null && getContext().getSystemService(Context.WINDOW_SERVICE) != null &&
                    ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null)
                ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            RoundRectShape rs = new RoundRectShape(new float[]{metrics.heightPixels / 18, metrics.heightPixels / 18, metrics.heightPixels / 18, metrics.heightPixels / 18, metrics.heightPixels / 18, metrics.heightPixels / 18, metrics.heightPixels / 18, metrics.heightPixels / 18}, null, null);
            ShapeDrawable tipoDrawable = new ShapeDrawable(rs);
            tipoDrawable.getPaint().setColor(getContext().getResources().getColor(R.color.light_blue));
            view.findViewById(R.id.loadMoreTextView).setBackgroundDrawable(tipoDrawable);
            return view;
        }

        View athleteCellLayout = LayoutInflater.from(getContext()).inflate(R.layout.cell_championship_athlete, parent, false);
        final ImageView favImageView= (ImageView)athleteCellLayout.findViewById(R.id.favImageView);
        ImageView sportImageView= (ImageView)athleteCellLayout.findViewById(R.id.sportImageView);
        // The sport icon is loaded only when team, sport and a non-empty sport key are all
        // present.
        if (playerEntry != null && playerEntry.getTeam() != null && playerEntry.getTeam().getSport() != null && playerEntry.getTeam().getSport().getKey() != null && !playerEntry.getTeam().getSport().getKey().equals(""))
            Picasso.with(this.context).load(Constants.endpoint + "/imagecache/small-square/general/sports/" + playerEntry.getTeam().getSport().getKey() + "_icon.png").into(sportImageView);
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);

        // The per-athlete key doubles as the favourite flag: present means starred.
        String athleteFavorite = sharedPreferences.getString("athleteFavorite:" + playerEntry.getId(), null);
        if (athleteFavorite != null) {
            favImageView.setImageResource(R.drawable.estrella_on);
        }
        // Toggles membership in both stores: the JSON key list and the per-athlete serialized
        // entry.
        favImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences sharedPreferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                String sportsFavorites = sharedPreferences.getString("athletesFavorites", null);
                Gson gson = new Gson();
                if (sportsFavorites != null) {
                    // Gson parses into a raw List; the JSON holds strings, so the elements come
                    // back as Strings.
                    List<String> DTOCampionshipIdArrayList = gson.fromJson(sportsFavorites, List.class);
                    boolean flag = false;
                    // Scans the whole list for this athlete's key to decide between removing and
                    // adding.
                    for (String string : DTOCampionshipIdArrayList) {
                        if (("athleteFavorite:" + playerEntry.getId()).equals(string))
                            flag = true;
                    }
                    if (flag) {
                        favImageView.setImageResource(R.drawable.estrella_off);
                        DTOCampionshipIdArrayList.remove("athleteFavorite:" + playerEntry.getId());
                        editor.remove("athleteFavorite:" + playerEntry.getId());
                        editor.apply();
                    } else {
                        DTOCampionshipIdArrayList.add("athleteFavorite:" + playerEntry.getId());
                        favImageView.setImageResource(R.drawable.estrella_on);
                        editor.putString("athleteFavorite:" + playerEntry.getId(), playerEntry.serialize());
                        editor.apply();
                    }
                    // The updated list is written back in both branches so it stays in line with
                    // the per-athlete keys.
                    editor.putString("athletesFavorites", gson.toJson(DTOCampionshipIdArrayList));
                    editor.apply();
                } else {
                    favImageView.setImageResource(R.drawable.estrella_on);
                    List<String> DTOCampionshipIdArrayList = new ArrayList<>();
                    DTOCampionshipIdArrayList.add("athleteFavorite:" + playerEntry.getId());
                    String jsonCache = gson.toJson(DTOCampionshipIdArrayList);
                    editor.putString("athleteFavorite:" + playerEntry.getId(), playerEntry.serialize());
                    editor.apply();
                    editor.putString("athletesFavorites", jsonCache);
                    editor.apply();
                }

            }
        });

        TextView nameTextView= (TextView)athleteCellLayout.findViewById(R.id.nameTextView);
        // Null name parts are replaced with "" on the entry itself, so later binds of the same
        // object see the empty strings; for example "Diaz", null, "Ana" shows as "Diaz ,Ana".
        if(playerEntry.getUser().getF_lastname()==null){
            playerEntry.getUser().setF_lastname("");
        }
        if(playerEntry.getUser().getM_lastname()==null){
            playerEntry.getUser().setM_lastname("");
        }
        if(playerEntry.getUser().getName()==null){
            playerEntry.getUser().setName("");
        }
        nameTextView.setText(playerEntry.getUser().getF_lastname()+" "+playerEntry.getUser().getM_lastname()+","+playerEntry.getUser().getName());

        TextView sportNameTextView= (TextView)athleteCellLayout.findViewById(R.id.sportNameTextView);
        // The team name is set only when the entry has a team; otherwise the layout's own text
        // stays.
        if (playerEntry.getTeam() != null)
            sportNameTextView.setText(playerEntry.getTeam().getFullname());

        ImageView photoImageView=(ImageView)athleteCellLayout.findViewById(R.id.photoImageView);
        // The photo is requested only for a non-null, non-empty photo value.
        if(playerEntry.getUser().getPhoto()!=null && !playerEntry.getUser().getPhoto().isEmpty()){
            Picasso.with(getContext()).load(Constants.endpoint + "/imagecache/profile/" + playerEntry.getUser().getPhoto()).into(photoImageView);
        }

        return athleteCellLayout;
    }
    }
