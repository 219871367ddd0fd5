/*
 * Works from static Util state that the caller sets before opening the screen. onCreate shows one
 * of two parts of message_detail: the read-only notice filled from Util.messageMemory, or the
 * compose form wired to sendMessage. sendMessage checks the text, posts a JSON body with the
 * logged-in user's token, and on an answer with data updates the shared list and finishes. A
 * failure or an empty answer brings the form back. A "401 Unauthorized" answer ends the session.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.message.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.MessageResponseHeader;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

/**
 * Shows the notice in Util.messageMemory. When it is null, the screen writes a new notice for
 * Util.activityEntry instead; once posted, the notice heads the shared list and refreshData 2
 * makes the activity detail redraw its messages tab.
 */
public class ActivityMessageDetailActivity extends AppCompatActivity {

    /**
     * Assigned only in compose mode, which is also the only mode where sendMessage can be reached.
     */
    private EditText contentEditText;
    private View newMessageView;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_detail);

        ((Button) findViewById(R.id.backButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        View messageView = findViewById(R.id.messageView);
        newMessageView = findViewById(R.id.newMessageView);
        progressBar = findViewById(R.id.progress);

        // Which mode opens depends only on whether the caller left a notice in Util.messageMemory.
        if (Util.messageMemory != null) {
            titleTextView.setText("Mensaje");
            messageView.setVisibility(View.VISIBLE);
            newMessageView.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.contentTextView)).setText(Util.messageMemory.getContent());
            ((TextView) findViewById(R.id.dateTextView)).setText(Util.convertDateFormater(Util.messageMemory.getCreated_at(), 1));
        } else {
            titleTextView.setText("Nuevo mensaje");
            messageView.setVisibility(View.GONE);
            newMessageView.setVisibility(View.VISIBLE);
            // The send button is wired only here, so sendMessage never runs with this field null.
            contentEditText = (EditText) findViewById(R.id.contentEditText);
            ((Button) findViewById(R.id.sendButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage();
                }
            });
        }
    }

    /**
     * Trims the text, so "   " counts as empty and is rejected before any request is made.
     */
    private void sendMessage() {
        Util.hideKeyboard(this);
        String content = contentEditText.getText().toString().trim();
        if (content.equals("")) {
            showMessage("Escriba el mensaje.");
            return;
        }
        if (!Util.isNetworkConnected(this)) {
            showMessage("Error al intentar contactar con el servidor, verifique su conexión a internet");
            return;
        }

        // The notice is tied to the activity the same way the list asks for it.
        JsonObject body = new JsonObject();
        body.addProperty("entity_type", "Activity");
        // Util.activityEntry must be set by the screen that opened this one; its id ties the
        // notice to that activity.
        body.addProperty("entity_id", Util.activityEntry.getId());
        body.addProperty("content", content);

        // The form is hidden while posting so a second tap cannot send the notice twice. Both
        // failure paths show it again.
        newMessageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        ConnectionService connectionService = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build()
                .create(ConnectionService.class);
        // The token travels as its own argument. The body goes as a TypedString so the JSON text
        // is sent exactly as built.
        connectionService.setMessages(Util.userLogin.getApi_token(), new TypedString(body.toString()), new Callback<MessageResponseHeader>() {
            @Override
            public void success(MessageResponseHeader messageResponseHeader, Response response) {
                if (isFinishing()) return;
                progressBar.setVisibility(View.GONE);
                // Only a non-null data object counts as sent. A body without data is treated as a
                // failed send.
                if (messageResponseHeader != null && messageResponseHeader.getData() != null) {
                    // The shared list may not exist yet. In that case only the refresh flag is
                    // set.
                    if (Util.messageMemories != null) {
                        // Inserted at index 0 so the new notice is first, without reloading the
                        // list.
                        Util.messageMemories.add(0, messageResponseHeader.getData());
                    }
                    // Set before finish() so the value is already in place when the screen
                    // underneath resumes.
                    Util.refreshData = 2;
                    finish();
                } else {
                    // The form comes back with its text kept, so the user can send again without
                    // retyping.
                    newMessageView.setVisibility(View.VISIBLE);
                    showMessage("No se pudo enviar el mensaje, intente nuevamente.");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isFinishing()) return;
                progressBar.setVisibility(View.GONE);
                newMessageView.setVisibility(View.VISIBLE);
                // Expiry is recognised only by the exact error message "401 Unauthorized". Every
                // other error, including other HTTP codes, gets the generic connection message.
                if (error != null && error.getMessage() != null && error.getMessage().equals("401 Unauthorized")) {
                    new AlertDialog.Builder(ActivityMessageDetailActivity.this)
                            .setTitle("Error")
                            .setMessage("Sesión expirada")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // clear() empties the whole "ligup.preferences" file, not just
                                    // "user". It runs only when a user is actually stored.
                                    SharedPreferences sharedPreferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                    if (sharedPreferences.getString("user", null) != null) {
                                        sharedPreferences.edit().clear().commit();
                                    }
                                    // The in-memory user is cleared either way, and home opens
                                    // with the same menuType extra that logIn sends.
                                    Util.userLogin = null;
                                    Intent intent = new Intent().setClass(ActivityMessageDetailActivity.this, GeneralHomeActivity.class);
                                    intent.putExtra("menuType", 2);
                                    startActivity(intent);
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    showMessage("Error al intentar contactar con el servidor, verifique su conexión a internet");
                }
            }
        });
    }

    /**
     * An error dialog with a single Ok button that only dismisses it.
     */
    private void showMessage(String message) {
        new AlertDialog.Builder(ActivityMessageDetailActivity.this)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
