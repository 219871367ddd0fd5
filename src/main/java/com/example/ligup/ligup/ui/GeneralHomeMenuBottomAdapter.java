/*
 * Binds a list of MenuBottomMemory entries to bottom-menu cells, each showing the entry's name and
 * an icon chosen by whether the entry is selected. The icon comes from a remote image loaded with
 * Picasso when a URL is set, otherwise from a drawable named by the entry, otherwise from a fixed
 * default drawable. setMenuBottomMemories only swaps the backing list and does not call
 * notifyDataSetChanged, so the caller must trigger a refresh for the new list to appear.
 */
package com.example.ligup.ligup.ui;

import android.content.Context;
import android.graphics.Color;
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
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.viewModels.entities.MenuBottomMemory;
import com.squareup.picasso.Picasso;

import java.util.List;

class GeneralHomeMenuBottomAdapter extends BaseAdapter {

    /**
     * Backing list read directly by getCount and getView, so it must be non-null and every
     * requested position must be in range.
     */
    private List<MenuBottomMemory> menuBottomMemories;
    private final Context mContext;

    public void setMenuBottomMemories(List<MenuBottomMemory> menuBottomMemories) {

        this.menuBottomMemories = menuBottomMemories;
    }

    public GeneralHomeMenuBottomAdapter(Context c, List<MenuBottomMemory> menuBottomMemories) {

        this.menuBottomMemories = menuBottomMemories;
        mContext = c;
    }

    @Override
    public int getCount() {

        return menuBottomMemories.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated for every position, and convertView is not reused.
        View rowView = LayoutInflater.from(mContext).inflate(R.layout.cell_general_home_menu_bottom, parent, false);

        DisplayMetrics metrics = new DisplayMetrics();
        if(mContext != null && mContext.getSystemService(Context.WINDOW_SERVICE) != null && ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {

            ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        }
        // Screen density is used to convert the fixed cell height from dp to pixels.
        final float scale = metrics.density;

        LinearLayout linearLayout = (LinearLayout) rowView.findViewById(R.id.linearLayout);

        ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
        // Rounds 83 dp to whole pixels. At density 1.5, 83 * 1.5 + 0.5 = 125.0, which gives 125
        // px. At density 2, the result is 166.5, which truncates to 166.
        params.height = (int) (83 * scale + 0.5f);

        MenuBottomMemory menuBottomMemory = menuBottomMemories.get(position);

        ImageView photoImageView = (ImageView) rowView.findViewById(R.id.photoImageView);
        TextView nameTextView = (TextView) rowView.findViewById(R.id.nameTextView);
        nameTextView.setText(menuBottomMemory.getName());

        // Selected and unselected entries read separate icon fields but use the same priority: a
        // non-empty URL first, then a non-empty drawable name, then the default drawable.
        if (menuBottomMemory.isSelected()) {

            if(menuBottomMemory.getIcon_selected_url() != null && !menuBottomMemory.getIcon_selected_url().equals("")) {

                // The full URL is the configured endpoint, then the image-cache path, then the
                // stored file name.
                String url = Constants.endpoint + "/imagecache/original/" + menuBottomMemory.getIcon_selected_url();
                Picasso.with(mContext).load(url).into(photoImageView);
            }else if(menuBottomMemory.getIcon_selected() != null && !menuBottomMemory.getIcon_selected().equals("")) {

                // getIdentifier resolves the drawable by name at runtime and returns 0 when no
                // drawable of that name exists.
                photoImageView.setImageResource(mContext.getResources().getIdentifier(menuBottomMemory.getIcon_selected(), "drawable", mContext.getPackageName()));

                nameTextView.setTextColor(Color.rgb(35, 150, 193));
            }else{
                photoImageView.setImageResource(mContext.getResources().getIdentifier("menu_bottom_news_selected", "drawable", mContext.getPackageName()));
            }
        } else {

            if(menuBottomMemory.getIcon_url() != null && !menuBottomMemory.getIcon_url().equals("")) {

                String url = Constants.endpoint + "/imagecache/original/" + menuBottomMemory.getIcon_url();
                Picasso.with(mContext).load(url).into(photoImageView);            }
            else if(menuBottomMemory.getIcon() != null && !menuBottomMemory.getIcon().equals("")) {

                photoImageView.setImageResource(mContext.getResources().getIdentifier(menuBottomMemory.getIcon(), "drawable", mContext.getPackageName()));
            }else{
                photoImageView.setImageResource(mContext.getResources().getIdentifier("menu_bottom_news", "drawable", mContext.getPackageName()));
            }
        }

        return rowView;
    }
}
