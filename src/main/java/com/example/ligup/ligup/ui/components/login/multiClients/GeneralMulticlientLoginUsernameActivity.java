/*
 * Logs in against a chosen client in two requests that share state through fields. findClients
 * sends the trimmed username as a query filter and gets the clients it belongs to: none shows a
 * message, one is selected at once, several are offered in a picker. selectClient stores the
 * client and reveals the password step. attemptLogin then posts username, password and that
 * client's subdomain, and hands the answer to GeneralLoginActivity.logIn, which stores the session
 * and leaves this screen. customersEntry and customersUsername together make sure the login goes
 * out only for the username the client was found for.
 */
package com.example.ligup.ligup.ui.components.login.multiClients;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.CustomersHeader;
import com.example.ligup.ligup.models.entities.headers.UserLoginHeader;
import com.example.ligup.ligup.models.entities.objects.CustomersEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.components.login.GeneralLoginActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.util.postObject.LoginMemory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Multi-client login. The username comes first and the clients it belongs to are asked for;
 * with more than one the user picks the client, whose subdomain then goes with the password in
 * the login. The logged-in user is stored the same way as in GeneralLoginActivity.
 */
public class GeneralMulticlientLoginUsernameActivity extends AppCompatActivity {

    private EditText usernameEditText;
    private EditText passwordEditText;
    /**
     * The password step. findClients hides it on every lookup and only selectClient shows it
     * again.
     */
    private View passwordView;
    private TextView customerTextView;
    private View mLoginFormView;
    private View mProgressView;
    /**
     * The client picked for customersUsername. It is null until a client is chosen and is reset at
     * the start of each lookup, and attemptLogin refuses to run while it is null.
     */
    private CustomersEntry customersEntry;
    /**
     * The trimmed username of the last lookup. attemptLogin compares the field against it, so a
     * subdomain is never sent with a username it was not looked up for.
     */
    private String customersUsername;
    /**
     * A single Retrofit service built once in onCreate and used by both the client lookup and the
     * login.
     */
    private ConnectionService connectionService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_multiclient_login_username);

        usernameEditText = (EditText) findViewById(R.id.usernameEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        passwordView = findViewById(R.id.passwordView);
        customerTextView = (TextView) findViewById(R.id.customerTextView);
        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);

        connectionService = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build()
                .create(ConnectionService.class);

        ((Button) findViewById(R.id.backButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((Button) findViewById(R.id.continueButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step one: look up the clients of the typed username.
                findClients();
            }
        });

        ((Button) findViewById(R.id.loginButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step two: this only gets past validation after a client has been selected.
                attemptLogin();
            }
        });
    }

    /**
     * Validates the username and checks the network, then resets the client state and asks the
     * server which clients the username belongs to.
     */
    private void findClients() {
        Util.hideKeyboard(this);
        String username = usernameEditText.getText().toString().trim();
        if (username.equals("")) {
            showMessage("Ingrese su usuario.");
            return;
        }
        if (!Util.isNetworkConnected(this)) {
            showMessage("Error al intentar contactar con el servidor, verifique su conexión a internet");
            return;
        }
        // A new username asks again for its clients and hides the password step until one is
        // chosen.
        customersEntry = null;
        customersUsername = username;
        passwordView.setVisibility(View.GONE);
        showProgress(true);
        String filter;
        // Encodes the username so that spaces, "&" or "+" stay inside one query value. For
        // example, "ana perez" is sent as "?username=ana+perez". UTF-8 is supported on every Java
        // platform, so the unencoded fallback is not reached in practice.
        try {
            filter = "?username=" + URLEncoder.encode(username, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            filter = "?username=" + username;
        }
        connectionService.getUserclients(filter, new Callback<CustomersHeader>() {
            @Override
            public void success(CustomersHeader customersHeader, Response response) {
                // The answer can arrive after back has closed the screen, and then nothing more is
                // shown.
                if (isFinishing()) return;
                showProgress(false);
                // A null header, null data and an empty list all mean the username has no client.
                if (customersHeader == null || customersHeader.getData() == null || customersHeader.getData().size() < 1) {
                    showMessage("El usuario no pertenece a ningún cliente.");
                } else if (customersHeader.getData().size() == 1) {
                    selectClient(customersHeader.getData().get(0));
                } else {
                    // Names are copied in list order, so the picker position matches the clients
                    // index. With clients [A, B], tapping the second name gives which = 1 and
                    // selects B.
                    final List<CustomersEntry> clients = customersHeader.getData();
                    String[] names = new String[clients.size()];
                    for (int i = 0; i < clients.size(); i++) {
                        names[i] = clients.get(i).getName();
                    }
                    new AlertDialog.Builder(GeneralMulticlientLoginUsernameActivity.this)
                            .setTitle("Seleccione un cliente")
                            .setItems(names, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    selectClient(clients.get(which));
                                }
                            })
                            .show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isFinishing()) return;
                showProgress(false);
                showMessage("Error al intentar contactar con el servidor, verifique su conexión a internet");
            }
        });
    }

    /**
     * Records the client and shows its name above the password step. customersUsername was already
     * set by findClients.
     */
    private void selectClient(CustomersEntry customer) {
        customersEntry = customer;
        customerTextView.setText(customer.getName());
        passwordView.setVisibility(View.VISIBLE);
    }

    private void attemptLogin() {
        Util.hideKeyboard(this);
        String username = usernameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        // Any of four cases gives the same message: no client chosen, the username edited since
        // the lookup (looked up "ana", field now "anab"), an empty username or an empty password.
        if (customersEntry == null || !username.equals(customersUsername) || username.equals("") || password.equals("")) {
            showMessage("Ingrese su usuario y contraseña.");
            return;
        }
        if (!Util.isNetworkConnected(this)) {
            showMessage("Error al intentar contactar con el servidor, verifique su conexión a internet");
            return;
        }
        showProgress(true);
        // The chosen client's subdomain goes in as the third value, where the plain login passes
        // null.
        connectionService.getUserLogin(new LoginMemory(username, password, customersEntry.getSubdomain()), new Callback<UserLoginHeader>() {
            @Override
            public void success(UserLoginHeader userLoginHeader, Response response) {
                if (isFinishing()) return;
                showProgress(false);
                // logIn returns null after it has opened the next screen and finished this one.
                // Otherwise it returns the text to show.
                String message = GeneralLoginActivity.logIn(GeneralMulticlientLoginUsernameActivity.this, userLoginHeader);
                if (message != null) showMessage(message);
            }

            @Override
            public void failure(RetrofitError error) {
                if (isFinishing()) return;
                showProgress(false);
                showMessage("Error al intentar contactar con el servidor, verifique su conexión a internet");
            }
        });
    }

    /**
     * An error dialog whose Ok button only dismisses it.
     */
    private void showMessage(String message) {
        new AlertDialog.Builder(GeneralMulticlientLoginUsernameActivity.this)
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
     * Swaps the form for the spinner. Every callback calls this with false first, so the form
     * returns whatever the outcome.
     */
    private void showProgress(boolean show) {
        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
