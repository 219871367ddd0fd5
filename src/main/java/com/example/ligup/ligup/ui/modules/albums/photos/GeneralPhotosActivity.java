/*
 * Shows one album's photos in a paged grid and lets a logged-in user add a photo from the camera
 * or the gallery. request() works out the next page number, fetches that page through Retrofit or
 * reads the cached copy from shared preferences, and passes it to loadData() on success or
 * errorData() on failure. loadData() builds or extends a list that lives in Util and is shown by
 * the adapter; null entries in it stand for the add-photo tile and the load-more cell. A picked or
 * captured image is cropped or scaled, saved as a JPEG, and uploaded to S3 by AmazonUploader; its
 * key is then posted to the API and the list reloads from page 1. Album, permission and login
 * state are read from static fields on Util, which the caller must set before this screen starts.
 */
package com.example.ligup.ligup.ui.modules.albums.photos;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ProgressEvent;
import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.PhotosHeader;
import com.example.ligup.ligup.models.entities.headers.SimpleResponseHeader;
import com.example.ligup.ligup.models.entities.objects.AlbumPhotosEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.photos.ActivityPhotosAdapter;
import com.example.ligup.ligup.ui.modules.albums.photos.detail.GeneralPhotoDetailActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.util.postObject.CreatePhotoMemory;
import com.readystatesoftware.simpl3r.Uploader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Screen state is kept in public fields; page, albumPhotosEntryList and listAdapter are shared
 * between request(), loadData() and the grid click listener, so they must be changed together.
 */
public class GeneralPhotosActivity extends AppCompatActivity {
    private GridView gridView;
    private ProgressBar progressBar;
    private Button reloadButton;
    private TextView noDataView;
    public ListAdapter listAdapter;
    /**
     * Number of the last page asked for; request() adds one before fetching and errorData() takes
     * one back, so 0 means no page is loaded yet.
     */
    public int page=0;
    public String world="";
    public String worldId="";
    public String entityId="";
    public String entityType="";
    /**
     * Set to false once the loaded range reaches the server's total, and back to true while more
     * pages remain.
     */
    public boolean loadMoreList = true;
    /**
     * Page-1 list returned by the server; Util.albumPhotosEntryList points to this same object, so
     * later pages are added to it in place.
     */
    public List<AlbumPhotosEntry> albumPhotosEntryList;
    /**
     * Timestamp file name for the camera image, kept between cameraClick() and onActivityResult()
     * so the saved capture can be found again.
     */
    public String photoName;
    /**
     * Holds the most recent upload task.
     */
    public AmazonUploader mUploader;
    /**
     * Storage permissions asked for together by requestForPermission() on Android M and later.
     */
    public final String[] EXTERNAL_PERMS={
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Request code for the storage permission request; it is separate from the camera code 1 and
     * the gallery code 2.
     */
    public final int EXTERNAL_REQUEST=138;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_album);

