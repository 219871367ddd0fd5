/*
 * Shows the album photos in Util.albumPhotosEntryList as swipeable pages, one FragmentGeneralPhoto
 * per non-null entry, starting at Util.positionPhoto. The share button takes the bitmap drawn in
 * the current page's image view, writes it to a PNG file through getLocalBitmapUri and passes the
 * file Uri to a share chooser. The list and the start position are shared static state that must
 * be filled before this activity starts, and the activity reads them only in onCreate.
 */
package com.example.ligup.ligup.ui.modules.albums.photos.detail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.util.tabAdapter.TabsPagerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeneralPhotoDetailActivity extends AppCompatActivity {

    private List<Fragment> fragmentList;
    private ViewPager viewPager;
    /**
     * These come from the launching intent's extras. They stay empty strings when there are no
     * extras, and become null for any key the extras lack.
     */
    private String world = "";
    private String worldId = "";
    private String entityId = "";
    private String entityType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_detail);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            world = extras.getString("world");
            worldId = extras.getString("worldId");
            entityType = extras.getString("entityType");
            entityId = extras.getString("entityId");
        }

        if (Util.championship != null && Util.championship.getId() != null &&
                !Util.championship.getId().equals("")) {

            ActionBar actionBar = getSupportActionBar();
            Resources res = getResources(); //resource handle
            Drawable drawable = res.getDrawable(R.drawable.last_track_left_arrow);
            // The cast needs last_track_left_arrow to be a bitmap resource; any other drawable
            // type throws ClassCastException here.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

            // The arrow is scaled to a fixed 45 by 45 pixels, not density-independent units.
            Drawable newdrawable = new BitmapDrawable(res, Bitmap.createScaledBitmap(bitmap, 45, 45, true));

            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(newdrawable);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        viewPager = findViewById(R.id.pager);
        fragmentList = new ArrayList<>();

        int fragments = 0;
        // Null entries get no page. Pager positions therefore equal indices in
        // Util.albumPhotosEntryList only when that list holds no nulls.
        for (int i = 0; i < Util.albumPhotosEntryList.size(); i++) {
            if (Util.albumPhotosEntryList.get(i) != null) {
                FragmentGeneralPhoto fragmentGeneralPhoto = new FragmentGeneralPhoto();
                fragmentGeneralPhoto.setAlbumPhotosEntry(Util.albumPhotosEntryList.get(i));
                fragmentList.add(fragmentGeneralPhoto);
                fragments++;
            }
        }

        // A limit equal to the page count keeps every page's fragment and view alive once created.
        // With five photos the limit is 5.
        viewPager.setOffscreenPageLimit(fragments);

        TabsPagerAdapter mAdapter = new TabsPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(mAdapter);
        // Passing false jumps to the start page with no scroll animation. ViewPager clamps a
        // position past the last page to the last page.
        viewPager.setCurrentItem(Util.positionPhoto, false);

        Button backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button shareButton = findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager position indexes fragmentList directly, because the adapter was built
                // from that same list in the same order.
                FragmentGeneralPhoto current = (FragmentGeneralPhoto) fragmentList.get(viewPager.getCurrentItem());
                if (current.getAlbumPhotosEntry() != null &&
                        current.getAlbumPhotosEntry().getFile() != null &&
                        !current.getAlbumPhotosEntry().getFile().isEmpty()) {

                    if (current.getAlbumPhotosEntry() != null &&
                            current.getAlbumPhotosEntry().getFile() != null &&
                            !current.getAlbumPhotosEntry().getFile().isEmpty()) {

                        ((FragmentGeneralPhoto) fragmentList.get(viewPager.getCurrentItem())).photoImageView.buildDrawingCache();
                        // The line above renders the image view into its drawing cache, so the
                        // shared picture is what is on screen at the view's size, not the
                        // downloaded file.
                        Bitmap bitmap = ((FragmentGeneralPhoto) fragmentList.get(viewPager.getCurrentItem())).photoImageView.getDrawingCache();

                        Uri imageUri = getLocalBitmapUri(bitmap, GeneralPhotoDetailActivity.this);
                        // A failed write gives a null Uri, and the share then stops without
                        // telling the user.
                        if (imageUri == null) {
                            return;
                        }

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/*");

                        share.putExtra(Intent.EXTRA_STREAM, imageUri);

                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());

                        startActivity(Intent.createChooser(share, "Share Image!"));

                    } else {
                        System.out.println("no hay imagen");
                    }
                }
            }
        });
    }

    public Uri getLocalBitmapUri(Bitmap bmp, Context context) {
        Uri bmpUri = null;
        try {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }
}
