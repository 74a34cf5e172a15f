/*
 * Robolectric tests of the banner and the interstitial, each starting from newProcess state with a
 * TorchService ready to bind. The banner is checked through the fragment's argSize argument and
 * through whether its container holds a MaxAdView. The interstitial is checked through the
 * MyApplicationClass counters after repeated taps on the magnifier button.
 */
package com.dalneren.apps.flashtotorch;

import static com.dalneren.apps.flashtotorch.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.applovin.mediation.ads.MaxAdView;
import com.dalneren.apps.flashtotorch.classes.AdManager;
import com.dalneren.apps.flashtotorch.classes.BannerAdFragment;
import com.dalneren.apps.flashtotorch.classes.MyApplicationClass;
import com.dalneren.apps.flashtotorch.ui.MagnifyActivity;
import com.dalneren.apps.flashtotorch.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private MainActivity main;

    @Before
    public void setUp() {
        newProcess();
        // Gives MainActivity's bindService in onStart a service to connect to.
        torchService();
    }

    private Fragment banner() {
        return main.getSupportFragmentManager().findFragmentById(R.id.adView);
    }

    private int bannerState() {
        // The banner's current AdState is read back from the fragment's arguments.
        return banner().getArguments().getInt(BannerAdFragment.argSize);
    }

    private MaxAdView bannerView() {
        ViewGroup container = banner().getView().findViewById(R.id.adContainer);
        View view = container.getChildAt(0);
        // Null while the container holds a placeholder or nothing.
        return view instanceof MaxAdView ? (MaxAdView) view : null;
    }

    @Test
    public void aPlaceholderUntilConsentThenTheBanner() {
        termsAccepted();
        main = start(MainActivity.class).get();
        assertEquals(AdManager.AdState.NOT_READY, bannerState());
        assertNull(bannerView());

        // Answering consent, here non-personal, switches the placeholder to the real banner in
        // IDLE.
        answerConsent(false);
        assertEquals(AdManager.AdState.IDLE, bannerState());
        assertNotNull(bannerView());
    }

    @Test
    public void clicksEscalateTheBannerAndTheCountdownsDecayBack() {
        main = startAnswered(MainActivity.class).get();
        // Worked case: the first click leaves IDLE, the second steps to SECONDARY and the third to
        // PRIMARY.
        bannerView().performClick();
        idle();
        assertEquals(AdManager.AdState.IDLE, bannerState());
        bannerView().performClick();
        idle();
        assertEquals(AdManager.AdState.SECONDARY, bannerState());
        bannerView().performClick();
        idle();
        assertEquals(AdManager.AdState.PRIMARY, bannerState());

        // Cf_TS: each state lasts 60 seconds
        ShadowLooper.idleMainLooper(62, TimeUnit.SECONDS);
        // Each 62-second wait passes one state's lifetime, so the banner steps down one state at a
        // time: PRIMARY to SECONDARY, then to IDLE.
        assertEquals(AdManager.AdState.SECONDARY, bannerState());
        ShadowLooper.idleMainLooper(62, TimeUnit.SECONDS);
        assertEquals(AdManager.AdState.IDLE, bannerState());
    }

    private void openMagnifier(int times) {
        for (int i = 0; i < times; i++) {
            main.findViewById(R.id.btn_magnify).performClick();
            // Idling after each tap runs the interstitial callback and the start of the screen.
            idle();
        }
    }

    @Test
    public void theInterstitialIsShownOnlyPastItsThresholdsAndCooldown() {
        main = startAnswered(MainActivity.class).get();
        // more than 5 actions in all and more than 3 before the first one
        openMagnifier(5);
        // Five opens show no interstitial; the sixth shows one and resets actionsSinceAd.
        assertEquals(0, MyApplicationClass.interstitialCount);
        openMagnifier(1);
        assertEquals(1, MyApplicationClass.interstitialCount);
        assertEquals(0, MyApplicationClass.actionsSinceAd);

        // more than 5 actions between two, and not within the 60 seconds cooldown
        openMagnifier(6);
        assertEquals(1, MyApplicationClass.interstitialCount);
        // Six more opens within the cooldown show nothing; after 61 seconds, one open shows the
        // second interstitial.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        openMagnifier(1);
        assertEquals(2, MyApplicationClass.interstitialCount);
    }

    @Test
    public void anInterstitialThatFailsToShowStillOpensTheScreen() {
        main = startAnswered(MainActivity.class).get();
        openMagnifier(5);
        // Clears the earlier starts, so the assertion below sees only the start caused by the
        // sixth open.
        shadowOf(main).clearNextStartedActivities();
        main.finish();
        openMagnifier(1);
        // With the activity finished, no interstitial is counted, yet MagnifyActivity still
        // starts.
        assertEquals(0, MyApplicationClass.interstitialCount);
        assertEquals(MagnifyActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
