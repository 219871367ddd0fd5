/*
 * Turns each TeamEntry into a freshly inflated row; convertView is never reused, so every getView
 * call builds a new view. The layout depends on whether the item is null, on the parentType set
 * through setParentType, and on the static Util.isFromFavorite flag that other screens share. In
 * the team-cell case the star reads and writes the "ligup.preferences" store. Each favourite lives
 * under its own "teamFavorite:<id>" key holding the serialized entry, and a JSON array of those
 * keys is kept under "teamsFavorites", so the two are updated together.
 */
package com.example.ligup.ligup.ui.modules.delegations.delegationDetail.subViews.teams.classification;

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
import com.example.ligup.ligup.models.entities.objects.TeamEntry;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for team rows. A null item renders as a "load more" cell. When parentType is 1 it
 * renders a team cell with a favourite star, or a team-name cell among the favourites; any other
 * value, including the default 0, renders a delegation cell with a logo.
 */
class TeamsListAdapter extends ArrayAdapter<TeamEntry> {
    private final Context context;
    private List<TeamEntry> teamMemories;
    public int resource;
    private int parentType = 0;

    public TeamsListAdapter(Context context, List<TeamEntry> teams) {
        // getView inflates its own layouts, so the resource given to ArrayAdapter here is not what
        // the rows show; the team list becomes the adapter's backing data.
        super(context, R.layout.cell_championship_team, teams);
        this.context = context;
        this.teamMemories = teams;
    }

    public void setParentType(int type) {
        this.parentType = type;
    }

    public void setCollectiveMemories(List<TeamEntry> collective) {
        this.teamMemories = collective;
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // Items are read through ArrayAdapter.getItem, that is, from the list passed to the
        // constructor.
        final TeamEntry teamMemory = (TeamEntry)getItem(position);
        // A null entry is the load-more slot, drawn as a grey cell with a rounded light-blue
        // label.
        if (teamMemory == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View v = inflater.inflate(R.layout.cell_load_more_list, parent, false);
            v.findViewById(R.id.cell).setBackgroundColor(Color.parseColor("#E6E7EB"));
            // If the window service or display is unavailable, the metrics keep their zero
            // defaults, so the radius below becomes 0 and the label has square corners.
            DisplayMetrics metrics = new DisplayMetrics();
            if (getContext() != null && getContext().getSystemService(Context.WINDOW_SERVICE) != null && ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {
                ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            }
            // The radius is a fraction of screen height, computed with integer division before
            // widening to float: a 1920-pixel screen gives 1920/18 = 106, not 106.67.
            float tl = metrics.heightPixels/18, tr = metrics.heightPixels/18, br = metrics.heightPixels/18, bl = metrics.heightPixels/18;
            // RoundRectShape takes eight values, an x and a y radius per corner; all are equal
            // here, so every corner is rounded alike.
            RoundRectShape rectShape = new RoundRectShape(new float[]{tl, tl, tr, tr, bl, bl, br, br}, null, null);
            ShapeDrawable shape =  new ShapeDrawable(rectShape);
            shape.getPaint().setColor(getContext().getResources().getColor(R.color.light_blue));
            v.findViewById(R.id.loadMoreTextView).setBackgroundDrawable(shape);
            return v;
        }

        if (parentType == 1) {
            // Util.isFromFavorite is static state set elsewhere; when it is true the row shows
            // only the plain name and no star.
            if (Util.isFromFavorite) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View v = inflater.inflate(R.layout.cell_championship_team, parent, false);

                TextView name = (TextView) v.findViewById(R.id.nameTextView);
                name.setText(teamMemory.getName());

                return v;
            } else {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View v = inflater.inflate(R.layout.cell_championship_delegation_team_classification, parent, false);

                TextView name = (TextView) v.findViewById(R.id.nameTextView);
                // This cell shows the full name, whereas the favourites cell above shows
                // getName().
                name.setText(teamMemory.getFullname());

                final ImageView favImageView = (ImageView) v.findViewById(R.id.favImageView);
                // The star starts lit only if a per-team entry exists; otherwise the layout's
                // default image stays.
                SharedPreferences preferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                String favoritesJson = preferences.getString("teamFavorite:" + teamMemory.getId(), null);
                if (favoritesJson != null) {
                    favImageView.setImageResource(R.drawable.estrella_on);
                }
                favImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Preferences are read again at click time, so the toggle works on the
                        // stored state rather than on what the row saw when it was bound.
                        SharedPreferences sharedPreferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor teamsFavoritesEditor = sharedPreferences.edit();
                        String favoritesJson = sharedPreferences.getString("teamsFavorites", null);

                        if (favoritesJson != null) {
                            // With the raw List.class type, Gson yields a list whose elements are
                            // the stored strings, one "teamFavorite:<id>" key each.
                            List<String> teams = new Gson().fromJson(favoritesJson, List.class);

                            boolean flag = false;
                            // Scans the whole list; a duplicate key only sets the flag again.
                            for (String team : teams) {
                                if (("teamFavorite:" + teamMemory.getId()).equals(team))
                                    flag = true;
                            }

                            // Already a favourite: turn the star off, drop one occurrence of the
                            // key from the list and delete the team's serialized entry.
                            if (flag) {
                                favImageView.setImageResource(R.drawable.estrella_off);
                                teams.remove("teamFavorite:" + teamMemory.getId());
                                teamsFavoritesEditor.remove("teamFavorite:" + teamMemory.getId());
                                teamsFavoritesEditor.apply();
                            } else {
                                // Not yet a favourite: add the key, light the star and store the
                                // serialized entry under that key.
                                teams.add("teamFavorite:" + teamMemory.getId());
                                favImageView.setImageResource(R.drawable.estrella_on);
                                teamsFavoritesEditor.putString("teamFavorite:" + teamMemory.getId(), teamMemory.serialize());
                                teamsFavoritesEditor.apply();
                            }

                            // In both branches the updated key list is written back, which keeps
                            // it in step with the per-team entries; each apply writes the editor's
                            // pending changes asynchronously.
                            teamsFavoritesEditor.putString("teamsFavorites", new Gson().toJson(teams));
                            teamsFavoritesEditor.apply();
                        } else {
                            favImageView.setImageResource(R.drawable.estrella_on);
                            List<String> teams = new ArrayList<>();
                            teams.add("teamFavorite:" + teamMemory.getId());

                            favoritesJson = new Gson().toJson(teams);

                            teamsFavoritesEditor.putString("teamFavorite:" + teamMemory.getId(), teamMemory.serialize());
                            teamsFavoritesEditor.apply();

                            teamsFavoritesEditor.putString("teamsFavorites", favoritesJson);
                            teamsFavoritesEditor.apply();
                        }
                    }
                });

