package com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.SportMacroActionMemory;

import java.util.List;

/**
 * Grid adapter for the popup: one square cell per stat action, showing its name and an icon chosen
 * by type.
 */
class PopUpGridAdapter extends BaseAdapter {

    private final List<SportMacroActionMemory> sportMacroActionMemories;
    private final Context mContext;

    public PopUpGridAdapter(Context c, List<SportMacroActionMemory> sportMacroActionMemories) {
        this.sportMacroActionMemories = sportMacroActionMemories;
        mContext = c;
    }

    /**
     * @return The size of the content in the grid, in this case, how many items are in the list.
     */
    @Override public int getCount() {
        // A null list shows an empty grid instead of throwing.
        return sportMacroActionMemories != null ? sportMacroActionMemories.size() : 0;
    }

    /**
     * While not used, should return each individual item in the list.
     * @param position The position of the element on the list, 0 - getCount()
     * @return null
     */
    @Override public Object getItem(int position) { return null; }

    /**
     * Also not used, should return the ID.
     * @param position The position fo the item whose Id we want.
     * @return position as the ID
     */
    @Override public long getItemId(int position) {
        return position;
    }

    /**
     * This method creates or update each one of the visual elements in the grid.
     * @param position The position of the element on the array.
     * @param convertView The old view.
     * @param parent The parent view group.
     * @return The view (new o updated) for the UI.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call, so convertView is never used.
        View v;
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Create a view from the xml.
        v = inflater.inflate(R.layout.cell_championship_pop_up, parent, false);

        // Get the size of the screen.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // If the display cannot be read, widthPixels stays 0 and cells get zero size.
        if (mContext != null && mContext.getSystemService(Context.WINDOW_SERVICE) != null && ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {
            (((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).getMetrics(displaymetrics);
        }

        // Find the elements of the UI.
        LinearLayout element = (LinearLayout)    v.findViewById(R.id.linearLayout);
        ImageView    imageView    = (ImageView)    v.findViewById(R.id.photoImageView);
        TextView textView = (TextView) v.findViewById(R.id.titleTextView);

        // Set the visual configuration (the size of the view depending on the device's screen.
        element.getLayoutParams().width        = displaymetrics.widthPixels/3;
        // Cells are square at one third of the screen width. For example, a screen 1080 px wide
        // gives 360 x 360 cells, three per row.
        element.getLayoutParams().height        = displaymetrics.widthPixels/3;

        // Get the object
        SportMacroActionMemory action = sportMacroActionMemories.get(position);

        // Assign the name to the text view.
        textView.setText(action.getName());

        // Assign the image to the image view.
        switch (action.getType()) {
            // Unknown types fall back to the same statistics icon that "others" uses.
            case "points":
                imageView.setImageResource(R.drawable.marcador_gris);
                break;
            case "fouls":
                imageView.setImageResource(R.drawable.faltas_gris);
                break;
            case "time":
                imageView.setImageResource(R.drawable.tiempo_gris);
                break;
            case "others":
                imageView.setImageResource(R.drawable.estadisticas_gris);
                break;
            case "substitutions":
                imageView.setImageResource(R.drawable.cambios_gris);
                break;
            default:
                imageView.setImageResource(R.drawable.estadisticas_gris);
                break;
        }

        // Return the updated (and created) view.
        return v;
    }
}
