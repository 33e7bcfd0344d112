package com.garnelix.logiux.newjackcity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garnelix.logiux.newjackcity.activity.MainActivity;
import com.garnelix.logiux.newjackcity.activity.SpeakerSettingsWifiActivity;
import com.garnelix.logiux.newjackcity.fragment.AllSpeakerModelsHelpFragment;
import com.garnelix.logiux.newjackcity.fragment.SecureSPPFragment;
import com.garnelix.logiux.newjackcity.fragment.SpeakerControlsFragment;
import com.garnelix.logiux.newjackcity.fragment.SpeakerSettingsFragment;
import com.garnelix.logiux.newjackcity.fragment.SpeakerSettingsWifiConnectFragment;
import com.garnelix.logiux.newjackcity.fragment.SpeakerSettingsWifiSelectFragment;
import com.garnelix.logiux.newjackcity.fragment.WifiConnectionInfoFragment;
import com.garnelix.standin.speaker.SpeakerCore;
import com.garnelix.standin.speaker.StandInSocketShadow;
import com.garnelix.standin.speaker.StandInSpeakers;
import com.garnelix.standin.speaker.WifiNetwork;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.connection.ConnectionType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The speaker's Wi-Fi from its settings, and the secure classic link it may need first. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInSocketShadow.class)
public class SpeakerWifiJobsTest {

    /**
     * The only speaker in these tests; the join test also expects it back as the
     * ARG_INITIAL_ADDRESS extra.
     */
    private static final String ADDRESS = "C0:28:8D:00:11:22";

    private MainActivity main;
    /**
     * Taken by startWifiSettings; returnToMain delivers the finished activity's result against
     * this intent, so it must run after startWifiSettings.
     */
    private ShadowActivity.IntentForResult wifiRequest;

    @After
    public void tearDown() {
        StandInSpeakers.uninstallCurrent();
    }

    @Test
    public void joinsANetworkWithItsPassword() {
        SpeakerCore speaker = StandInSpeakers.install(StandInSpeakers.speaker(ADDRESS, "Kitchen").audioLink()
                .networks(WifiNetwork.wpa2("Home", 1, 6, 60, "correct horse"))).speaker(ADDRESS);
        SpeakerSettingsWifiActivity wifi = openWifiSettings(speaker);

        SpeakerSettingsWifiConnectFragment connect = choose(wifi, "Home", SpeakerSettingsWifiConnectFragment.class);
        typeAndConnect(connect, "correct horse");

        // On success the Wi-Fi activity finishes itself; by then the speaker must be on Home with
        // wifiState 3.
        AppRunner.waitUntil("the Wi-Fi settings to close", 20, wifi::isFinishing);
        synchronized (speaker) {
            assertEquals("Home", speaker.state().connectedNetwork.ssid);
            assertEquals(3, speaker.state().wifiState);
        }
        // Result code and address extra are read from the finished activity before returnToMain
        // passes them on, after which settings must be on top again.
        assertEquals(1, shadowOf(wifi).getResultCode());
        assertEquals(ADDRESS, shadowOf(wifi).getResultIntent().getStringExtra(MainActivity.ARG_INITIAL_ADDRESS));
        returnToMain(wifi);
        assertTrue(AppRunner.topFragment(main, R.id.containerView) instanceof SpeakerSettingsFragment);
    }

    @Test
    public void wrongPasswordShowsTheAuthenticationError() {
        SpeakerCore speaker = StandInSpeakers.install(StandInSpeakers.speaker(ADDRESS, "Kitchen").audioLink()
                .networks(WifiNetwork.wpa2("Home", 1, 6, 60, "correct horse"))).speaker(ADDRESS);
        SpeakerSettingsWifiActivity wifi = openWifiSettings(speaker);

        SpeakerSettingsWifiConnectFragment connect = choose(wifi, "Home", SpeakerSettingsWifiConnectFragment.class);
        typeAndConnect(connect, "battery staple");

        String title = wifi.getString(R.string.wifi_connect_error_authentication_failed_title);
        // With the wrong password no network may be connected, and the password field must still
        // show so the user can try again.
        AppRunner.waitUntil("the authentication error", 20, () -> dialogShows(title));
        synchronized (speaker) {
            assertNull(speaker.state().connectedNetwork);
        }
        assertTrue(connect.getView().findViewById(R.id.passwordInput).isShown());
    }