        // Extras fill in the route parts used by both the photo list call and the upload call;
        // when no extras are passed, the fields stay as empty strings.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.world = extras.getString("world");
            this.worldId = extras.getString("worldId");
            this.entityType = extras.getString("entityType");
            this.entityId = extras.getString("entityId");
        }
        gridView = (GridView) findViewById(R.id.grid);
        reloadButton = (Button) findViewById(R.id.reloadButton);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        noDataView = (TextView) findViewById(R.id.noDataTextView);

        // Util.getModuleStatus decides whether the list module is enabled; when it is not, only
        // the no-data view is shown and no request is made.
        if( Util.getModuleStatus("activities.photos.list", this, "Lista de fotos", noDataView) ){
            request();
        }else{
            noDataView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            reloadButton.setVisibility(View.GONE);
        }

        //back button
        Button backButton = (Button)findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs again whichever action asked for the permission, but only when the first result was
     * granted; code 1 comes from cameraClick() and code 2 from galleryClick(), and any other code
     * is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraClick();
                }
                break;

            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    galleryClick();
                }
                break;
        }
    }

    /**
     * Loads the next page: the page number goes up first, so the first call asks for page 1, and a
     * reset of page to 0 followed by a call reloads from the start.
     */
    void request(){
        ConnectionService connectionService;
        this.page++;
        // For page 1 only, the grid is hidden behind the progress bar and the photo selected
        // earlier is cleared; later pages are added to the grid while it stays visible.
        if( this.page == 1 ){
            gridView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
            Util.albumPhotosEntry = null;
        }

        // Stays false when there is no active network, so the code below goes straight to the
        // cached copy.
        Boolean isInternetPresent = false;
        ConnectivityManager connMgr = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            isInternetPresent = networkInfo.isConnected() && networkInfo.isAvailable();
        }

        // The service is rebuilt on every call with the shared endpoint and the request
        // interceptor, so both apply to every page.
        connectionService = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build().create(ConnectionService.class);
        // Nothing is fetched unless an album has been selected, because the album id is part of
        // both the route and the cache key.
        if (Util.albumEntry != null && Util.albumEntry.getId() != null ) {
            if (isInternetPresent){
                // The entity path gets the id added when there is one, e.g. type "Activity" and id
                // "42" give "Activity/42"; with an empty id, only the type is sent.
                String entityType = this.entityType;
                if(!this.entityId.equals("")) {
                    entityType = this.entityType + "/" + this.entityId;
                }
                // The page goes in as a query string, e.g. "?page=2" for the second page.
                connectionService.getPhotosAlbum(this.world, this.worldId, Util.albumEntry.getId(), entityType, "?page="+ this.page, new retrofit.Callback<PhotosHeader>() {

                    @Override
                    public void success(PhotosHeader photosHeader, Response response){
                        // Each page that succeeds is cached as JSON under
                        // "photosAlbum:<albumId>:<page>", so a later failure or offline visit can
                        // show the same page.
                        SharedPreferences.Editor prefEditor = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).edit();
                        String photosHeaderJSONString = photosHeader.serialize();
                        prefEditor.putString("photosAlbum:" + Util.albumEntry.getId() + ":" + page, photosHeaderJSONString);
                        prefEditor.commit();

                        loadData(photosHeader);
                    }

                    @Override
                    public void failure(final RetrofitError e){
                        // On a network failure, the cached copy of the same page is used if there
                        // is one; only when nothing is cached does the error screen appear.
                        SharedPreferences prefEditor = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                        String photosFromSharedPrefs = prefEditor.getString("photosAlbum:" + Util.albumEntry.getId() + ":" + page, null);
                        if( photosFromSharedPrefs != null ){
                            PhotosHeader photosHeader = PhotosHeader.create( photosFromSharedPrefs );
                            loadData(photosHeader);
                        }else{
                            errorData(e);
                        }
                    }
                });
            }else{
                // Offline path: uses the same cache key as the online path, and calls
                // errorData(null) when nothing is cached.
                SharedPreferences prefEditor = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                String photosFromSharedPrefs = prefEditor.getString("photosAlbum:" + Util.albumEntry.getId() + ":" + this.page, null);

                if( photosFromSharedPrefs != null ){
                    PhotosHeader photosHeader = PhotosHeader.create( photosFromSharedPrefs );
                    loadData(photosHeader);
                }else{
                    errorData(null);
                }
            }
        }
    }

    /**
     * Handles a failed page once the activity is no longer in use as well as while it is; nothing
     * is done if it is finishing.
     */
    void errorData(RetrofitError e){
        if( !isFinishing() ) {
            // Takes back the page number that request() added, so a retry asks for the same page
            // again, e.g. a failed page 3 leaves page at 2 and the reload button's request() asks
            // for 3 again.
            this.page--;
            if( e != null  ) {
                if( e.getMessage() != null ){
                    // The exact message "401 Unauthorized" is treated as an expired session; any
                    // other message, no message, or no error at all leads to the reload button
                    // instead.
                    if( e.getMessage().equals("401 Unauthorized") ){
                        new AlertDialog.Builder(this)
                            .setTitle("Error")
                            .setMessage("Sesión expirada")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Stored preferences are cleared only when a user entry
                                    // exists; the static login is cleared either way before going
                                    // back to the home screen.
                                    SharedPreferences prefs = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                    if( prefs.getString("user", null) != null ){
                                        prefs.edit().clear().commit();
                                    }
                                    Util.userLogin = null;
                                    Intent next = new Intent().setClass(GeneralPhotosActivity.this, GeneralHomeActivity.class);
                                    startActivity(next);
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    }else{
                        // Hides the grid and shows a reload button whose click calls request()
                        // again for the page that failed.
                        gridView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        reloadButton.setVisibility(View.VISIBLE);
                        reloadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                request();
                            }
                        });
                    }
                }else{
                    gridView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    reloadButton.setVisibility(View.VISIBLE);
                    reloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            request();
                        }
                    });
                }
            }else{
                gridView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                reloadButton.setVisibility(View.VISIBLE);
                reloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        request();
                    }
                });
            }
        }
    }

    /**
     * Puts a page of results into the grid; page 1 builds the adapter and the click handling, and
     * later pages are added to the same shared list.
     */
    void loadData(PhotosHeader photosHeader){
        // An empty page shows the no-data message but still goes on, so the grid and the list
        // state are still set up.
        if( photosHeader.getData().size() < 1 ){
            noDataView.setVisibility(View.VISIBLE);
        }

        // Publishes the raw page data through Util for other screens; it is replaced on every
        // page, unlike the built-up list.
        Util.isAlbumPhotosEntriesCalled = true;
        Util.albumPhotosEntries = photosHeader.getData();

        gridView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);

        // On page 1 the server's list object becomes the list shown, and every later change to
        // Util.albumPhotosEntryList changes what the adapter holds.
        if(this.page == 1) {
            albumPhotosEntryList = photosHeader.getData();

            // A missing create permission is set to "0", so the later equals("true") checks see a
            // value and treat it as not allowed.
            if( Util.photosPermissions.getCreate() == null ){
                Util.photosPermissions.setCreate("0");
            }
            // Logged-in users with create permission on an "Activity" entity get one null entry
            // added for the add-photo tile; the click handler and the later-page code depend on
            // this same condition.
            if( Util.userLogin != null && Util.photosPermissions != null && Util.photosPermissions.getCreate() != null && Util.photosPermissions.getCreate().equals("true") && this.entityType.equals("Activity") ) {
                albumPhotosEntryList.add(null);
            }

            Util.albumPhotosEntryList = albumPhotosEntryList;
            listAdapter = new ActivityPhotosAdapter(this, Util.albumPhotosEntryList);
            ((ActivityPhotosAdapter) listAdapter).setEntityType( this.entityType );
            gridView.setAdapter(listAdapter);

            // The listener is set up once, on page 1; it reads albumPhotosEntryList when each
            // click happens, so entries added later can also be opened.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parentAdapter, View view, int clickedPosition, long viewId) {

                    // Editar editar -- GALERIA Y/O FOTO para la actividad
                    if( clickedPosition == 0 && Util.userLogin != null && Util.photosPermissions.getCreate().equals("true") && GeneralPhotosActivity.this.entityType.equals("Activity") ) {

                        // Under the tile condition a tap at position 0 opens the add-photo dialog,
                        // but only if the upload module is enabled; the choices go to
                        // cameraClick() or galleryClick().
                        if( Util.getModuleStatus("activities.photos.create", GeneralPhotosActivity.this, "Subir foto", null) ){
                            final CharSequence[] options = {"Sacar un foto", "Tomar de la galeria",
                                    "Cancelar"};

                            AlertDialog.Builder builder = new AlertDialog.Builder(GeneralPhotosActivity.this);
                            builder.setTitle("Añadir foto!");
                            builder.setItems(options, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int item) {

                                    if (options[item].equals("Sacar un foto")) {
                                        cameraClick();

                                    } else if (options[item].equals("Tomar de la galeria")) {
                                        galleryClick();

                                    } else if (options[item].equals("Cancelar")) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            builder.show();
                        }

                    }else{
                        if( Util.getModuleStatus("activities.photos.view", GeneralPhotosActivity.this, "Vista de fotos", null) ){
                            // With the tile in use, positions are moved down by one before the
                            // lookup, e.g. a tap at 3 reads entry 2.
                            if( Util.userLogin != null && Util.photosPermissions.getCreate().equals("true") && GeneralPhotosActivity.this.entityType.equals("Activity") ) {
                                clickedPosition--;
                            }
                            // A null entry at the looked-up position is the load-more cell, so
                            // tapping it fetches the next page instead of opening a photo.
                            AlbumPhotosEntry albumPhotoEntryClicked = albumPhotosEntryList.get(clickedPosition);

                            // The chosen photo goes to the detail screen through Util, and its
                            // list position is also recorded for that screen.
                            if( albumPhotoEntryClicked != null ) {
                                Util.albumPhotosEntry = albumPhotoEntryClicked;
                                Intent next = new Intent().setClass(GeneralPhotosActivity.this, GeneralPhotoDetailActivity.class);
                                next.putExtra("world", GeneralPhotosActivity.this.world);
                                next.putExtra("worldId", GeneralPhotosActivity.this.worldId);
                                next.putExtra("entityType", GeneralPhotosActivity.this.entityType);
                                next.putExtra("entityId", GeneralPhotosActivity.this.entityId);
                                startActivity(next);
                                Util.positionPhoto = clickedPosition;
                            }else {
                                request();
                            }
                        }
                    }
                }
            });
        }else {
            // Later pages: the null entries at the end are removed first, the new entries are
            // added, and the nulls are put back, so the nulls always stay at the end of the list.
            List<AlbumPhotosEntry> albumPhotosEntries = photosHeader.getData();

            // Removes the load-more cell that was added at the end of the last page; it must
            // exist, because a later page is only asked for by tapping it.
            Util.albumPhotosEntryList.remove( Util.albumPhotosEntryList.size()-1 );
            // Under the tile condition a second null sits just before the load-more cell and is
            // removed too, e.g. [a, b, tile, more] becomes [a, b] before the new entries are
            // added.
            if( Util.userLogin != null && Util.photosPermissions.getCreate().equals("true") && this.entityType.equals("Activity") ) { Util.albumPhotosEntryList.remove( Util.albumPhotosEntryList.size()-1 ); }

            for (AlbumPhotosEntry entry : albumPhotosEntries) {
                Util.albumPhotosEntryList.add(entry);
            }

            // Adds the tile back after the new entries, then tells the adapter to show the list
            // that was changed.
            if( Util.userLogin != null && Util.photosPermissions.getCreate().equals("true") && this.entityType.equals("Activity") ) { Util.albumPhotosEntryList.add(null); }
            ((ActivityPhotosAdapter) listAdapter).setAlbumPhotosEntries( Util.albumPhotosEntryList );
            ((ActivityPhotosAdapter) listAdapter).notifyDataSetChanged();

        }

        // Compares the server's total with the position of the last item sent; while they differ,
        // a null load-more cell is added at the very end, e.g. total 45 and to 20 add the cell,
        // and total 45 and to 45 do not.
        if( photosHeader.getTotal().equals( photosHeader.getTo() ) ){
            this.loadMoreList = false;
        }else{
            // For pull to load more
            Util.albumPhotosEntryList.add(null);
            this.loadMoreList = true;
        }
    }

    // CAMERA - GALERY methods
    public void cameraClick(){
        // On Android M and later, asks for storage permissions as well when writing is not
        // granted; the camera check below runs at once and does not use the returned value.
        requestForPermission();

        int currentPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);

        // Any state other than denied opens the camera; when it is denied, the camera permission
        // is asked for with code 1, and onRequestPermissionsResult() calls this method again.
        if( currentPermission != PackageManager.PERMISSION_DENIED ){

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date now = new Date();
            // The name is a fourteen-digit timestamp plus ".png", stored in photoName so
            // onActivityResult() can find the file in the storage root.
            this.photoName = sdf.format(now) + ".png";
            File imagesFolder = Environment.getExternalStorageDirectory();
            File image = new File(imagesFolder, this.photoName);
            Uri uriSavedImage = Uri.fromFile(image);

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);

            // Request code 1 sends the result to the camera branch of onActivityResult().
            startActivityForResult(cameraIntent, 1);
        }else {
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CAMERA },1);
        }
    }

    /**
     * Checks the read permission; when it is denied, it asks for write storage with code 2, and a
     * grant calls this method again through onRequestPermissionsResult().
     */
    public void galleryClick(){
        int currentPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (currentPermission == PackageManager.PERMISSION_DENIED) {
            ActivityCompat
                    .requestPermissions(
                            this,
                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE  },
                            2);
        } else {
            // Opens the system picker on external images; request code 2 sends the chosen Uri to
            // the gallery branch of onActivityResult(). The StrictMode reset matches the one in
            // cameraClick().
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            startActivityForResult(i, 2);
        }
    }

    /**
     * Replaces the grid with the progress bar and starts the background upload of the saved JPEG;
     * the grid comes back through request() on success or onPostExecute() on failure.
     */
    public void upload(String filePath) {
        gridView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);

        // Requires a logged-in user, because the customer subdomain is used as the first part of
        // the S3 key.
        mUploader = new AmazonUploader(Util.userLogin.getCustomer_subdomain() ,filePath);
        mUploader.execute((Void) null);
    }

    /**
     * Uploads one local file to S3 off the main thread, then, back on the main thread, either
     * posts the key to the API or shows an error dialog.
     */
    public class AmazonUploader extends AsyncTask<Void, Void, Boolean> {

        private final String mFilePath;
        private final String mCustomerSubdomain;
        private String mS3Key;
        private String mUrlLocation;


        /**
         * Takes the customer subdomain for the key and the path of the JPEG saved by
         * onActivityResult().
         */
        AmazonUploader( String customerSubdomain, String filePath) {
            mCustomerSubdomain = customerSubdomain;
            mFilePath = filePath;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // A number from 1 to 999 is put before the file name in the key, so uploads whose file
            // names match are less likely to clash.
            Random rand = new Random();
            String n = String.valueOf(rand.nextInt(999) + 1);

            File originalFile = new File( mFilePath );
            mS3Key = mCustomerSubdomain + "/photos/" + n + "_" + originalFile.getName();

            // The client is built with the access key and secret held in Constants.
            AmazonS3Client s3 = new AmazonS3Client(new BasicAWSCredentials(Constants.awss3AccessKey, Constants.awss3SecretKey));

            // The Uploader sends the file to the configured bucket under the key made above; the
            // progress callback has no body, so no progress is shown.
            Uploader uploader = new Uploader(GeneralPhotosActivity.this, s3, Constants.awss3BucketName, mS3Key, originalFile);

            uploader.setProgressListener(new Uploader.UploadProgressListener() {
                @Override
                public void progressChanged(ProgressEvent progressEvent, long bytesUploaded, int percentUploaded) {
                }
            });

            try {
                // Exceptions are printed here, and the task then reports failure.
                this.mUrlLocation = uploader.start();
            } catch (Exception e){
                e.printStackTrace();
                return false;
            }

            return true;
        }

        /**
         * Runs on the main thread with the result of doInBackground(); success goes on to
         * postPhoto(), and failure brings the grid back and shows a dialog whose button goes to
         * the home screen.
         */
        @Override
        protected void onPostExecute(final Boolean success) {

            if (success) {
                postPhoto();
            } else {
                gridView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                reloadButton.setVisibility(View.GONE);
                new AlertDialog.Builder(GeneralPhotosActivity.this)
                        .setTitle("Error")
                        .setMessage("No se ha podido subir la imagen al servidor")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent next = new Intent().setClass(GeneralPhotosActivity.this, GeneralHomeActivity.class);
                                startActivity(next);
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        }

        /**
         * Registers the uploaded photo with the API by sending only its S3 key; the URL returned
         * by the upload is not part of the request.
         */
        public void postPhoto(){
            CreatePhotoMemory photoPath = new CreatePhotoMemory( this.mS3Key );
            RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(Constants.endpoint)
                    .setRequestInterceptor(Util.requestInterceptor)
                    .build();
            ConnectionService connectionService = restAdapter.create(ConnectionService.class);
            // The route uses the same world, entity and album values as the list request, and it
            // also needs the user's API token and a selected album.
            connectionService.setPhoto(Util.userLogin.getApi_token(), world, worldId, Util.albumEntry.getId(), entityType, entityId, photoPath, new retrofit.Callback<SimpleResponseHeader>() {
                @Override
                public void success(SimpleResponseHeader activitiesHeader, Response response){
                    // Resetting page to 0 makes request() load page 1 again, so the adapter is
                    // rebuilt and the new photo appears; the shared refresh value is set to 3 for
                    // other screens to read.
                    page=0;
                    Util.refreshData = 3;
                    request();
                }

                @Override
                public void failure(RetrofitError e){
                    // Errors are shown only while the activity is still in use, and every branch
                    // brings the grid back from the progress bar first.
                    if( GeneralPhotosActivity.this != null && !GeneralPhotosActivity.this.isFinishing() ) {
                        if( e != null  ) {
                            if( e.getMessage() != null ){
                                // A 401 follows the same expired-session steps as errorData();
                                // every other failure shows a message whose button only closes it,
                                // so the user stays on the grid.
                                if( e.getMessage().equals("401 Unauthorized") ){
                                    gridView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    reloadButton.setVisibility(View.GONE);
                                    new AlertDialog.Builder(GeneralPhotosActivity.this)
                                            .setTitle("Error")
                                            .setMessage("Sesión expirada")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    SharedPreferences prefs = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                                    if( prefs.getString("user", null) != null ){
                                                        prefs.edit().clear().commit();
                                                    }
                                                    Util.userLogin = null;
                                                    Intent next = new Intent().setClass(GeneralPhotosActivity.this, GeneralHomeActivity.class);
                                                    startActivity(next);
                                                }
                                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                }else{
                                    gridView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    reloadButton.setVisibility(View.GONE);
                                    new AlertDialog.Builder(GeneralPhotosActivity.this)
                                            .setTitle("Error")
                                            .setMessage("Ocurrió un error al intentar subir la imagen, verifique su conexión a internet y vuelva a intentarlo más tarde.")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {}
                                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                }
                            }else{
                                gridView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                reloadButton.setVisibility(View.GONE);
                                new AlertDialog.Builder(GeneralPhotosActivity.this)
                                        .setTitle("Error")
                                        .setMessage("Ocurrió un error al intentar subir la imagen, verifique su conexión a internet y vuelva a intentarlo más tarde.")
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {}
                                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                            }
                        }else{
                            gridView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            reloadButton.setVisibility(View.GONE);
                            new AlertDialog.Builder(GeneralPhotosActivity.this)
                                    .setTitle("Error")
                                    .setMessage("Ocurrió un error al intentar subir la imagen, verifique su conexión a internet y vuelva a intentarlo más tarde.")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {}
                                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Only handles results with RESULT_OK; code 1 is the camera capture and code 2 is the gallery
     * pick, and both end by saving a JPEG and calling upload().
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {

                // Searches the storage root for the file named in cameraClick(); the camera wrote
                // the capture there through EXTRA_OUTPUT.
                File file = new File(Environment.getExternalStorageDirectory()
                        .toString());
                for (File temp : file.listFiles()) {
                    if (temp.getName().equals(this.photoName)) {
                        file = temp;
                        break;
                    }
                }
                try {
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    String path = file.getAbsolutePath();

                    Bitmap bitmap = BitmapFactory.decodeFile(path, bitmapOptions);

                    // get center square of image
                    if (bitmap.getWidth() >= bitmap.getHeight()) {
                        // Cuts the largest centred square from the capture, e.g. 4000x3000 gives x
                        // offset 2000-1500=500 and a 3000x3000 square, and 3000x4000 uses y offset
                        // 500 instead.
                        bitmap = Bitmap.createBitmap(
                                bitmap,
                                bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                                0,
                                bitmap.getHeight(),
                                bitmap.getHeight()
                        );
                    } else {
                        bitmap = Bitmap.createBitmap(
                                bitmap,
                                0,
                                bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                                bitmap.getWidth(),
                                bitmap.getWidth()
                        );
                    }

                    // save bitmap to file
                    String path2 = Environment.getExternalStorageDirectory().toString();
                    OutputStream fOut = null;
                    // Both branches write to "req_images" under the storage root; mkdirs() does
                    // nothing when the folder already exists.
                    File folder = new File(path2 + "/req_images");
                    folder.mkdirs();
                    // The name uses a random number from 0 to 9999, so an older file with the same
                    // name can exist and is deleted before writing.
                    String s = "Image-" + new Random().nextInt(10000) + ".jpg";
                    File file2 = new File(folder, s);

                    if (file2.exists()) file2.delete();
                    try {
                        fOut = new FileOutputStream(file2);
                        // Writes a JPEG at quality 90 and passes its absolute path to upload();
                        // any exception here is printed, and no upload starts if the write fails
                        // before upload().
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                        String photoPath = file2.getAbsolutePath();
                        upload(photoPath);

                        fOut.flush();
                        fOut.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String fullPathToFile = Environment.getExternalStorageDirectory() + File.separator + "Phoenix" + File.separator + "default";

                    // remove bitmap from memory
                    bitmap.recycle();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == 2) {

                // The gallery Uri is turned into a file path by Util.picturePath; if that path
                // cannot be decoded into a bitmap, the method returns without uploading.
                String picturePath = Util.picturePath(this, data.getData());

                Bitmap thumbnail = BitmapFactory.decodeFile(picturePath);
                if (thumbnail == null) {
                    return;
                }

                // Util.scaleDown is given 512 and true before saving, so gallery images are not
                // saved at their full size.
                thumbnail = Util.scaleDown(thumbnail, 512, true);

                // correct orientation
                try {
                    // If Util.rotateBitmapOrientation throws IOException, the error is printed and
                    // the bitmap is kept as it was before the call.
                    thumbnail = Util.rotateBitmapOrientation(thumbnail, picturePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Save this bitmap to a file.
                String path2 = Environment.getExternalStorageDirectory().toString();
                OutputStream fOut = null;
                File folder = new File(path2 + "/req_images");
                folder.mkdirs();
                String s = "Image-" + new Random().nextInt(10000) + ".jpg";
                File file2 = new File(folder, s);

                if (file2.exists()) file2.delete();
                try {
                    fOut = new FileOutputStream(file2);
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, fOut);

                    String photoPath = file2.getAbsolutePath();
                    upload(photoPath);

                    fOut.flush();
                    fOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Frees the bitmap's pixel memory once it has been written to the file.
                thumbnail.recycle();
            }
        }
    }

    //Marshmallow Android Permission fix
    public boolean requestForPermission(){
        // Below Android M, permissions are granted at install time, so this returns true there; on
        // newer versions it asks for both storage permissions when writing is not granted and
        // returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!canAccessExternalSd()) {
                //If permission is not granted returning false
                requestPermissions(EXTERNAL_PERMS, EXTERNAL_REQUEST);
                return false;
            }
        }
        return true;
    }

    /**
     * Only the write permission is checked here, even though EXTERNAL_PERMS asks for read as well.
     */
    public boolean canAccessExternalSd() {
        return (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    /**
     * True only when the permission is granted at the time of the call.
     */
    private boolean hasPermission(String perm) {
        return(ContextCompat.checkSelfPermission( this, perm) == PackageManager.PERMISSION_GRANTED);
    }

    // END CAMERA - GALERY methods

}
