package com.example.ligup.ligup.ui.components.payment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.util.Constants;

/**
 * Shows the payment page of a reservation. The "url" extra holds the payment order code, and the
 * page is Constants.endpoint + "/payment/" + code. The callers start this screen without waiting
 * for a result, so back simply closes it.
 */
public class GeneralPaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_payment);

        ((Button) findViewById(R.id.backButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Keeps the payment pages and their redirects inside this screen instead of a browser.
        webView.setWebViewClient(new WebViewClient());

        String code = getIntent().getStringExtra("url");
        if (code != null) {
            webView.loadUrl(Constants.endpoint + "/payment/" + code);
        }
    }
}
