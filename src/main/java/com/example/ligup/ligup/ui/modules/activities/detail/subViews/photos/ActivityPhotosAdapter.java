/*
 * Supplies the grid cells for an album's photos. Each getView call inflates a new cell, sizes it
 * from the screen width, and then builds one of three forms. The first is an "add photo" cell at
 * position 0, shown when a logged-in user has create permission and the entity type is "Activity".
 * The second is a "load more" cell for a null entry, and the third is a thumbnail that Picasso
 * loads from the endpoint's gallery_thumb image cache. setAlbumPhotosEntries only swaps the list
 * reference, so redrawing is left to notifyDataSetChanged.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.photos;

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
import com.example.ligup.ligup.models.entities.objects.AlbumPhotosEntry;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ActivityPhotosAdapter extends BaseAdapter {

    private List<AlbumPhotosEntry> albumPhotosEntries;
    private final Context mContext;
    /**
     * Starts as an empty string so the equals checks below never see null, and the add-photo cell
     * stays off until setEntityType("Activity") is called.
     */
    private String entityType = "";

    public ActivityPhotosAdapter(Context context, List<AlbumPhotosEntry> albumPhotosEntries) {
        this.albumPhotosEntries = albumPhotosEntries;
        this.mContext = context;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public void setAlbumPhotosEntries(List<AlbumPhotosEntry> albumPhotosEntries) {
        this.albumPhotosEntries = albumPhotosEntries;
    }

    @Override
    public int getCount() {
        // The count is the list size, so the list given to the constructor or setter must not be
        // null.
        return albumPhotosEntries.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the positions themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // The convertView passed in is not reused; every call inflates a fresh cell.
        convertView = layoutInflater.inflate(R.layout.cell_photo_grid, parent, false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The metrics are filled only when the context, window manager and default display all
        // exist; otherwise widthPixels keeps its default of 0 and the cell gets zero size.
        if(mContext != null && ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)) != null && ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {
            ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        }

        LinearLayout linearLayout = convertView.findViewById(R.id.linearLayout);
        // Sizes are fractions of the screen width, slightly under a third so three fit per row: at
        // 1080 px the cell is 348 wide (1080/3.1) and 327 high (1080/3.3).
        linearLayout.getLayoutParams().width = (int) (displayMetrics.widthPixels / 3.1);
        linearLayout.getLayoutParams().height = (int) (displayMetrics.widthPixels / 3.3);

        // The first cell becomes the "add photo" cell when the user may create photos
        if (Util.userLogin != null && position == 0 && Util.photosPermissions != null &&
                Util.photosPermissions.getCreate() != null && Util.photosPermissions.getCreate().equals("true") && entityType.equals("Activity")) {
            ImageView photoImageView = convertView.findViewById(R.id.photoImageView);
            photoImageView.setImageResource(R.drawable.icon_nueva_foto);

            TextView textView = convertView.findViewById(R.id.addTextView);
            textView.setVisibility(View.VISIBLE);
            return convertView;
        }

        // While the add cell occupies position 0, every photo shifts back one slot, so position 1
        // shows entry 0.
        int returnPosition = position;
        if (Util.userLogin != null && Util.photosPermissions != null &&
                Util.photosPermissions.getCreate() != null && Util.photosPermissions.getCreate().equals("true") && entityType.equals("Activity")) {
            returnPosition = position - 1;
        }
        AlbumPhotosEntry photo = albumPhotosEntries.get(returnPosition);
        // A null entry marks the end of loaded data and gets a square load-more cell, 327 by 327
        // at a 1080 px width.
        if (photo == null) {
            convertView = layoutInflater.inflate(R.layout.cell_load_more_photo_grid, parent, false);
            linearLayout = convertView.findViewById(R.id.linearLayout);
            linearLayout.getLayoutParams().width = (int) (displayMetrics.widthPixels / 3.3);
            linearLayout.getLayoutParams().height = (int) (displayMetrics.widthPixels / 3.3);
            return convertView;
        }

        if (Util.userLogin != null && Util.photosPermissions != null &&
                Util.photosPermissions.getCreate() != null && Util.photosPermissions.getCreate().equals("true") && entityType.equals("Activity")) {
        }

        ImageView photoImageView = convertView.findViewById(R.id.photoImageView);
        // The thumbnail URL is the endpoint plus "/imagecache/gallery_thumb/" plus the file name;
        // fit() with centerCrop() scales the image to the view's measured size.
        Picasso.with(mContext).load(Constants.endpoint + "/imagecache/gallery_thumb/" + photo.getFile()).centerCrop().fit().into(photoImageView);
        return convertView;
    }
}