    @Test
    public void forgetsASavedNetwork() {
        // Office is only put among the saved networks; choosing it opens its info screen rather
        // than the password screen.
        WifiNetwork office = WifiNetwork.wpa2("Office", 2, 11, 50, "open sesame");
        SpeakerCore speaker = StandInSpeakers.install(StandInSpeakers.speaker(ADDRESS, "Kitchen").audioLink()
                .with(state -> state.savedNetworks.add(office))).speaker(ADDRESS);
        SpeakerSettingsWifiActivity wifi = openWifiSettings(speaker);

        WifiConnectionInfoFragment info = choose(wifi, "Office", WifiConnectionInfoFragment.class);
        info.getView().findViewById(R.id.forgetNetworkButton).performClick();

        AppRunner.waitUntil("the network list again", 20,
                () -> AppRunner.topFragment(wifi, R.id.container_view) instanceof SpeakerSettingsWifiSelectFragment);
        synchronized (speaker) {
            assertTrue(speaker.state().savedNetworks.isEmpty());
        }
        // Two seconds let the list refresh before the check that the Office row is gone.
        AppRunner.idle(Duration.ofSeconds(2));
        assertNull(itemShowing(wifi, "Office"));
    }

    @Test
    public void secureLinkComesFirstAndEndsInTheWifiList() {
        // Without audioLink this speaker is reached over BLE, so the Wi-Fi row leads to the secure
        // link first.
        StandInSpeakers speakers = StandInSpeakers.install(StandInSpeakers.speaker(ADDRESS, "Kitchen")
                .networks(WifiNetwork.wpa2("Home", 1, 6, 60, "correct horse")));
        SpeakerCore speaker = speakers.speaker(ADDRESS);
        leaveForBluetoothSettings(speaker);
        synchronized (speaker) {
            assertEquals(0, speaker.state().bluetoothState);
        }

        // The classic pairing happens while MainActivity is stopped, as it would during a visit to
        // the system settings.
        inBackground(() -> speakers.pairClassic(ADDRESS));

        // Once back, the app asks for the Wi-Fi settings without another tap and must by then be
        // connected over SPP.
        AppRunner.waitUntil("the Wi-Fi settings", 30, this::wifiSettingsRequested);
        assertEquals(ConnectionType.SPP, DeviceManager.getInstance().getConnectedDevice().getConnection().getConnectionType());
        SpeakerSettingsWifiActivity wifi = startWifiSettings();
        AppRunner.waitUntil("the network list", 20, () -> itemShowing(wifi, "Home") != null);
    }

