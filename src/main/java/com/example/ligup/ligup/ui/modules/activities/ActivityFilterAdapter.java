/*
 * Draws filter options as list rows with two layouts: an option whose jump_to_question_id is
 * "title" becomes a section header showing its name. Every other option becomes an option row
 * showing its name, coloured with mainColor when its text_input is "1".
 */
package com.example.ligup.ligup.ui.modules.activities;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.OptionMemory;

import java.util.List;

class ActivityFilterAdapter extends ArrayAdapter<OptionMemory> {
    public int resource;
    private List<OptionMemory> optionMemories;
    private FragmentActivityActivities main;
    private final Context context;

    public void setMain(FragmentActivityActivities main) {
        this.main = main;
    }

    public void setOptionMemories(List<OptionMemory> optionMemories) {
        this.optionMemories = optionMemories;
    }

    public ActivityFilterAdapter(Context context, List<OptionMemory> optionMemories) {
        super(context, R.layout.cell_assistance_list, optionMemories);
        this.context = context;
        this.optionMemories = optionMemories;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // getItem reads the list passed to the superclass constructor, not the optionMemories
        // field.
        OptionMemory optionMemory = getItem(position);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());


        // Options marked "title" are shown as section headers
        if(optionMemory.getJump_to_question_id().equals("title")){
            View view = layoutInflater.inflate(R.layout.cell_filter_header, parent, false);
            TextView titleTextView = view.findViewById(R.id.titleTextView);
            titleTextView.setText(optionMemory.getName());

            return view;
        }else{
            // A fresh view is inflated on every call because the two row kinds use different
            // layouts and convertView is not consulted.
            View view = layoutInflater.inflate(R.layout.cell_filter_option, parent, false);
            TextView optionTextView = view.findViewById(R.id.optionTextView);
            optionTextView.setText(optionMemory.getName());
            // Any text_input value other than "1" keeps the layout's default text colour.
            if(optionMemory.getText_input().equals("1")){
                optionTextView.setTextColor(getContext().getResources().getColor(R.color.mainColor));
            }

            return view;
        }

    }


}
