/*
 * Shows a WebView only after a connectivity check, then routes the page's links to other screens.
 * onCreate and the retry button both run Checknet, whose background check decides on the main
 * thread whether to show the retry panel or the WebView and call loadpage. loadpage sets up the
 * WebView, registers the Adjust bridge and loads a page keyed by the device's Android ID; each
 * finished page gets the FCM and Adjust tokens through its sendToken function.
 * shouldOverrideUrlLoading writes shared static fields on HdwalpUtilityUnity and reads the isStop
 * flag kept by onStop and onResume before leaving.
 */
package com.melvivik.scrraprro;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.adjust.sdk.webbridge.AdjustBridge;

import java.net.InetAddress;

public class TracmePreviewActivity extends AppCompatActivity {
    private WebView hdwalpwebview;
    private Context hdwalpcontext;
    private Handler handler;
    /**
     * True between onStop and the next onResume; deep-link navigation checks it so startActivity
     * and finish run only while the activity is not stopped.
     */
    private boolean isStop = false;
    private Button retry;
    private LinearLayout retryPanel;
    private String FireBaseInstanceId;
    private String token;
    /**
     * Passed as the second argument of the page's sendToken call.
     */
    private final String AdjustToken = "ADJUST_APP_TOKEN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracmeactivity_preview);
        hdwalpcontext = this;
        handler = new Handler();
        retry = findViewById(R.id.retryclick);
        retryPanel = findViewById(R.id.checkclick);
        hdwalpwebview = findViewById(R.id.hdwalpwebview);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Checknet().execute();
            }
        });
        // The WebView loads nothing until this first check reports success.
        new Checknet().execute();
    }

    public void loadpage() {
        hdwalpwebview.getSettings().setDomStorageEnabled(true);
        hdwalpwebview.getSettings().setJavaScriptEnabled(true);
        hdwalpwebview.setWebChromeClient(new WebChromeClient());
        hdwalpwebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Read again on every finished page load, so each load calls sendToken again.
                token = HdwalpUtilityUnity.getFCMToken(TracmePreviewActivity.this);
                // A null or empty token goes through a javascript: URL, where a null one appears
                // in the script as the text null; a non-empty token uses evaluateJavascript, which
                // exists from API 19, and below that nothing is sent.
                if (token == null || token.isEmpty()) {
                    hdwalpwebview.loadUrl("javascript:sendToken('" + token + "','" + AdjustToken + "');");
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        hdwalpwebview.evaluateJavascript("sendToken('" + token + "','" + AdjustToken + "');", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https links itself; every other
                // URL reaches the return true below, so the WebView never loads it.
                if (url.startsWith("http")) {
                    // normal link
                    return false;
                } else if (url.startsWith(hdwalpcontext.getResources().getString(R.string.app_scheme) + "://")) {
                    // For an app-scheme link, a non-empty query such as a=1 is stored in
                    // HdwalpUtilityUnity.myurldata and turns isAdsVisible off before the link is
                    // opened with ACTION_VIEW.
                    String query = Uri.parse(url).getQuery();
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    if (query != null && !query.equals("")) {
                        HdwalpUtilityUnity.myurldata = query;
                        HdwalpUtilityUnity.isAdsVisible = false;
                    }
                    if (!isStop) {
                        startActivity(intent);
                        finish();
                    } else {
                        // wait until the activity is visible again before leaving
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (!isStop) {
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // Re-posts the same runnable, polling once a second until
                                    // onResume clears isStop; onDestroy drops any pending post.
                                    handler.postDelayed(this, 1000);
                                }
                            }
                        }, 1000);
                    }
                } else {
                    // Any other URL is stored in HdwalpUtilityUnity.DMS_content and handed to
                    // ChooseActivity instead of being loaded.
                    HdwalpUtilityUnity.DMS_content = url;
                    startActivity(new Intent(TracmePreviewActivity.this, ChooseActivity.class));
                    finish();
                }

                return true;
            }
        });

        // Registered on each loadpage call and unregistered in onStop and onDestroy; onResume does
        // not register it again.
        AdjustBridge.registerAndGetInstance(getApplication(), hdwalpwebview);
        // Load exceptions are only logged, leaving the WebView visible with no page.
        try {
            hdwalpwebview.loadUrl("https://content.example/com.melvivik.scrraprro.html?" + getDeviceIdFromDevice(hdwalpcontext));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getDeviceIdFromDevice(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing Android ID becomes an empty string, so the URL query is empty rather than the
        // text null.
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = "";
        }
        return deviceId;
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdjustBridge.unregister();
        isStop = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isStop) {
            isStop = false;
        }
    }

    @Override
    protected void onDestroy() {
        AdjustBridge.unregister();
        // Removes a pending deep-link retry so it cannot start an activity after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Empty override: the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * doInBackground runs off the main thread and onPostExecute on it, so only onPostExecute
     * touches views; a new instance is created per check because an AsyncTask executes once.
     */
    class Checknet extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                try {
                    // An active network is not enough; this DNS lookup must also succeed, and any
                    // exception it throws yields false.
                    InetAddress ipAddr = InetAddress.getByName("google.com");
                    if (!ipAddr.equals("")) {
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
            }
            return false;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                hdwalpwebview.setVisibility(View.VISIBLE);
                retryPanel.setVisibility(View.GONE);
                // Every successful check, including a retry, calls loadpage again, which sets up
                // the clients again and reloads the page.
                loadpage();
            } else {
                hdwalpwebview.setVisibility(View.GONE);
                retryPanel.setVisibility(View.VISIBLE);
            }
        }
    }
}