                return v;
            }
        } else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View v = inflater.inflate(R.layout.cell_championship_delegation, parent, false);

            TextView name = (TextView) v.findViewById(R.id.delegationNameTextView);
            ImageView photo = (ImageView) v.findViewById(R.id.delegationImageView);

            // The name falls back from full name to collective name to name, skipping null or
            // empty values; if all are missing the label is cleared.
            if (teamMemory != null && teamMemory.getFullname() != null && !teamMemory.getFullname().equals(""))
                name.setText(teamMemory.getFullname());
            else if (teamMemory != null && teamMemory.getCollective_name() != null && !teamMemory.getCollective_name().equals(""))
                name.setText(teamMemory.getCollective_name());
            else if (teamMemory != null && teamMemory.getName() != null && !teamMemory.getName().equals(""))
                name.setText(teamMemory.getName());
            else
                name.setText("");

            // The collective logo is preferred, then the team logo. For a file "a.png" the URL is
            // Constants.endpoint + "/imagecache/profile/a.png". With neither logo the bundled
            // placeholder drawable is used.
            if (teamMemory != null && teamMemory.getCollective_logo() != null && !teamMemory.getCollective_logo().equals(""))
                Picasso.with(this.context).load(Constants.endpoint + "/imagecache/profile/" + teamMemory.getCollective_logo()).into(photo);
            else if (teamMemory != null && teamMemory.getLogo() != null && !teamMemory.getLogo().equals(""))
                Picasso.with(this.context).load(Constants.endpoint + "/imagecache/profile/" + teamMemory.getLogo()).into(photo);
            else
                photo.setImageResource(R.drawable.logoteam2);

            return v;
        }
    }
}
