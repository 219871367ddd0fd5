/*
 * Feeds a participant's additional data entries to a ListView, one row per entry with the entry's
 * name on the left and its value on the right, using the list passed to the ArrayAdapter
 * constructor.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.UserAdditionalDataEntry;

import java.util.List;

class ActivityUserDetailAdapter extends ArrayAdapter<UserAdditionalDataEntry> {

    private List<UserAdditionalDataEntry> additionalDataMemories;

    public ActivityUserDetailAdapter(Context context, List<UserAdditionalDataEntry> additionalDataMemories) {
        super(context, R.layout.cell_user_detail_data, additionalDataMemories);
        this.additionalDataMemories = additionalDataMemories;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A new cell is inflated on every call and convertView is not reused. The entry comes from
        // getItem, which reads the list handed to the superclass constructor.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View cellView = inflater.inflate(R.layout.cell_user_detail_data, parent, false);
        TextView leftTextViewTextView = cellView.findViewById(R.id.leftTextView);
        TextView rightTextViewTextView = cellView.findViewById(R.id.rightTextView);
        UserAdditionalDataEntry additionalDataMemory = getItem(position);
        leftTextViewTextView.setText(additionalDataMemory.getName());
        rightTextViewTextView.setText(additionalDataMemory.getValue());
        return cellView;
    }
}
