/*
 * Runs the setup flow from the welcome screen to the speaker controls under Robolectric, against
 * speakers installed with StandInSpeakers, and checks both the screens shown and the speaker's
 * state afterwards. Tests move through the flow by waiting in showing until a given fragment is
 * resumed on top with a given text, then acting through tap. tap finds visible text without regard
 * to case and clicks the nearest clickable view that holds it. Activities started for a result are
 * built by startedForResult from the caller's recorded intent and ended by finishedForResult,
 * which hands the result back and follows what the caller starts next, so the flow crosses
 * activities as it would on a device. Installed speakers are removed in tearDown, and the one test
 * that changes SDK_INT restores it in finally.
 */
package com.garnelix.logiux.newjackcity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.garnelix.logiux.newjackcity.activity.GetStartedActivity;
import com.garnelix.logiux.newjackcity.activity.MainActivity;
import com.garnelix.logiux.newjackcity.activity.OnboardingActivity;
import com.garnelix.logiux.newjackcity.activity.TourActivity;
import com.garnelix.logiux.newjackcity.fragment.FirmwareUpdateFragment;
import com.garnelix.logiux.newjackcity.fragment.OnboardingAlexaIntroFragment;
import com.garnelix.logiux.newjackcity.fragment.OnboardingSetupDoneFragment;
import com.garnelix.logiux.newjackcity.fragment.OnboardingWifi5GhzIntroFragment;
import com.garnelix.logiux.newjackcity.fragment.OnboardingWifiConnectFragment;
import com.garnelix.logiux.newjackcity.fragment.OnboardingWifiSelectFragment;
import com.garnelix.logiux.newjackcity.fragment.PairSpeakerFragment;
import com.garnelix.logiux.newjackcity.fragment.SpeakerControlsFragment;
import com.garnelix.logiux.newjackcity.fragment.SppOnlyBTPairingFragment;
import com.garnelix.logiux.newjackcity.manager.DeviceChronicler;
import com.garnelix.logiux.newjackcity.manager.Prefs;
import com.garnelix.standin.speaker.SpeakerCore;
import com.garnelix.standin.speaker.SpeakerState;
import com.garnelix.standin.speaker.StandInSocketShadow;
import com.garnelix.standin.speaker.StandInSpeakers;
import com.garnelix.standin.speaker.WifiNetwork;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new user sets up a speaker from the welcome screen: the onboarding wizard, end to end. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInSocketShadow.class)
public class OnboardingJobsTest {

