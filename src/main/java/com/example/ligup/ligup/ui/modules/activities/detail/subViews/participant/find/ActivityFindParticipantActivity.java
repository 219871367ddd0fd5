/*
 * Looks up users to add as participants. The trimmed text decides between two requests, and each
 * posts a one-property JSON body with the logged-in user's token. The RUT lookup answers with a
 * single user or a list of messages, and that user is wrapped in a one-item list. The name search
 * answers with a list directly. Any non-empty result goes through showFound to the results screen.
 * Failures from both requests go through errorData.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.find;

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

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.FoundParticipantHeader;
import com.example.ligup.ligup.models.entities.headers.UserLoginMultipleMessageHeader;
import com.example.ligup.ligup.models.entities.objects.UserEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.find.participantsFound.ActivityParticipantsFoundActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

/**
 * Finds participants by RUT (users/find) or by name (users/search) with the logged-in user's
 * token. The users found go to ActivityParticipantsFoundActivity through
 * Util.foundParticipantsMemories.
 */
public class ActivityFindParticipantActivity extends AppCompatActivity {

    /**
     * The search form, which holds the field and find button, is swapped with the spinner by
     * showProgress.
     */
    private EditText searchEditText;
    private View searchView;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_participant_search);

        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchView = findViewById(R.id.searchView);
        progressBar = findViewById(R.id.progress);

        ((Button) findViewById(R.id.backButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((Button) findViewById(R.id.findButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                find();
            }
        });
    }

    /**
     * Validates the text and the network, then sends one of two requests depending on whether the
     * text looks like a RUT.
     */
    private void find() {
        Util.hideKeyboard(this);
        String text = searchEditText.getText().toString().trim();
        // An empty search is rejected before any request is built.
        if (text.equals("")) {
            showMessage("Ingrese un nombre o RUT.");
            return;
        }
        if (!Util.isNetworkConnected(this)) {
            showMessage("Error al intentar contactar con el servidor, verifique su conexión a internet");
            return;
        }

        showProgress(true);
        ConnectionService connectionService = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build()
                .create(ConnectionService.class);
        // One body object that gets exactly one property, "rut" or "name", depending on the
        // branch.
        JsonObject body = new JsonObject();

        // Digits with a final check digit are a RUT, written with its "-" as the other screens do;
        // anything else is a name.
        if (text.matches("[0-9]+-?[0-9kK]")) {
            body.addProperty("rut", Util.formatRut(text));
            // The content type is passed explicitly along with the token, and the JSON text is
            // sent as-is.
            connectionService.getParticipantByRut("application/json", Util.userLogin.getApi_token(), new TypedString(body.toString()), new Callback<UserLoginMultipleMessageHeader>() {
                @Override
                public void success(UserLoginMultipleMessageHeader header, Response response) {
                    if (isFinishing()) return;
                    showProgress(false);
                    // Success needs data and an error field that is exactly the string "false".
                    if (header != null && header.getData() != null && "false".equals(header.getError())) {
                        List<UserEntry> users = new ArrayList<>();
                        // The one user of the answer goes into a list, so both searches give
                        // showFound the same type.
                        users.add(header.getData().transformToOneMessage());
                        showFound(users);
                    } else if (header != null && header.getData() != null && header.getData().getMessage() != null && header.getData().getMessage().size() > 0) {
                        showMessage(header.getData().getMessage().get(0));
                    } else {
                        showMessage("No se encontraron participantes.");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // errorData does its own isFinishing check and restores the form.
                    errorData(error);
                }
            });
        } else {
            body.addProperty("name", text);
            connectionService.getParticipantByName("application/json", Util.userLogin.getApi_token(), new TypedString(body.toString()), new Callback<FoundParticipantHeader>() {
                @Override
                public void success(FoundParticipantHeader header, Response response) {
                    if (isFinishing()) return;
                    showProgress(false);
                    // An empty list is reported the same way as no data at all.
                    if (header != null && header.getData() != null && header.getData().size() > 0) {
                        showFound(header.getData());
                    } else {
                        showMessage("No se encontraron participantes.");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    errorData(error);
                }
            });
        }
    }

    /**
     * The list is placed in the static field before the results screen starts, because that is
     * where the results screen reads it. This screen stays underneath, so back returns to the
     * search.
     */
    private void showFound(List<UserEntry> users) {
        Util.foundParticipantsMemories = users;
        Intent intent = new Intent().setClass(ActivityFindParticipantActivity.this, ActivityParticipantsFoundActivity.class);
        startActivity(intent);
    }

    /**
     * A "401 Unauthorized" ends the session as on the other screens; any other failure leaves
     * the form to try again.
     */
    private void errorData(RetrofitError error) {
        // A failure that arrives after the screen is closing shows nothing.
        if (isFinishing()) return;
        showProgress(false);
        // Only the exact message "401 Unauthorized" counts as an expired session.
        if (error != null && error.getMessage() != null && error.getMessage().equals("401 Unauthorized")) {
            new AlertDialog.Builder(ActivityFindParticipantActivity.this)
                    .setTitle("Error")
                    .setMessage("Sesión expirada")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Wipes every key in "ligup.preferences", and only when a user is
                            // stored. The in-memory user is cleared in both cases.
                            SharedPreferences sharedPreferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                            if (sharedPreferences.getString("user", null) != null) {
                                sharedPreferences.edit().clear().commit();
                            }
                            Util.userLogin = null;
                            // Home opens with the same menuType extra that logIn uses.
                            Intent intent = new Intent().setClass(ActivityFindParticipantActivity.this, GeneralHomeActivity.class);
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

    /**
     * An error dialog whose Ok button only dismisses it.
     */
    private void showMessage(String message) {
        new AlertDialog.Builder(ActivityFindParticipantActivity.this)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Every success and failure path calls this with false before showing anything, so the form
     * always returns.
     */
    private void showProgress(boolean show) {
        searchView.setVisibility(show ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
