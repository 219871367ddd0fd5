/*
 * Turns sync-result entries into list rows: each row shows every message in the entry's message
 * map, joined by commas, and shows an arrow icon only when the entry has a non-empty rut. The list
 * given to the constructor is the one the superclass displays, and setEditableMessagesSyncMemories
 * refills that same list in place before notifying the view.
 */
package com.example.ligup.ligup.ui.components.syncError;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.EditableMessagesSyncMemory;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class GeneralErrorFromSyncAdapter extends ArrayAdapter<EditableMessagesSyncMemory> {

    private final Context context;
    private int resource;
    /**
     * Same list instance the constructor passes to the superclass, so changes made through this
     * field change the rows shown.
     */
    private List<EditableMessagesSyncMemory> editableMessagesSyncMemories;


    public List<EditableMessagesSyncMemory> getEditableMessagesSyncMemories() {
        return editableMessagesSyncMemories;
    }

    /**
     * Clears and refills the held list rather than swapping the reference, so the superclass and
     * any caller holding this list stay in step; notifyDataSetChanged then redraws.
     */
    public void setEditableMessagesSyncMemories(List<EditableMessagesSyncMemory> editableMessagesSyncMemories) {
        this.editableMessagesSyncMemories.clear();
        this.editableMessagesSyncMemories.addAll(editableMessagesSyncMemories);
        notifyDataSetChanged();
    }

    public GeneralErrorFromSyncAdapter(Context context, List<EditableMessagesSyncMemory> editableMessagesSyncMemories){
        super(context, R.layout.cell_message_list, editableMessagesSyncMemories);
        this.context = context;
        this.resource = resource;
        this.editableMessagesSyncMemories = editableMessagesSyncMemories;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        EditableMessagesSyncMemory editableMessagesSyncMemory = getItem(position);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        // A new row is inflated on every call and convertView is not consulted, so each row starts
        // from the layout's defaults.
        View view = layoutInflater.inflate(R.layout.cell_error_from_sync, parent, false);
        TextView descriptionText = view.findViewById(R.id.descriptionTextView);
        ImageView imageView = view.findViewById(R.id.imageViewArrow);
        descriptionText.setText("");


        // Only entries with a rut can be opened, so only they show the arrow
        if(editableMessagesSyncMemory.getRut().equals("")){
            imageView.setVisibility(View.GONE);
        }else{
            imageView.setVisibility(View.VISIBLE);
        }

        // Join all messages of all keys into one comma-separated text
        Iterator mapEditableMensage = editableMessagesSyncMemory.getMessage().entrySet().iterator();
        while (mapEditableMensage.hasNext()) {
            Map.Entry pair = (Map.Entry)mapEditableMensage.next();
            List<String> mensagesArray = (List<String>) pair.getValue();
            for (String mensage : mensagesArray){
                // The empty-text check decides whether a separator is needed: for a map {A: [x,
                // y], B: [z]} the text becomes "x, y, z". An empty message leaves the text empty,
                // so the next message is added without a leading comma.
                if(descriptionText.getText().toString().equals("")){
                    descriptionText.setText(mensage);
                }else{
                    descriptionText.setText(descriptionText.getText().toString() + ", " + mensage);
                }
            }
        }

        return view;
    }


}
