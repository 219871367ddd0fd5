/*
 * Fills a lateral menu list from LateralMenuItemMemory entries, showing each entry's title and
 * image resource in a cell inflated on every call.
 */
package com.example.ligup.ligup.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.viewModels.entities.LateralMenuItemMemory;

import java.util.List;

class GeneralLateralMenuAdapter extends ArrayAdapter<LateralMenuItemMemory> {

    private final Context context;
    private int resource;
    private List<LateralMenuItemMemory> lateralMenuItemMemories;

    public GeneralLateralMenuAdapter(Context context, List<LateralMenuItemMemory> lateralMenuItemMemories) {

        super(context, R.layout.cell_assistance_list, lateralMenuItemMemories);
        this.context = context;
        this.resource = resource;
        this.lateralMenuItemMemories = lateralMenuItemMemories;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // The item comes from the list handed to the superclass constructor. The separately stored
        // field is not read here.
        LateralMenuItemMemory item = getItem(position);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A new cell is inflated on each call, and convertView is not reused.
        View customView = inflater.inflate(R.layout.cell_general_lateral_menu, parent, false);

        TextView titleTextView = (TextView) customView.findViewById(R.id.titleTextView);
        ImageView imageView = (ImageView) customView.findViewById(R.id.imageView);

        titleTextView.setText(item.getTitle());

        // getImg must return a drawable resource id, because the value goes straight to
        // setImageResource.
        imageView.setImageResource(item.getImg());

        return customView;
    }

}
