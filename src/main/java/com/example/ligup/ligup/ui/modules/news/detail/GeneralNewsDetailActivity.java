/*
 * Shows one news item that another screen has already stored in Util.newsEntry, so that field must
 * be set before this activity starts. onCreate does all the work in one pass: it fills the body,
 * date, title and header image, then wires the share and back buttons, then builds one row per
 * attached document. Every read of the entry is guarded against null, so a missing field just
 * leaves that view unchanged or hidden. The toolbar up arrow and the back button both close the
 * activity.
 */
package com.example.ligup.ligup.ui.modules.news.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugsnag.android.Bugsnag;
import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.DocumentEntry;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.squareup.picasso.Picasso;

public class GeneralNewsDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news);
        // Crash reporting starts only when Constants.bugTrackerOn is set.
        if(Constants.bugTrackerOn)
            Bugsnag.init(this);

        // The custom up arrow is shown only when a championship with a non-empty id is selected,
        // so the bar looks different depending on the app's shared state.
        if(Util.championship != null && Util.championship.getId() != null && !Util.championship.getId().equals("")){
            //setting back button to outside scope
            ActionBar ab = getSupportActionBar();
            Bitmap bmpInitial = ((BitmapDrawable)getResources().getDrawable (R.drawable.last_track_left_arrow)).getBitmap();
            // The arrow bitmap is rescaled to a fixed 45 by 45 pixels, whatever its source size or
            // the screen density.
            Bitmap bmpFinish = Bitmap.createScaledBitmap(bmpInitial,(int)45,(int)45,true);
            BitmapDrawable icon = new BitmapDrawable(getResources(), bmpFinish);
            if(GeneralNewsDetailActivity.this.getSupportActionBar() != null)
                GeneralNewsDetailActivity.this.getSupportActionBar().setHomeAsUpIndicator(icon);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        TextView descriptionTextView = (TextView) findViewById(R.id.descriptionTextView);
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        TextView dateTextView = (TextView) findViewById(R.id.dateTextView);
        Button shareButton = (Button) findViewById(R.id.shareButton);

        // Needed so that links inside the HTML body can be tapped, not just shown.
        descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        if(Util.newsEntry != null && Util.newsEntry.getBody() != null)
            descriptionTextView.setText(Html.fromHtml(Util.newsEntry.getBody()));
        // A date that is null, empty, or equal to that fixed all-zero string counts as missing and
        // gets the no-date text instead.
        if(Util.newsEntry != null && Util.newsEntry.getPublished_date() != null && !Util.newsEntry.getPublished_date().equals("") && !Util.newsEntry.getPublished_date().equals("-0001-11-30 00:00:00")){
            dateTextView.setText("Publicado el " + Util.convertDateFormater(Util.newsEntry.getPublished_date(), 1));
        } else {
            dateTextView.setText("Sin fecha de publicación");
        }
        if(Util.newsEntry != null && Util.newsEntry.getHeader() != null)
            titleTextView.setText(Util.newsEntry.getHeader());

        if(Util.newsEntry != null && Util.newsEntry.getPhoto() != null && !Util.newsEntry.getPhoto().isEmpty()){
            ImageView titleImageView = (ImageView) findViewById(R.id.titleImageView);
            // Header image URL is endpoint + "/imagecache/activity_preview/" + photo; fit() with
            // centerCrop() scales it to the view's bounds and crops the excess.
            Picasso.with(this).load(Constants.endpoint + "/imagecache/activity_preview/" + Util.newsEntry.getPhoto()).centerCrop().fit().into(titleImageView);
        }

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // Clears the chooser from the task when the task is reset, so returning to the app
                // lands back here.
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                // Subject is the app name, a dash and the headline, and it is left out when the
                // headline is null.
                if(Util.newsEntry != null && Util.newsEntry.getHeader() != null){
                    share.putExtra(Intent.EXTRA_SUBJECT,
                            getResources().getString(R.string.app_name) + " - " + Util.newsEntry.getHeader());
                }

                if(Util.newsEntry != null && Util.newsEntry.getId() != null){
                    // Shared text is the public link endpoint + "/noticias/" + id, so a null id
                    // shares no text at all.
                    share.putExtra(Intent.EXTRA_TEXT, Constants.endpoint + "/noticias/" + Util.newsEntry.getId());
                }
                startActivity(Intent.createChooser(share, "Share link!"));

            }
        });

        Button backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralNewsDetailActivity.this.finish();
            }
        });

        // The documents section stays hidden unless the entry has at least one document.
        View documentsCell = findViewById(R.id.news_documents_cell);
        if(Util.newsEntry != null && Util.newsEntry.getDocuments() != null && Util.newsEntry.getDocuments().size() > 0) {
            for(final DocumentEntry documentEntry : Util.newsEntry.getDocuments()){
                View documentView = getLayoutInflater().inflate(R.layout.cell_activity_information_documents, null, false);

                TextView nameTextView = (TextView) documentView.findViewById(R.id.nameTextView);
                ImageView iconImageView = (ImageView) documentView.findViewById(R.id.iconImageView);
                Button documentButton = (Button) documentView.findViewById(R.id.documentButton);

                String documentIcon = "";
                // The extension is the text after the last dot, for example "files/plan.v2.docx"
                // gives "docx" and the doc icon; a URL with no dot yields its whole text and falls
                // to the default.
                String[] parts = documentEntry.getUrl().split("\\.");
                if(parts.length > 0){
                    // Matching is exact and case-sensitive, so "PDF" or any unlisted type falls
                    // through to the pdf icon.
                    if(parts[parts.length - 1].equals("pdf")){
                        documentIcon = Constants.endpoint + "/img/pdf.png";
                    } else if(parts[parts.length - 1].equals("doc") || parts[parts.length - 1].equals("docx")){
                        documentIcon = Constants.endpoint + "/img/doc.png";
                    } else if(parts[parts.length - 1].equals("xls") || parts[parts.length - 1].equals("xlsx")){
                        documentIcon = Constants.endpoint + "/img/xls.png";
                    } else if(parts[parts.length - 1].equals("ppt") || parts[parts.length - 1].equals("pptx")){
                        documentIcon = Constants.endpoint + "/img/ppt.png";
                    } else if(parts[parts.length - 1].equals("jpg") || parts[parts.length - 1].equals("jpeg")){
                        documentIcon = Constants.endpoint + "/img/jpg.png";
                    } else if(parts[parts.length - 1].equals("png")){
                        documentIcon = Constants.endpoint + "/img/png.png";
                    } else {
                        documentIcon = Constants.endpoint + "/img/pdf.png";
                    }
                    Picasso.with(this).load(documentIcon).into(iconImageView);
                }

                documentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the file from the S3 bucket with the entry's url as the key;
                        // resolveActivity guards against ActivityNotFoundException when no app can
                        // handle the link.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + Constants.awss3BucketName + ".s3.amazonaws.com/" + documentEntry.getUrl()));
                        if (browserIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(browserIntent);
                        }
                    }
                });

                // The document name passes through the shared date formatter in mode 2 before
                // display.
                nameTextView.setText(Util.convertDateFormater(documentEntry.getName(), 2));
                LinearLayout news_documents_container = (LinearLayout) findViewById(R.id.news_documents_container);
                // Rows are appended in the order the entry lists its documents.
                news_documents_container.addView(documentView);
                documentsCell.setVisibility(View.VISIBLE);
            }
            documentsCell.setVisibility(View.VISIBLE);
        } else {
            documentsCell.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar up arrow behaves exactly like the back button.
            case android.R.id.home:
                GeneralNewsDetailActivity.this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