    @Test
    public void secureLinkTimeoutOffersRetryAndHelp() {
        SpeakerCore speaker = StandInSpeakers.install(StandInSpeakers.speaker(ADDRESS, "Kitchen")).speaker(ADDRESS);
        leaveForBluetoothSettings(speaker);

        // Nothing is paired while away, so after resuming the app must run into its pairing
        // timeout.
        inBackground(() -> { /* the user comes back without pairing */ });

        String title = main.getString(R.string.bt_pairing_timeout_title);
        AppRunner.waitUntil("the pairing timeout", 30, () -> dialogShows(title));
        AlertDialog timeout = (AlertDialog) ShadowDialog.getLatestDialog();
        // The timeout offers Retry as its positive button; the negative one must open the help for
        // all speaker models.
        assertEquals(main.getString(R.string.general_retry), timeout.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        timeout.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.waitUntil("the speaker models help", 10,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof AllSpeakerModelsHelpFragment);
    }

    // ------------------------------------------------------------------ steps

    /** The home screen connected to the known speaker, then its settings from the controls' menu. */
    private SpeakerSettingsFragment openSettings(SpeakerCore speaker, ConnectionType type) {
        // The speaker is registered with the given link type before launch; unlike the settings
        // tests, the overflow is clicked once with no retry.
        AppRunner.knownSpeaker(speaker.state(), type);
        main = (MainActivity) AppRunner.start();
        AppRunner.waitUntil("the speaker's connection", 30, () -> DeviceManager.getInstance().getConnectedDevice() != null);
        AppRunner.waitUntil("the speaker's controls", 10,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof SpeakerControlsFragment);
        AppRunner.idle(Duration.ofMillis(500));
        shadowOf(main).clickMenuItem(R.id.action_overflow);
        AppRunner.waitUntil("the speaker's settings", 10,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof SpeakerSettingsFragment);
        AppRunner.idle(Duration.ofMillis(500));
        return (SpeakerSettingsFragment) AppRunner.topFragment(main, R.id.containerView);
    }

    /** A speaker on the classic link: the Wi-Fi row opens the Wi-Fi settings at once. */
    private SpeakerSettingsWifiActivity openWifiSettings(SpeakerCore speaker) {
        // Over SPP the Wi-Fi row asks straight for SpeakerSettingsWifiActivity, which is then
        // started by hand.
        SpeakerSettingsFragment settings = openSettings(speaker, ConnectionType.SPP);
        settings.getView().findViewById(R.id.wifiAction).performClick();
        AppRunner.waitUntil("the Wi-Fi settings", 10, this::wifiSettingsRequested);
        return startWifiSettings();
    }

    /** On a BLE-only speaker the Wi-Fi row asks for the secure link; going on opens the system Bluetooth settings. */
    private void leaveForBluetoothSettings(SpeakerCore speaker) {
        SpeakerSettingsFragment settings = openSettings(speaker, ConnectionType.BLE);
        settings.getView().findViewById(R.id.wifiAction).performClick();
        AppRunner.waitUntil("the secure link alert", 10,
                () -> dialogShows(main.getString(R.string.pair_speaker_secure_title)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppRunner.waitUntil("the secure link screen", 10,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof SecureSPPFragment);
        AppRunner.waitUntil("the system Bluetooth settings", 20, () -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && Settings.ACTION_BLUETOOTH_SETTINGS.equals(next.getAction());
        });
        // The Bluetooth settings intent is taken off the recorded starts once it has been seen.
        shadowOf(main).getNextStartedActivity();
    }

    /** The home screen goes to the background (the system's Bluetooth settings on top) while this runs, then comes back. */
    private void inBackground(Runnable meanwhile) {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        // meanwhile runs between onStop and onRestart; the 300 ms idle lets work posted while
        // stopped run before MainActivity comes back.
        meanwhile.run();
        AppRunner.idle(Duration.ofMillis(300));
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
    }

    /** Whether MainActivity asked for the Wi-Fi settings (other activities it started are passed over). */
    private boolean wifiSettingsRequested() {
        ShadowActivity.IntentForResult next;
        // Requests for other activities, including intents with no component, are removed as they
        // are passed over. A true result leaves the Wi-Fi request queued for startWifiSettings.
        while ((next = shadowOf(main).peekNextStartedActivityForResult()) != null
                && (next.intent.getComponent() == null
                || !SpeakerSettingsWifiActivity.class.getName().equals(next.intent.getComponent().getClassName()))) {
            shadowOf(main).getNextStartedActivityForResult();
        }
        return next != null;
    }

    /** Starts the activity MainActivity asked for, as Android would, with MainActivity going to the background. */
    private SpeakerSettingsWifiActivity startWifiSettings() {
        // The order follows Android: MainActivity pauses, the new activity is created, started and
        // resumed by setup(), and only then is MainActivity stopped.
        wifiRequest = shadowOf(main).getNextStartedActivityForResult();
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        SpeakerSettingsWifiActivity wifi = Robolectric.buildActivity(SpeakerSettingsWifiActivity.class, wifiRequest.intent)
                .setup().get();
        instrumentation.callActivityOnStop(main);
        return wifi;
    }

    /** Back on the home screen with the finished activity's result. */
    private void returnToMain(Activity finished) {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // The result is delivered after onStart and before onResume, the point where Android calls
        // onActivityResult.
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        shadowOf(main).receiveResult(wifiRequest.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        instrumentation.callActivityOnResume(main);
        AppRunner.idle(Duration.ofMillis(300));
    }

    private <F extends Fragment> F choose(SpeakerSettingsWifiActivity wifi, String ssid, Class<F> next) {
        // Waits for the row, clicks it, then waits for the expected next fragment and idles 200 ms
        // before casting the top fragment to it.
        AppRunner.waitUntil(ssid + " in the network list", 20, () -> itemShowing(wifi, ssid) != null);
        itemShowing(wifi, ssid).performClick();
        AppRunner.waitUntil("the next Wi-Fi screen", 10, () -> next.isInstance(AppRunner.topFragment(wifi, R.id.container_view)));
        AppRunner.idle(Duration.ofMillis(200));
        return next.cast(AppRunner.topFragment(wifi, R.id.container_view));
    }

    private static void typeAndConnect(SpeakerSettingsWifiConnectFragment connect, String password) {
        ((EditText) connect.getView().findViewById(R.id.passwordInput)).setText(password);
        View button = connect.getView().findViewById(R.id.connectButton);
        assertTrue(button.isEnabled());
        button.performClick();
    }

    /** The row of the network list showing this name, once laid out; null while another screen is on top. */
    private static View itemShowing(SpeakerSettingsWifiActivity wifi, String ssid) {
        Fragment top = AppRunner.topFragment(wifi, R.id.container_view);
        if (!(top instanceof SpeakerSettingsWifiSelectFragment) || top.getView() == null) {
            return null;
        }
        RecyclerView list = top.getView().findViewById(R.id.wifiListView);
        // Only rows the RecyclerView has laid out are searched, so a row scrolled out of view is
        // not found; contentEquals compares the text without turning it into a String.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.wifiName);
            if (name != null && ssid.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean dialogShows(String title) {
        // Only the latest dialog is checked, so an older dialog still showing under a newer one is
        // not seen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(title);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, and empty texts are skipped, so only
        // text a user could read is collected.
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
}
