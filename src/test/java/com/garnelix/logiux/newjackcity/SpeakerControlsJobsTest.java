/*
 * Robolectric tests that drive MainActivity end to end against speakers installed through
 * StandInSpeakers, with StandInSocketShadow registered as a shadow. Each test installs its
 * speakers and records which ones the app already knows through known(). It can mark the first-use
 * screens as seen with tipsSeen(), then starts the activity and waits for a connection.
 * Interaction goes through the real views: clicks, touch events built by drag() and tap(), and
 * permission results handed to the activity. Checks read the speaker's state under its lock with
 * read() and collect the texts of showing dialogs. The fields speakers and main are set by each
 * test and shared by the helpers, so helpers that use them need the install and the start done
 * first.
 */
package com.garnelix.logiux.newjackcity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.garnelix.logiux.newjackcity.activity.MainActivity;
import com.garnelix.logiux.newjackcity.activity.OnboardingActivity;
import com.garnelix.logiux.newjackcity.fragment.AuthorizationFragment;
import com.garnelix.logiux.newjackcity.fragment.PrivacyOptionsFragment;
import com.garnelix.logiux.newjackcity.fragment.SpeakerControlsFragment;
import com.garnelix.logiux.newjackcity.fragment.TutorialFragment;
import com.garnelix.logiux.newjackcity.fragment.dialog.EqualizerDialogFragment;
import com.garnelix.logiux.newjackcity.fragment.dialog.SpeakerControlToggleDialogFragment;
import com.garnelix.logiux.newjackcity.fragment.dialog.SpeakerStatusDialogFragment;
import com.garnelix.logiux.newjackcity.manager.DeviceChronicler;
import com.garnelix.logiux.newjackcity.manager.Prefs;
import com.garnelix.standin.speaker.FeatureTable;
import com.garnelix.standin.speaker.SpeakerCore;
import com.garnelix.standin.speaker.SpeakerState;
import com.garnelix.standin.speaker.StandInSocketShadow;
import com.garnelix.standin.speaker.StandInSpeakers;
import com.garnelix.standin.speaker.WifiNetwork;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.connection.IConnection;
import com.garnelix.ue.centurion.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home and speaker controls: each job from MainActivity against stand-in speakers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInSocketShadow.class)
public class SpeakerControlsJobsTest {

    /**
     * Bluetooth addresses that key each speaker both in StandInSpeakers.speaker(...) and in the
     * device records written by known().
     */
    private static final String KITCHEN = "C0:28:8D:00:11:22";
    private static final String DEN = "88:C6:26:00:33:44";

    /**
     * Set by each test's install call; read(), speakerState() and the tests' speaker calls look
     * speakers up in it.
     */
    private StandInSpeakers speakers;
    /**
     * Set by AppRunner.start(), either in a test or in startConnectedTo(); most helpers look views
     * up in it.
     */
    private MainActivity main;

    /**
     * Runs after every test, so the speakers installed by one test are removed before the next
     * test installs its own.
     */
    @After
    public void tearDown() {
        StandInSpeakers.uninstallCurrent();
    }

