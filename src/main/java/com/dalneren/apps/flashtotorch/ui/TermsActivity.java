package com.dalneren.apps.flashtotorch.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dalneren.apps.flashtotorch.R;

/**
 * The terms gate: BaseConsentActivity restarts the task here while the accepted terms version is
 * older than R.integer.term_Version, carrying the original intent in Intent.EXTRA_INTENT.
 */
public class TermsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the key and value BaseConsentActivity checks. The gate stays passed
                // until R.integer.term_Version is raised.
                getSharedPreferences(getString(R.string.sharedPreferences_device), Context.MODE_PRIVATE)
                        .edit()
                        .putInt("Terms_Version", getResources().getInteger(R.integer.term_Version))
                        .apply();
                // Null when this screen was started directly. In that case the app falls back to
                // MainActivity.
                Intent next = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
                startActivity(next != null ? next : new Intent(TermsActivity.this, MainActivity.class));
                // Finished so Back does not return to the terms.
                finish();
            }
        });
        // Declining stores nothing, so the next start asks again.
        findViewById(R.id.btn_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
