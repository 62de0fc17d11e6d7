/*
 * Opens the link stored in HdwalpUtilityUnity.DMS_content through the system app chooser, then
 * finishes at once, so this screen shows no UI of its own.
 */
package com.melvivik.scrraprro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ChooseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HdwalpUtilityUnity.DMS_content));
        startActivity(Intent.createChooser(intent, null));
        finish();
    }
}
