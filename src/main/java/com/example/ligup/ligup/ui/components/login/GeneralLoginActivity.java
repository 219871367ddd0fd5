package com.example.ligup.ligup.ui.components.login;

import android.app.Activity;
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
import com.example.ligup.ligup.models.entities.headers.UserLoginHeader;
import com.example.ligup.ligup.models.entities.objects.UserEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.events.admin.ChampionshipEventListAdminActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.util.postObject.LoginMemory;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Username and password login. A user with a token is stored as "user" in "ligup.preferences",
 * the same key the splash reads back and the 401 handling clears, and the home screen is opened
 * again so that it shows the logged-in menu.
 */
public class GeneralLoginActivity extends AppCompatActivity {

    private EditText usernameEditText;
    private EditText passwordEditText;
    private View mLoginFormView;
    private View mProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_login);

        usernameEditText = (EditText) findViewById(R.id.usernameEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);

        ((Button) findViewById(R.id.backButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((Button) findViewById(R.id.loginButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }

    private void attemptLogin() {
        Util.hideKeyboard(this);
        String username = usernameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();

        if (username.equals("") || password.equals("")) {
            showMessage("Ingrese su usuario y contraseña.");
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

        connectionService.getUserLogin(new LoginMemory(username, password, null), new Callback<UserLoginHeader>() {
            @Override
            public void success(UserLoginHeader userLoginHeader, Response response) {
                if (isFinishing()) return;
                showProgress(false);
                String message = logIn(GeneralLoginActivity.this, userLoginHeader);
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
     * Logs in the user of a login answer and opens home in place of the login screen, or returns
     * the message to show. In a build that the splash collapsed to one championship's one sport
     * (eventPermisions), the championship admin landing opens in place of home. Only a user that
     * carries a token is logged in; every request that needs the session sends it as X-Auth-Token.
     * The user is stored under "user", serialized as the UserEntry that SplashScreenActivity
     * reads, and is the logged-in user at once.
     */
    public static String logIn(Activity activity, UserLoginHeader userLoginHeader) {
        if (userLoginHeader != null && userLoginHeader.getData() != null && "false".equals(userLoginHeader.getError()) && userLoginHeader.getData().getApi_token() != null) {
            UserEntry user = userLoginHeader.getData();
            SharedPreferences.Editor editor = activity.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).edit();
            editor.putString("user", user.serialize());
            editor.commit();
            Util.userLogin = user;
            Intent intent = new Intent().setClass(activity, Constants.eventPermisions ? ChampionshipEventListAdminActivity.class : GeneralHomeActivity.class);
            intent.putExtra("menuType", 2);
            activity.startActivity(intent);
            activity.finish();
            return null;
        } else if (userLoginHeader != null && userLoginHeader.getData() != null && userLoginHeader.getData().getMessage() != null && !userLoginHeader.getData().getMessage().equals("")) {
            return userLoginHeader.getData().getMessage();
        }
        return "Usuario o contraseña incorrectos.";
    }

    private void showMessage(String message) {
        new AlertDialog.Builder(GeneralLoginActivity.this)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void showProgress(boolean show) {
        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
