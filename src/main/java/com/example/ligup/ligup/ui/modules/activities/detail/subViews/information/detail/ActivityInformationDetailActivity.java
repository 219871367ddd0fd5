/*
 * Shows the title and HTML description of the activity held in the shared Util.activityEntry, with
 * a back button that closes the screen. When that shared entry is null, the fields stay empty and
 * SplashScreenActivity is started instead.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.information.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bugsnag.android.Bugsnag;
import com.example.ligup.ligup.R;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.SplashScreenActivity;
import com.example.ligup.ligup.util.Util;

public class ActivityInformationDetailActivity extends AppCompatActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_detail);
        if(Constants.bugTrackerOn) {
            Bugsnag.init(this);
        }
        TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
        TextView descriptionTextView = (TextView)findViewById(R.id.descriptionTextView);
        // Without LinkMovementMethod, links in the HTML description would show but could not be
        // tapped.
        descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        Button backButton = (Button)findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });
        // Util.activityEntry is static state set by another screen. This activity is not finished
        // in the else branch, so it stays under the splash screen in the back stack.
        if(Util.activityEntry != null) {
            titleTextView.setText(Util.activityEntry.getName());
            descriptionTextView.setText(Html.fromHtml(Util.activityEntry.getdescription()));
        } else {
            Intent i = new Intent().setClass(this, SplashScreenActivity.class);
            startActivity(i);
        }
    }
}
