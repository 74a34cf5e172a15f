/*
 * Shows its layout as a light: the window is kept on, its brightness is forced to full each time
 * the activity resumes, and the system bars are hidden in sticky immersive mode whenever the
 * window gains focus. The close button finishes the activity.
 */
package com.dalneren.apps.flashtotorch.ui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatButton;

import com.dalneren.apps.flashtotorch.R;
import com.dalneren.apps.flashtotorch.classes.BaseConsentActivity;

public class ScreenLightActivity extends BaseConsentActivity {
    public void btn_cloScr(View view) {
        finish();
    }

    private void setMaxBrightness() {
        /* Merke: 0 ist die dunkelste Stufe, 1.0 ist die hellste Stufe */
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        this.getWindow().setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_light);

        // Keeps the display from sleeping while this activity is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AppCompatButton btn_cloScr = findViewById(R.id.btn_cloScr);
        btn_cloScr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_cloScr(view);
            }
        });
    };

    @Override
    public void onResume(){
        super.onResume();

        // Applied on every resume, not only in onCreate, so the override is in place each time the
        // screen returns to the foreground.
        setMaxBrightness();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus){
            // Applied on each focus gain so the bars hide again after something else, such as a
            // dialog, had focus.
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }


}
