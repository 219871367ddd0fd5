/*
 * Shows a list of SportActionMemory items with one row per item, displaying the item's name in the
 * cell_championship_popup_action layout. The constructor passes the same list to ArrayAdapter,
 * which handles the row count and getItem lookups.
 */
package com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.popupActions.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.SportActionMemory;

import java.util.List;

public class ChampionshipPopupActionListAdapter extends ArrayAdapter<SportActionMemory> {

    public int resource;
    /**
     * Keeps the list given to the constructor, which is the one ArrayAdapter also reads.
     */
    private List<SportActionMemory> sportActionMemories;
    private final Context context;

    public ChampionshipPopupActionListAdapter(Context context, List<SportActionMemory> sportActionMemories) {
        super(context, R.layout.cell_championship_popup_action, sportActionMemories);
        this.context = context;
        this.sportActionMemories = sportActionMemories;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        SportActionMemory sportActionMemory = getItem(position);
        // A new row is inflated on every call because convertView is not reused.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.cell_championship_popup_action, parent, false);

        TextView nameTextView = (TextView) v.findViewById(R.id.nameTextView);
        // getItem returns the element at this position in the constructor list, so a null element
        // throws here.
        nameTextView.setText(sportActionMemory.getName());

        return v;
    }
}