    @Test
    public void drawerListsKnownSpeakersConnectsTheChosenOneAndAddsANewOne() {
        // Only Kitchen has audioLink(). Both are recorded as known below, Den with BLE and the
        // smaller added time, Kitchen with SPP.
        speakers = StandInSpeakers.install(StandInSpeakers.speaker(KITCHEN, "Kitchen").audioLink(),
                StandInSpeakers.speaker(DEN, "Den"));
        known(DEN, ConnectionType.BLE, 1000);
        known(KITCHEN, ConnectionType.SPP, 2000);
        tipsSeen();
        startConnectedTo(KITCHEN);

        // The home menu item opens the drawer whose rows drawerRow() searches.
        shadowOf(main).clickMenuItem(android.R.id.home);
        // A row counts as reachable when its title is drawn in black; see isReachable().
        AppRunner.waitUntil("both speakers listed and reachable", 20,
                () -> isReachable(drawerRow("Kitchen")) && isReachable(drawerRow("Den")));
        drawerRow("Den").performClick();

        AppRunner.waitUntil("the Den connected", 30, () -> connectedTo(DEN));
        // Den was recorded with BLE in known(), and the new connection uses that type.
        assertEquals(ConnectionType.BLE, DeviceManager.getInstance().getConnectedDevice().getConnection().getConnectionType());
        // After switching to Den, no link to Kitchen stays open.
        assertEquals(0, speakers.speaker(KITCHEN).linkCount());
        AppRunner.waitUntil("the Den's controls", 10, () -> AppRunner.screenTexts(main).contains("Den"));

        shadowOf(main).clickMenuItem(android.R.id.home);
        // Adding a speaker starts OnboardingActivity for a result, which is why it shows up in
        // getNextStartedActivityForResult().
        main.findViewById(R.id.addSpeaker).performClick();
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unknownClassicLinkedSpeakerRaisesNewSpeakerFoundAndSetupStartsOnboarding() {
        // The Kitchen address carries the name Patio and an audio link but is never passed to
        // known(), so the app meets a linked speaker it has no record of. Only Den is known.
        speakers = StandInSpeakers.install(StandInSpeakers.speaker(KITCHEN, "Patio").audioLink(),
                StandInSpeakers.speaker(DEN, "Den"));
        known(DEN, ConnectionType.BLE, 1000);
        tipsSeen();
        main = (MainActivity) AppRunner.start();

        // The dialog text is formatted with the speaker's name, so it is matched against that
        // exact string.
        AppRunner.waitUntil("the new speaker dialog", 20,
                () -> dialogTexts().contains(main.getString(R.string.speaker_new_speaker_found_description, "Patio")));
        // clickDialogButton() matches the label ignoring case.
        clickDialogButton(main.getString(R.string.general_setup));

        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void bluetoothSwitchedOffRaisesItsAlert() {
        speakers = StandInSpeakers.install(StandInSpeakers.speaker(KITCHEN, "Kitchen").audioLink());
        known(KITCHEN, ConnectionType.SPP, 1000);
        tipsSeen();
        startConnectedTo(KITCHEN);

        // The adapter's state is set before the broadcast, so both agree on STATE_OFF.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // Gives the app time to handle the broadcast and show the alert.
        AppRunner.idle(Duration.ofMillis(200));

        assertTrue(dialogTexts().contains(main.getString(R.string.pair_speaker_bt_disable_alert_title)));
    }

    @Test
    public void locationSwitchedOffRaisesItsAlertWhenBluetoothPermissionsAreAnswered() {
        speakers = StandInSpeakers.install(StandInSpeakers.speaker(KITCHEN, "Kitchen").audioLink());
        known(KITCHEN, ConnectionType.SPP, 1000);
        tipsSeen();
        startConnectedTo(KITCHEN);
        // Location is turned off only after connecting, so it first matters once the grouping flow
        // asks for permissions.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);

        // The grouping button leads to the Bluetooth permission request that the test then answers
        // itself.
        main.findViewById(R.id.groupingButton).performClick();
        AppRunner.idle(Duration.ofMillis(200));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_CODE_BLUETOOTH_PERMISSIONS, request.requestCode);
        // A new int array holds zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is answered as granted.
        int[] granted = new int[request.requestedPermissions.length];
        // The result goes straight to the activity, as it would after the user answers the system
        // prompt.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        AppRunner.idle(Duration.ofMillis(200));

        assertTrue(dialogTexts().contains(main.getString(R.string.pair_speaker_location_services_disable_alert_title)));

        // answered again while the alert is up: the alert stays
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        AppRunner.idle(Duration.ofMillis(200));
        assertTrue(dialogTexts().contains(main.getString(R.string.pair_speaker_location_services_disable_alert_title)));
    }

    @Test
    public void volumeSliderSetsTheSpeakerAndFollowsItsButtons() {
        speakers = StandInSpeakers.install(StandInSpeakers.speaker(KITCHEN, "Kitchen").audioLink());
        known(KITCHEN, ConnectionType.SPP, 1000);
        tipsSeen();
        startConnectedTo(KITCHEN);
        SeekBar bar = main.findViewById(R.id.volumeControlBar);
        // The slider is expected to start at 15, the speaker's volume before any change.
        AppRunner.waitUntil("the speaker's volume on the slider", 10, () -> bar.getProgress() == 15);

        // The exact progress depends on the bar's width and padding, so it is read back below
        // rather than computed.
        drag(bar, 0.75f);
        int chosen = bar.getProgress();
        AppRunner.waitUntil("the speaker at the slider's volume", 10, () -> read(KITCHEN, s -> s.volume) == chosen);

        // A change made on the speaker must flow back to the slider.
        speakers.speaker(KITCHEN).pressVolume(4);
        AppRunner.waitUntil("the slider at the speaker's volume", 10, () -> bar.getProgress() == 4);
    }

    @Test
    public void volumeOnASpeakerWithoutTheVolumeFeatureShowsItsMessage() {
        // Every feature except VOLUME, so the slider is still shown but the speaker does not take
        // volume changes.
        speakers = StandInSpeakers.install(StandInSpeakers.speaker(KITCHEN, "Kitchen").audioLink()
                .features(FeatureTable.full().without(FeatureTable.VOLUME)));
        known(KITCHEN, ConnectionType.SPP, 1000);
        tipsSeen();
        startConnectedTo(KITCHEN);
        SeekBar bar = main.findViewById(R.id.volumeControlBar);

        drag(bar, 0.5f);

        AppRunner.waitUntil("the volume message", 10,
                () -> dialogTexts().contains(main.getString(R.string.home_screen_volume_not_supported_message)));
        // The speaker's volume stays at its starting 15.
        assertEquals(15, (int) read(KITCHEN, s -> s.volume));

        // the phone turned while it shows: the copy that Android rebuilds would have no button to close it
        main.recreate();
        AppRunner.idle(Duration.ofSeconds(1));
        assertFalse(dialogTexts().contains(main.getString(R.string.home_screen_volume_not_supported_message)));
    }

    @Test
    public void microphoneMuteReachesTheSpeakerShowsOnItsButtonAndItsErrorIsShown() {
        speakers = StandInSpeakers.install(StandInSpeakers.speaker(KITCHEN, "Kitchen").audioLink());
        known(KITCHEN, ConnectionType.SPP, 1000);
        tipsSeen();
        startConnectedTo(KITCHEN);
        ImageView micButton = main.findViewById(R.id.microphoneButton);

        micButton.performClick();
        // The chooser lives in the child fragment manager of the controls screen; its off button
        // mutes the microphone.
        dialog(SpeakerControlToggleDialogFragment.TAG).getView().findViewById(R.id.offButton).performClick();
        // The test expects farField to read 1 once the microphone is off.
        AppRunner.waitUntil("the speaker's microphone off", 10, () -> read(KITCHEN, s -> s.farField) == 1);
        AppRunner.waitUntil("the muted mic on its button", 10, () -> shows(micButton, R.drawable.ic_icon_navbar_mic_off));

        // After beBusy(1, 1, 1), the test expects the next mute change to fail. It checks this
        // through the error dialog and the unchanged state.
        speakers.speaker(KITCHEN).beBusy(1, 1, 1);
        micButton.performClick();
        dialog(SpeakerControlToggleDialogFragment.TAG).getView().findViewById(R.id.onButton).performClick();
        AppRunner.waitUntil("the mute error", 10,
                () -> dialogTexts().contains(main.getString(R.string.speaker_controls_error_mute_title)));
        // On failure the button keeps the muted icon, and the speaker keeps farField at 1.
        assertTrue(shows(micButton, R.drawable.ic_icon_navbar_mic_off));
        assertEquals(1, (int) read(KITCHEN, s -> s.farField));

        // the phone turned while the chooser shows: the copy that Android rebuilds could not pass a choice on
        micButton.performClick();
        // Only waits for the chooser to be up before the activity is recreated.
        dialog(SpeakerControlToggleDialogFragment.TAG);
        main.recreate();
        AppRunner.idle(Duration.ofSeconds(1));
        assertFalse(dialogTexts().contains(main.getString(R.string.speaker_alexa_mic_title)));
    }

    @Test
    public void statusShowsBatteryWifiBluetoothAndVoiceAssistantLive() {
        WifiNetwork home = WifiNetwork.wpa2("HomeNet", 7, 6, 60, "secret");
        // The with(...) block sets the speaker's state before install: battery at 50 and charging,
        // the home network in range, saved and joined, plus a Wi-Fi state and a voice client
        // state.
        speakers = StandInSpeakers.install(StandInSpeakers.speaker(KITCHEN, "Kitchen").audioLink().with(s -> {
            s.batteryReal = 50;
            s.batteryUser = 50;
            s.charging = 1;
            s.networksInRange.add(home);
            s.savedNetworks.add(home);
            s.connectedNetwork = home;
            s.wifiState = 3;
            s.voiceClientState = 1;
        }));
        known(KITCHEN, ConnectionType.SPP, 1000);
        tipsSeen();
        startConnectedTo(KITCHEN);

        main.findViewById(R.id.statusButton).performClick();
        DialogFragment status = dialog(SpeakerStatusDialogFragment.TAG);
        AppRunner.waitUntil("the speaker's status", 10, () -> textOf(status, R.id.wifiStatusDescription)
                .equals(main.getString(R.string.speaker_controls_status_tooltip_wifi_connected_format, "HomeNet")));
        // Battery at 50 with charging set gives the partial-charging text.
        assertEquals(main.getString(R.string.speaker_controls_status_tooltip_battery_partial_charging),
                textOf(status, R.id.batteryStatusDescription));
        assertEquals(main.getString(R.string.speaker_controls_status_tooltip_bluetooth_connected),
                textOf(status, R.id.bluetoothStatusDescription));
        assertEquals(main.getString(R.string.speaker_settings_setting_connections_description_alexa_sign_in),
                textOf(status, R.id.alexaStatusDescription));

        // A change on the speaker while the dialog is open must update the dialog without
        // reopening it.
        speakers.speaker(KITCHEN).setBattery(95, 95, 0);
        AppRunner.waitUntil("the new battery state", 10, () -> textOf(status, R.id.batteryStatusDescription)
                .equals(main.getString(R.string.speaker_controls_status_tooltip_battery_full_charge)));
    }

    @Test
    public void equalizerReadsTheSpeakerAndWritesPresetsAndCustomBands() {
        speakers = StandInSpeakers.install(StandInSpeakers.speaker(KITCHEN, "Kitchen").audioLink().with(s -> {
            // Mode 4 shows as the custom profile, as the wait below checks.
            s.eqMode = 4;
            // Five band values; index 1 is -20, which the mid-bass slider is checked against.
            System.arraycopy(new int[]{10, -20, 0, 5, -5}, 0, s.eqBands, 0, 5);
        }));
        known(KITCHEN, ConnectionType.SPP, 1000);
        tipsSeen();
        startConnectedTo(KITCHEN);

        main.findViewById(R.id.equalizerButton).performClick();
        DialogFragment eq = dialog(EqualizerDialogFragment.TAG);
        // Slider progress is the band value plus 128, so -20 shows as 108.
        AppRunner.waitUntil("the speaker's EQ", 10, () -> textOf(eq, R.id.equalizerProfileText).equals(main.getString(R.string.eq_custom))
                && ((SeekBar) eq.getView().findViewById(R.id.midBassEQ)).getProgress() == 128 - 20);

        // One step right from custom selects mode 1. The speaker then holds that preset's bands,
        // 9, 26, 17, -9, 9.
        eq.getView().findViewById(R.id.rightArrow).performClick();
        AppRunner.waitUntil("the preset on the speaker", 10, () -> read(KITCHEN, s -> s.eqMode) == 1);
        // clone() copies the array while read() still holds the lock, so later writes cannot
        // change what is compared.
        assertArrayEquals(new int[]{9, 26, 17, -9, 9}, read(KITCHEN, s -> s.eqBands.clone()));
        assertEquals(main.getString(R.string.eq_cramped_spaces), textOf(eq, R.id.equalizerProfileText));

        // Three more steps bring the profile back to custom mode 4; tap() waits between clicks.
        for (int i = 0; i < 3; i++) {
            tap(eq.getView().findViewById(R.id.rightArrow));
        }
        AppRunner.waitUntil("the custom preset on the speaker", 10, () -> read(KITCHEN, s -> s.eqMode) == 4);
        AppRunner.idle(Duration.ofMillis(500));
        SeekBar treble = eq.getView().findViewById(R.id.trebleEQ);
        drag(treble, 0.75f);
        // Band values are progress minus 128; for example, progress 170 gives band 42.
        int band = treble.getProgress() - 128;
        AppRunner.waitUntil("the custom treble on the speaker", 10, () -> read(KITCHEN, s -> s.eqBands[4]) == band);
        // Moving one band keeps the speaker in custom mode.
        assertEquals(4, (int) read(KITCHEN, s -> s.eqMode));

        // moved on while the speaker still writes the first value of the move: the last value follows
        AppRunner.idle(Duration.ofMillis(500));
        // The four events are dispatched with no AppRunner.idle between them, so the whole move
        // reaches the bar before the app's first write is handled.
        long down = SystemClock.uptimeMillis();
        float x = treble.getWidth() / 2f;
        float to = treble.getHeight() * 0.25f;
        treble.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, treble.getHeight() * 0.75f, 0));
        treble.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x, to, 0));
        treble.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x, to, 0));
        treble.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, x, to, 0));
        // Read once the finger is up. It must differ from band, so that the wait below shows the
        // last value got through.
        int moved = treble.getProgress() - 128;
        assertTrue(moved != band);
        AppRunner.waitUntil("the moved treble on the speaker", 10, () -> read(KITCHEN, s -> s.eqBands[4]) == moved);
    }

    @Test
    public void authorizationScreenWaitsForTheSpeakersButtonAndTheCommandGoesThrough() {
        // Den requires authorization, so connecting stops at a screen until the speaker's button
        // is pressed.
        speakers = StandInSpeakers.install(StandInSpeakers.speaker(DEN, "Den").requireAuthorization());
        known(DEN, ConnectionType.BLE, 1000);
        tipsSeen();
        main = (MainActivity) AppRunner.start();

        AppRunner.waitUntil("the authorization screen", 30,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof AuthorizationFragment);
        // Pressing the speaker's button lets the pending connection complete.
        speakers.speaker(DEN).pressButton();

        AppRunner.waitUntil("the speaker connected", 30, () -> connectedTo(DEN));
        AppRunner.waitUntil("the speaker's controls", 10,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof SpeakerControlsFragment);
        // The name appears on the controls once it has been read from the connected speaker.
        AppRunner.waitUntil("the speaker's name read", 10, () -> AppRunner.screenTexts(main).contains("Den"));
    }

    @Test
    public void cancellingTheAuthorizationScreenDropsThePendingLink() {
        speakers = StandInSpeakers.install(StandInSpeakers.speaker(DEN, "Den").requireAuthorization());
        known(DEN, ConnectionType.BLE, 1000);
        tipsSeen();
        main = (MainActivity) AppRunner.start();
        AppRunner.waitUntil("the authorization screen", 30,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof AuthorizationFragment);
        // Kept so the wait can check that this very fragment was removed.
        Fragment screen = AppRunner.topFragment(main, R.id.containerView);
        AppRunner.idle(Duration.ofSeconds(1)); // the time a person takes to read the screen
        // Captured before cancelling, so the wait checks the link that was pending at that moment.
        IConnection pending = DeviceManager.getInstance().getConnection();

        main.findViewById(R.id.cancelButton).performClick();

        AppRunner.waitUntil("the pending link dropped and the screen closed", 10,
                () -> !pending.isConnected() && !screen.isAdded());
        // The speaker never recorded this phone as authorized.
        assertTrue(read(DEN, s -> s.authorizedPhones.isEmpty()));
    }

    @Test
    public void firstConnectionShowsPrivacyOptionsTutorialAndMicTip() {
        speakers = StandInSpeakers.install(StandInSpeakers.speaker(KITCHEN, "Kitchen").audioLink());
        // No tipsSeen() here, so the first-use screens come up after connecting.
        known(KITCHEN, ConnectionType.SPP, 1000);
        startConnectedTo(KITCHEN);

        AppRunner.waitUntil("the privacy options", 10, () -> main.getSupportFragmentManager()
                .findFragmentByTag(PrivacyOptionsFragment.TAG) != null);
        Fragment privacy = main.getSupportFragmentManager().findFragmentByTag(PrivacyOptionsFragment.TAG);
        // Agreeing turns on log upload on the speaker and analytics sharing in Prefs.
        privacy.getView().findViewById(R.id.yesButton).performClick();
        AppRunner.waitUntil("the speaker uploading its logs", 10, () -> read(KITCHEN, s -> s.logUploadMode) == 1);
        assertTrue(Prefs.get().isShareAnalyticsDataEnabled());

        AppRunner.waitUntil("the tutorial", 10, () -> main.getSupportFragmentManager()
                .findFragmentByTag(TutorialFragment.TAG) != null);
        Fragment tutorial = main.getSupportFragmentManager().findFragmentByTag(TutorialFragment.TAG);
        ViewPager pager = tutorial.getView().findViewById(R.id.viewPager);
        // Three pages; two taps on next reach the last one, index 2.
        assertEquals(3, pager.getAdapter().getCount());
        tap(tutorial.getView().findViewById(R.id.nextButton));
        tap(tutorial.getView().findViewById(R.id.nextButton));
        assertEquals(2, pager.getCurrentItem());
        // Done closes the tutorial, and the mic tip comes next.
        tutorial.getView().findViewById(R.id.doneButton).performClick();

        AppRunner.waitUntil("the mic tip", 10, () -> main.findViewById(R.id.micTipLayout).getVisibility() == View.VISIBLE);
        assertTrue(Prefs.get().hasShownTutorial());
        assertTrue(Prefs.get().isMicPopupTipShown());
    }

    // ------------------------------------------------------------------ helpers

    private void known(String address, ConnectionType type, long addedTime) {
        // Marks splash and onboarding as done. Then records the speaker in DeviceChronicler with
        // its name, colour, model and serial taken from the installed state, so the app finds it
        // as a known device. Tests call it before starting the activity.
        SpeakerState speaker = speakerState(address);
        Prefs.get().setSplashShown(true);
        Prefs.get().setOnboardingDone(true);
        DeviceChronicler.get().recordDevice(speaker.address, type, speaker.name, speaker.color, speaker.model,
                speaker.serial, addedTime, false, false, true, 1);
    }

    /** As after the first use: consent given, tutorial and mic tip seen. */
    private static void tipsSeen() {
        // Like known(), tests call this before the activity starts.
        Prefs.get().setPrivacyOptionsShown(true);
        Prefs.get().setShownTutorial(true);
        Prefs.get().setMicPopupTipShown(true);
    }

    private void startConnectedTo(String address) {
        // Waits first for the connection, then for usable controls: the navigation bar visible and
        // the status button enabled.
        main = (MainActivity) AppRunner.start();
        AppRunner.waitUntil("the speaker's connection", 30, () -> connectedTo(address));
        AppRunner.waitUntil("the speaker's controls", 10, () -> main.findViewById(R.id.navigationBar) != null
                && main.findViewById(R.id.navigationBar).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.statusButton).isEnabled());
        // The extra 500 ms gives the controls time to finish pending work before the test acts.
        AppRunner.idle(Duration.ofMillis(500));
    }

    private static boolean connectedTo(String address) {
        // False while nothing is connected, so waits can poll it from the start.
        Device device = DeviceManager.getInstance().getConnectedDevice();
        return device != null && device.getAddress().equals(address);
    }

    private SpeakerState speakerState(String address) {
        // Unlike read(), this takes no lock; known() uses it before the activity starts.
        return speakers.speaker(address).state();
    }

    /** Reads the speaker's state under its lock. */
    private <T> T read(String address, Function<SpeakerState, T> what) {
        // Locks the SpeakerCore object itself. Anything the function returns escapes the lock, so
        // arrays are returned as clones.
        SpeakerCore speaker = speakers.speaker(address);
        synchronized (speaker) {
            return what.apply(speaker.state());
        }
    }

    private View drawerRow(String title) {
        // Returns the first drawer row whose title equals the text exactly, or null when none
        // does, for instance while the list is still filling.
        android.view.ViewGroup rows = main.findViewById(R.id.speakerItemsContainer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.title);
            if (name.getText().toString().equals(title)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private boolean isReachable(View row) {
        // A null row counts as unreachable, so waits can poll before the row exists.
        return row != null && ((TextView) row.findViewById(R.id.title)).getCurrentTextColor() == main.getResources().getColor(R.color.black);
    }

    private DialogFragment dialog(String tag) {
        // Dialogs are looked up in the child fragment manager of the fragment on top of
        // containerView, so only dialogs that fragment shows are found.
        FragmentManager controls = AppRunner.topFragment(main, R.id.containerView).getChildFragmentManager();
        // Also waits for a view, because callers reach into getView() right away.
        AppRunner.waitUntil(tag, 10, () -> controls.findFragmentByTag(tag) != null
                && controls.findFragmentByTag(tag).getView() != null);
        return (DialogFragment) controls.findFragmentByTag(tag);
    }

    private static String textOf(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static boolean shows(ImageView view, int drawableId) {
        Drawable drawable = view.getDrawable();
        // Compares the resource id Robolectric recorded when the drawable was created; an image
        // with no drawable gives false.
        return drawable != null && shadowOf(drawable).getCreatedFromResId() == drawableId;
    }

    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        // getShownDialogs() also keeps dialogs that have been dismissed, so only those still
        // showing are read.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    private static void clickDialogButton(String text) {
        // Clicks the first match across all showing dialogs, then idles 100 ms. Throws
        // AssertionError when no showing dialog has the label.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View button = find(dialog.getWindow().getDecorView(), text);
                if (button != null) {
                    button.performClick();
                    AppRunner.idle(Duration.ofMillis(100));
                    return;
                }
            }
        }
        throw new AssertionError("no dialog button " + text);
    }

    private static View find(View view, String text) {
        // Depth-first search; Button extends TextView, so buttons match on their label, ignoring
        // case.
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE cuts off its whole subtree, so texts inside hidden groups are
        // never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** A tap, and the time a finger takes to the next one. */
    private static void tap(View view) {
        view.performClick();
        // 300 ms between taps gives each click time to take effect before the next.
        AppRunner.idle(Duration.ofMillis(300));
    }

    /** A finger pressed on the bar and moved to this fraction of its width. */
    private static void drag(SeekBar bar, float fraction) {
        // Example: width 200, paddings of 10 and fraction 0.75 give from = 11 and to = 10 + 180 ×
        // 0.75 = 145.
        long down = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // Starts just inside the left end of the track.
        float from = bar.getPaddingLeft() + 1;
        float to = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        // Event times advance by 200 ms per step, matching the idles between events.
        AppRunner.idle(Duration.ofMillis(200));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_MOVE, to, y, 0));
        AppRunner.idle(Duration.ofMillis(200));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, to, y, 0));
        AppRunner.idle(Duration.ofMillis(200));
    }
}