    /**
     * Bluetooth address shared by every installed speaker and by the assertions that look up the
     * connected device.
     */
    private static final String ADDRESS = "C0:28:8D:00:11:22";

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so no installed speaker is still installed when the
        // next test starts.
        StandInSpeakers.uninstallCurrent();
    }

    @Test
    public void newUserSetsUpASpeakerFromTheWelcomeScreenToItsControls() {
        // Each starting setting differs from what setup should leave: language 5, trigger-word
        // language 7, install mode 1 and BLE remote off become 0, 0, 0 and on, so the final
        // asserts prove the wizard wrote each one.
        StandInSpeakers speakers = StandInSpeakers.install(StandInSpeakers.speaker(ADDRESS, "Kitchen").audioLink()
                .networks(WifiNetwork.wpa2("Home", 1, 6, -50, "secret-pass"), WifiNetwork.open("Cafe", 2, 11, -70))
                .with(state -> {
                    state.language = 5;
                    state.triggerWordLanguage = 7;
                    state.otaInstallMode = 1;
                    state.bleRemoteOn = false;
                }));
        SpeakerCore speaker = speakers.speaker(ADDRESS);

        // Onboarding has not been done, so start must open the welcome screen; the cast fails
        // otherwise.
        GetStartedActivity welcome = (GetStartedActivity) AppRunner.start();
        tap(welcome, "Get started");
        // Get started only records a start for result; the onboarding activity is built here from
        // that intent.
        ActivityController<OnboardingActivity> setup = startedForResult(welcome, OnboardingActivity.class);
        OnboardingActivity onboarding = setup.get();

        // Every step waits for its screen and button before tapping, because screens switch only
        // after queued work has run.
        showing(onboarding, PairSpeakerFragment.class, "Next");
        tap(onboarding, "Next");
        showing(onboarding, OnboardingWifi5GhzIntroFragment.class, "Next");
        tap(onboarding, "Next");
        joinWifi(onboarding, "Home", "secret-pass");
        showing(onboarding, OnboardingWifiConnectFragment.class, "Finish");
        tap(onboarding, "Finish");
        showing(onboarding, FirmwareUpdateFragment.class, "Next");
        tap(onboarding, "Next");
        skipVoiceAssistant(onboarding);
        showing(onboarding, OnboardingSetupDoneFragment.class, "Done");
        tap(onboarding, "Done");

        // Setup's result is handed back to the welcome screen, which then starts MainActivity;
        // follow returns that activity.
        Activity home = finishedForResult(setup, welcome);
        assertEquals(MainActivity.class, home.getClass());
        // The controls count as ready only once that fragment is on top and the speaker's name is
        // drawn on screen.
        AppRunner.waitUntil("the speaker's controls", 30,
                () -> AppRunner.topFragment((FragmentActivity) home, R.id.containerView) instanceof SpeakerControlsFragment
                        && AppRunner.screenTexts(home).contains("Kitchen"));
        assertEquals(ADDRESS, DeviceManager.getInstance().getConnectedDevice().getAddress());
        assertTrue(DeviceChronicler.get().isDeviceKnown(ADDRESS));
        assertTrue(Prefs.get().isOnboardingDone());
        // Reads the speaker's state while holding its monitor, so these reads cannot interleave
        // with other code that synchronizes on the same object.
        synchronized (speaker) {
            assertEquals("Home", speaker.state().connectedNetwork.ssid);
            assertTrue(speaker.state().bleRemoteOn);
            assertEquals(0, speaker.state().language); // the phone's language, English
            assertEquals(0, speaker.state().triggerWordLanguage);
            assertEquals(0, speaker.state().otaInstallMode); // updates install by themselves
        }
    }

    @Test
    public void bluetoothSwitchedOffWhileLookingForTheSpeakerRaisesItsAlert() {
        StandInSpeakers.install(StandInSpeakers.speaker(ADDRESS, "Kitchen").audioLink());
        OnboardingActivity onboarding = startSetup().get();
        showing(onboarding, PairSpeakerFragment.class, "Next");

        // Both the adapter's state and the state-changed broadcast are set, so a receiver that
        // checks the adapter again also finds it off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        onboarding.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));

        String title = onboarding.getString(R.string.pair_speaker_bt_disable_alert_title);
        // There may be no dialog yet, hence the null check; texts reads the dialog's own window,
        // not the activity's.
        AppRunner.waitUntil("the Bluetooth alert", 5, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(title));
    }

    @Test
    public void wrongWifiPasswordShowsTheAuthenticationErrorAndLeavesTheSpeakerOffWifi() {
        StandInSpeakers speakers = StandInSpeakers.install(StandInSpeakers.speaker(ADDRESS, "Kitchen").audioLink()
                .networks(WifiNetwork.wpa2("Home", 1, 6, -50, "secret-pass")));
        SpeakerCore speaker = speakers.speaker(ADDRESS);
        OnboardingActivity onboarding = startSetup().get();
        showing(onboarding, PairSpeakerFragment.class, "Next");
        tap(onboarding, "Next");
        showing(onboarding, OnboardingWifi5GhzIntroFragment.class, "Next");
        tap(onboarding, "Next");

        // The same path as a good join, with a password that does not match the one the network
        // was installed with.
        joinWifi(onboarding, "Home", "not-the-pass");

        AppRunner.waitUntil("the authentication error", 20, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(
                        onboarding.getString(R.string.wifi_connect_error_authentication_failed_title)));
        // The password form stays on screen behind the error, so the user can try again.
        assertTrue(onboarding.findViewById(R.id.form).isShown());
        synchronized (speaker) {
            // No connected network, wifiState 0 and no saved networks: the failed attempt left
            // nothing behind on the speaker.
            assertNull(speaker.state().connectedNetwork);
            assertEquals(0, speaker.state().wifiState);
            assertTrue(speaker.state().savedNetworks.isEmpty());
        }
    }

    @Test
    public void phoneWithoutBlePairsTheSpeakerInBluetoothSettingsAndSetsItUpOverClassicBluetooth() {
        // Saved so the finally block can restore it; the field is static, so a leftover value
        // would change every later test run in the same JVM.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M); // before BLE phones
        try {
            StandInSpeakers speakers = StandInSpeakers.install(StandInSpeakers.speaker(ADDRESS, "Kitchen").noBle()
                    .networks(WifiNetwork.wpa2("Home", 1, 6, -50, "secret-pass")));
            ActivityController<OnboardingActivity> setup = startSetup();
            OnboardingActivity onboarding = setup.get();

            showing(onboarding, SppOnlyBTPairingFragment.class, "Settings");
            tap(onboarding, "Settings");
            // The Settings button opens the system Bluetooth settings; the test checks that intent
            // and then does the pairing itself.
            assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(onboarding).getNextStartedActivity().getAction());
            // Stopping the activity, pairing, then restarting and resuming it mirrors leaving for
            // Settings and coming back, so the activity's stop and resume paths run around the
            // pairing.
            setup.pause().stop();
            speakers.pairClassic(ADDRESS); // in the phone's Bluetooth settings
            setup.restart().resume();

            showing(onboarding, SppOnlyBTPairingFragment.class, onboarding.getString(R.string.bt_pairing_complete_title));
            tap(onboarding, "Next");
            showing(onboarding, OnboardingWifi5GhzIntroFragment.class, "Next");
            Device device = DeviceManager.getInstance().getConnectedDevice();
            assertEquals(ADDRESS, device.getAddress());
            // The connection the app opened is classic SPP, not BLE.
            assertEquals(ConnectionType.SPP, device.getConnection().getConnectionType());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void tourShowsItsFivePagesLearnMoreOpensSupportAndCloseReturnsToTheWelcomeScreen() {
        GetStartedActivity welcome = (GetStartedActivity) AppRunner.start();
        tap(welcome, "Take the tour");
        TourActivity tour = startedForResult(welcome, TourActivity.class).get();

        ViewPager pages = tour.findViewById(R.id.viewPager);
        // The tour has five pages, indices 0 to 4.
        assertEquals(5, pages.getAdapter().getCount());
        // Index 4 is the last page, which holds the learn-more link; the one-second idle lets the
        // page change run before the tap.
        pages.setCurrentItem(4);
        AppRunner.idle(Duration.ofSeconds(1));
        tap(tour, tour.getString(R.string.general_learn_more));
        Intent browser = shadowOf(tour).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(tour.getString(R.string.support_link), browser.getDataString());

        // The close button must finish the tour; follow then returns the activity that is on top
        // again, which must be the welcome screen.
        tour.findViewById(R.id.closeButton).performClick();
        assertTrue(tour.isFinishing());
        assertEquals(GetStartedActivity.class, AppRunner.follow(tour).getClass());
    }

    // ---- the user's hands ----

    private static ActivityController<OnboardingActivity> startSetup() {
        // The same opening as the first test: welcome screen, Get started, then the onboarding
        // activity built from the started intent.
        GetStartedActivity welcome = (GetStartedActivity) AppRunner.start();
        tap(welcome, "Get started");
        return startedForResult(welcome, OnboardingActivity.class);
    }

    private static void joinWifi(OnboardingActivity onboarding, String ssid, String password) {
        // The network list shows each ssid as a row; tapping it opens the connect screen, whose
        // password field is filled directly before Connect.
        showing(onboarding, OnboardingWifiSelectFragment.class, ssid);
        tap(onboarding, ssid);
        showing(onboarding, OnboardingWifiConnectFragment.class, "Connect");
        ((EditText) onboarding.findViewById(R.id.passwordInput)).setText(password);
        tap(onboarding, "Connect");
    }

    private static void skipVoiceAssistant(OnboardingActivity onboarding) {
        // The intro screen has no text to wait for, so any resumed intro screen counts. Its skip
        // button opens a dialog whose own Skip button is then tapped.
        showing(onboarding, OnboardingAlexaIntroFragment.class, null);
        onboarding.findViewById(R.id.skipButton).performClick();
        AppRunner.idle(Duration.ofMillis(300));
        tapIn(ShadowDialog.getLatestDialog(), "Skip");
    }

    /** Waits until this screen is on top and shows this text (null: any). */
    private static void showing(FragmentActivity activity, Class<? extends Fragment> screen, String text) {
        // The label names the screen and, if given, the text, as in PairSpeakerFragment showing
        // "Next". isResumed keeps the wait going while a fragment is added but not yet live.
        AppRunner.waitUntil(screen.getSimpleName() + (text == null ? "" : " showing \"" + text + "\""), 30, () -> {
            Fragment top = AppRunner.topFragment(activity, R.id.containerView);
            return screen.isInstance(top) && top.isResumed()
                    && (text == null || find(activity.getWindow().getDecorView(), text) != null);
        });
    }

    /** Taps the visible view showing this text (or the row that holds it), as a user would. */
    private static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    private static void tapIn(Dialog dialog, String text) {
        assertTrue("a dialog is showing", dialog != null && dialog.isShowing());
        tap(dialog.getWindow().getDecorView(), text);
    }

    private static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            // On a miss, the error lists every visible text under root, which shows what was on
            // screen instead.
            throw new AssertionError("no \"" + text + "\" on screen: " + texts(root));
        }
        // Climbs to the nearest ancestor with a click listener, stopping at the top of the window
        // where the parent is no longer a View, and clicks there.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRunner.idle(Duration.ofMillis(200));
    }

    private static View find(View view, String text) {
        // A hidden view hides its whole subtree, so text on a screen that is not shown never
        // matches.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Case is ignored, so "Get started" also matches a label drawn as "GET STARTED".
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried from last to first, so when views overlap, the one drawn on top
            // is found first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Collects the non-empty texts of visible views in child order, skipping hidden subtrees; used
     * to check dialog contents and for failure messages.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    // ---- activities started for a result, as Android runs them ----

    /** Creates the activity {@code from} started for a result, with its caller set. */
    private static <T extends Activity> ActivityController<T> startedForResult(Activity from, Class<T> type) {
        // Fails unless the caller's last start for result was for this activity type.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        // Robolectric also records the same start in the plain started-activity queue; draining it
        // here stops a later getNextStartedActivity from returning it.
        shadowOf(from).getNextStartedActivity(); // the same start, as a plain one
        ActivityController<T> controller = Robolectric.buildActivity(type, next.intent);
        // Setting the calling activity lets the new activity's getCallingActivity see the caller,
        // as a real start for result would.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(from, from.getClass()));
        // setup runs the activity through create, start and resume, so its first screen is live
        // when this returns.
        controller.setup();
        AppRunner.idle(Duration.ofMillis(100));
        return controller;
    }

    /** Waits for the activity to finish, ends it, hands its result to its caller and follows what that starts. */
    private static Activity finishedForResult(ActivityController<? extends Activity> controller, Activity caller) {
        Activity activity = controller.get();
        AppRunner.waitUntil(activity.getClass().getSimpleName() + " to finish", 30, activity::isFinishing);
        // The shadow is kept before the activity is destroyed, and the result code and intent are
        // read from it afterwards.
        ShadowActivity shadow = shadowOf(activity);
        controller.pause().stop().destroy();
        // The activity's own intent is handed over as the request, so the caller gets its result
        // matched to the start for result that it made.
        shadowOf(caller).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        AppRunner.idle(Duration.ofMillis(100));
        return AppRunner.follow(caller);
    }
}
