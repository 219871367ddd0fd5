package com.example.ligup.ligup.util.extraComponents;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.ligup.ligup.R;

/**
 * Opened by the splash when the remote configuration answers "forced_update". It only offers the
 * store; back is ignored, so the app can't be used past this screen.
 */
public class ForceUpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.force_update);

        ((TextView) findViewById(R.id.titleTextView)).setText("Actualización Requerida");
        ((TextView) findViewById(R.id.messageTextView)).setText("Es necesario actualizar a la última versión de esta aplicación para poder seguir usándola.");

        Button updateButton = (Button) findViewById(R.id.updateButton);
        updateButton.setText("Actualizar");
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leads past the update.
    }
}
