/*
 * The magnifier's settings screen binds three spinners and five switches to preference keys.
 * bindChoice and bindSwitch first show the stored value, or a default when the key is absent, and
 * then log and write each change with apply. The keys come from KeyCodes and MagnifyActivity, so
 * both screens read the same entries. The FAQ button opens an alert dialog fragment.
 */
package com.dalneren.apps.flashtotorch.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.dalneren.apps.flashtotorch.R;
import com.dalneren.apps.flashtotorch.classes.AnalyticsLogger;
import com.dalneren.apps.flashtotorch.classes.BaseConsentActivity;

import app.torch.FlashModes;
import app.torch.KeyCodes;
import app.torch.UiLabels;
import utils.RefocusIntervals;
import utils.VolumeKeyActions;

/**
 * The magnifier's settings, kept in the reset preferences under the keys MagnifyActivity reads,
 * shown with its defaults and written at once.
 */
public class SettingsActivity extends BaseConsentActivity {

    private static String TAG = "SettingsActivity";

    //device preference key: set once the user answered the consent form
    public static String deviceConsentKey = "dc";

    private AnalyticsLogger logger;
    private SharedPreferences preferences;

    /**
     * A public static nested class, so the fragment manager can recreate the dialog after a
     * configuration change.
     */
    public static class FaqDialogFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The OK button has a null listener, so it only dismisses the dialog.
            return new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.faq_title)
                    .setMessage(R.string.faq_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        logger = new AnalyticsLogger(TAG, this);
        preferences = getSharedPreferences(getString(R.string.sharedPreferences_reset), 0);

        // The defaults apply while a key is absent: continuous-picture focus, refocus AUTO (1) and
        // volume-key CAPTURE (0).
        bindChoice(R.id.sp_focusMode, KeyCodes.keyFocusMode, FlashModes.focusContinuousPicture,
                UiLabels.btnFocusMode, UiLabels.setFocusMode);
        bindChoice(R.id.sp_refocusInterval, KeyCodes.keyRefocusInterval, RefocusIntervals.AUTO,
                UiLabels.btnReFocusTime, UiLabels.autoManualRefocus);
        bindChoice(R.id.sp_volumeKeyAction, KeyCodes.keyVolumeKeyAction, VolumeKeyActions.CAPTURE,
                UiLabels.btnVolumeAction, UiLabels.volumeButtonAction);
        // The three sound switches log under the same labels, so their events name the group
        // rather than the single switch.
        bindSwitch(R.id.sw_shutterSound, KeyCodes.keyShutterSound, UiLabels.btnSoundControl, UiLabels.soundControls);
        bindSwitch(R.id.sw_timerSound, KeyCodes.keyTimerSound, UiLabels.btnSoundControl, UiLabels.soundControls);
        bindSwitch(R.id.sw_focusSound, KeyCodes.keyFocusSound, UiLabels.btnSoundControl, UiLabels.soundControls);
        // These keys belong to MagnifyActivity, which reads the same preference entries.
        bindSwitch(R.id.sw_stopSleep, MagnifyActivity.keepScreenOnKey, UiLabels.swStopSleep, UiLabels.preventSleep);
        bindSwitch(R.id.sw_multiWindow, MagnifyActivity.multiWindowKey, UiLabels.swMultiWindow, UiLabels.multiWindowSupport);

        findViewById(R.id.btn_faq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                        UiLabels.btnFaq, UiLabels.openFaqs);
                // "qs" is the fragment-manager tag of the dialog.
                new FaqDialogFragment().show(getSupportFragmentManager(), "qs");
            }
        });
    }

    //shows the stored choice (the spinner position is the stored value) and stores a new one
    private void bindChoice(int spinnerId, final String key, int defaultValue,
                            final String labelId, final String labelName) {
        Spinner spinner = findViewById(spinnerId);
        // The stored int is used as the spinner position, so it must lie inside the entries; a
        // stored 1 for refocus selects the second entry, AUTO.
        spinner.setSelection(preferences.getInt(key, defaultValue));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The listener also fires for the position set above; only a change is stored.
                if (position == preferences.getInt(key, defaultValue)) return;
                // Choosing the default while no key is stored also counts as no change, so the key
                // stays absent and nothing is logged.
                logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType, labelId, labelName);
                // apply writes in the background; the value is read back on the next getInt.
                preferences.edit().putInt(key, position).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void bindSwitch(int switchId, final String key, final String labelId, final String labelName) {
        SwitchCompat toggle = findViewById(switchId);
        // Every switch defaults to on until it is turned off.
        toggle.setChecked(preferences.getBoolean(key, true));
        // The listener is attached after setChecked, so showing the stored value neither logs nor
        // writes.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                logger.logContentSelected(AnalyticsLogger.UiElementTypes.switchType, labelId, labelName);
                preferences.edit().putBoolean(key, checked).apply();
            }
        });
    }
}
