package com.garnelix.logiux.newjackcity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garnelix.logiux.newjackcity.activity.MainActivity;
import com.garnelix.logiux.newjackcity.fragment.NameSpeakerFragment;
import com.garnelix.logiux.newjackcity.fragment.NoInternetFragment;
import com.garnelix.logiux.newjackcity.fragment.PrivacySettingsFragment;
import com.garnelix.logiux.newjackcity.fragment.SettingsFirmwareUpdateFragment;
import com.garnelix.logiux.newjackcity.fragment.SpeakerControlsFragment;
import com.garnelix.logiux.newjackcity.fragment.SpeakerSettingsAutoUpdateFirmwareFragment;
import com.garnelix.logiux.newjackcity.fragment.SpeakerSettingsFragment;
import com.garnelix.logiux.newjackcity.fragment.WebViewFragment;
import com.garnelix.logiux.newjackcity.fragment.dialog.VerticalOrientedDialogFragment;
import com.garnelix.logiux.newjackcity.manager.DeviceChronicler;
import com.garnelix.logiux.newjackcity.manager.Prefs;
import com.garnelix.logiux.newjackcity.ui.FormSelectorView;
import com.garnelix.standin.speaker.SpeakerCore;
import com.garnelix.standin.speaker.SpeakerState;
import com.garnelix.standin.speaker.StandInSocketShadow;
import com.garnelix.standin.speaker.StandInSpeakers;
import com.garnelix.standin.speaker.WifiNetwork;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.connection.ConnectionType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The speaker's settings from MainActivity (controls overflow): auto power-off, language, sounds, greyed when
 * gone; rename; forget; firmware update and its auto-update switch; privacy. Results in the stand-in speaker's
 * state, Prefs and DeviceChronicler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInSocketShadow.class)
public class SpeakerSettingsJobsTest {
    /**
     * The speaker under test: openSettings looks it up by this address, registers it over SPP and
     * stores it in the speaker field.
     */
    private static final String ADDRESS = "C0:28:8D:00:11:22";
    /**
     * A second speaker, used only by the forget test; openSettings registers it over BLE before
     * the one at ADDRESS.
     */
    private static final String OTHER = "C0:28:8D:00:33:44";
    /**
     * The network that speakerWithUpdate both offers and marks as saved and connected, so the
     * speaker can fetch an update.
     */
    private static final WifiNetwork HOME = WifiNetwork.wpa2("Home", 1, 6, 60, "secret");

    private SpeakerCore speaker;
    /**
     * The activity started by openSettings; every screen lookup, string and menu click in the
     * tests goes through it.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        StandInSpeakers.uninstallCurrent();
    }

    @Test
    public void settingsChangeTheSpeakerAndGreyOutWhenItIsGone() {
        // openSettings has already waited for the serial to appear, so this checks the on-screen
        // texts once, without polling.
        SpeakerSettingsFragment settings = openSettings(StandInSpeakers.speaker(ADDRESS, "Kitchen").audioLink());
        List<String> shown = AppRunner.screenTexts(main);
        assertTrue(shown.contains(state().serial));
        assertTrue(shown.contains("C2:28:8D:00:11:22")); // the speaker's own (Wi-Fi) MAC address

        // The one-hour item must reach the speaker as autoSleep 60; the wait polls the speaker's
        // state for up to 10 seconds.
        chooseItem(settings.mAutoPowerSelector, main.getString(R.string.speaker_settings_auto_power_off_interval_1_hr));
        AppRunner.waitUntil("auto power-off on the speaker", 10, () -> state().autoSleep == 60);

        // A language change asks for confirmation first. Only after Yes does the speaker receive
        // language, voice locale and trigger-word language, which are 3, 4 and 2 for Deutsch.
        chooseItem(settings.mSpeakerLanguageSelector, "Deutsch");
        pressDialogButton(settings, main.getString(R.string.general_yes));
        AppRunner.waitUntil("the language on the speaker", 10, () -> state().language == 3);
        assertEquals(4, state().voiceLocale);
        assertEquals(2, state().triggerWordLanguage);

        // The toggle sits inside the sounds row. Turning it off must reach both the speaker's
        // earcon flag and the stored device record.
        tap(settings.mSpeakerSoundsToggle.findViewById(R.id.toggle));
        AppRunner.waitUntil("sounds off on the speaker", 10, () -> !state().earcon);
        AppRunner.waitUntil("sounds off in the speaker's record", 10,
                () -> !DeviceChronicler.get().getDeviceRec(ADDRESS).getIsSpeakerSoundsEnabled());

        speaker.setPowered(false);
        AppRunner.waitUntil("the settings greyed out", 15, () -> settings.mTouchLayout.isShown());
        assertFalse(settings.mAutoPowerSelector.isSpinnerEnabled());
        // A tap on the greyed settings brings up a snackbar. The idle lets it lay out before its
        // action view is looked up, and that action opens a WebViewFragment.
        tap(settings.mSettingsLayout);
        AppRunner.idle(Duration.ofMillis(500));
        tap(main.findViewById(com.google.android.material.R.id.snackbar_action));
        AppRunner.waitUntil("the help page", 10,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof WebViewFragment);
    }

    @Test
    public void renameGivesTheSpeakerAGeneratedName() {
        SpeakerSettingsFragment settings = openSettings(StandInSpeakers.speaker(ADDRESS, "Kitchen").audioLink());
        NameSpeakerFragment naming = openNaming(settings);

        // The generate button fills the name field with an entry from R.array.speaker_white_name.
        // The generated name is also the assertion message, so a failure shows it.
        tap(naming.getView().findViewById(R.id.generateNameButton));
        String generated = ((TextView) naming.getView().findViewById(R.id.speakerTitleField)).getText().toString();
        assertTrue(generated, Arrays.asList(main.getResources().getStringArray(R.array.speaker_white_name)).contains(generated));
        tap(naming.getView().findViewById(R.id.continueButton));

        // The new name must arrive in four places in turn: the speaker, the settings screen (after
        // the app returns to it), the device record and the drawer's rows.
        AppRunner.waitUntil("the name on the speaker", 10, () -> generated.equals(state().name));
        AppRunner.waitUntil("back in settings", 10,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof SpeakerSettingsFragment);
        assertEquals(generated, DeviceChronicler.get().getDeviceRec(ADDRESS).getName());
        AppRunner.waitUntil("the new name in settings", 10, () -> AppRunner.screenTexts(main).contains(generated));
        assertTrue(drawerTexts().contains(generated));
    }

    @Test
    public void renameRefusesANameOverThirtyTwoBytes() {
        SpeakerSettingsFragment settings = openSettings(StandInSpeakers.speaker(ADDRESS, "Kitchen").audioLink());
        NameSpeakerFragment naming = openNaming(settings);
        TextView field = naming.getView().findViewById(R.id.speakerTitleField);

        field.setText("Küchenlautsprecher im Erdgeschoß"); // 32 characters, 34 UTF-8 bytes
        AppRunner.idle(Duration.ofMillis(200));
        // With the continue button disabled, pressing Done on the keyboard is the only way left to
        // submit. It must end in the naming-failed toast, read by walking the toast's view.
        assertFalse(naming.getView().findViewById(R.id.continueButton).isEnabled());
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRunner.idle(Duration.ofSeconds(1));

        List<String> toast = new ArrayList<>();
        collectTexts(ShadowToast.getLatestToast().getView(), toast);
        assertTrue(toast.contains(main.getString(R.string.name_speaker_error_naming_failed)));

        // The refused name must change neither the speaker nor the stored record.
        assertEquals("Kitchen", state().name);
        assertEquals("Kitchen", DeviceChronicler.get().getDeviceRec(ADDRESS).getName());
    }

    @Test
    public void forgetRemovesTheSpeakerAndShowsTheOtherOne() {
        // Garden is registered over BLE before Kitchen, which is registered over SPP and is the
        // speaker whose settings open.
        SpeakerSettingsFragment settings = openSettings(StandInSpeakers.speaker(ADDRESS, "Kitchen").audioLink(),
                StandInSpeakers.speaker(OTHER, "Garden"));

        tap(settings.getView().findViewById(R.id.forgetSpeakerButton));
        pressDialogButton(settings, main.getString(R.string.speaker_settings_forget_speaker_dialog_action_yes));

        // The record is gone as soon as the dialog is confirmed, without a wait. Reconnecting to
        // Garden and showing its controls may take up to 20 seconds.
        assertNull(DeviceChronicler.get().getDeviceRec(ADDRESS));
        AppRunner.waitUntil("the other speaker's controls", 20,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof SpeakerControlsFragment
                        && DeviceManager.getInstance().getConnectedDevice() != null
                        && AppRunner.screenTexts(main).contains("Garden"));
        assertEquals(OTHER, DeviceManager.getInstance().getConnectedDevice().getAddress());
        // After the forget, the drawer must no longer list the forgotten speaker's name.
        assertFalse(drawerTexts().contains("Kitchen"));
    }

    @Test
    public void firmwareUpdateInstallsTheNewVersion() {
        // A battery of 80 lets the update go ahead; the charge test uses 18 and is held back.
        SpeakerSettingsFragment settings = openSettings(speakerWithUpdate(80));

        // The firmware row asks for confirmation before the update screen opens.
        tap(settings.mFirmwareVersionAction);
        pressDialogButton(settings, main.getString(R.string.speaker_settings_setting_firmware_available_dialog_yes));
        AppRunner.waitUntil("the update screen", 10,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof SettingsFirmwareUpdateFragment);
        SettingsFirmwareUpdateFragment update = (SettingsFirmwareUpdateFragment) AppRunner.topFragment(main, R.id.containerView);

        // Success is first checked on the speaker, whose firmwareVersion() must equal
        // offeredVersion(), before anything on screen.
        AppRunner.waitUntil("the new firmware on the speaker", 20, () -> state().firmwareVersion() == state().offeredVersion());
        // the app shows its install progress for the speaker's estimate on its own clock: run it faster; then let
        // the clock keep pace while the speaker reboots in real time
        String restarting = main.getString(R.string.firmware_update_title_restarting);
        // The loop stops as soon as the restarting title shows, after at most 30 one-second idles;
        // the test continues even when the title never appears.
        for (int i = 0; i < 30 && !AppRunner.screenTexts(main).contains(restarting); i++) {
            AppRunner.idle(Duration.ofSeconds(1));
        }
        View finish = update.getView().findViewById(R.id.finishButton);
        // The finish button only shows once the speaker is back; the test waits up to 30 seconds
        // for it.
        AppRunner.waitUntil("the speaker back", 30, finish::isShown);
        // what the user sees, also after the app's wait for a speaker that is late has run out
        AppRunner.idle(Duration.ofSeconds(90));
        assertTrue(AppRunner.screenTexts(main).contains(main.getString(R.string.firmware_update_title_update_successful)));
        // No dialog tagged VerticalOrientedDialogFragment.TAG may be left on the update screen,
        // and the app must still be connected to the same speaker.
        assertNull(update.getChildFragmentManager().findFragmentByTag(VerticalOrientedDialogFragment.TAG));
        assertEquals(state().offeredVersion(), state().firmwareVersion());
        assertEquals(ADDRESS, DeviceManager.getInstance().getConnectedDevice().getAddress());
        tap(finish);
        AppRunner.waitUntil("back in settings", 10,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof SpeakerSettingsFragment);
        SpeakerSettingsFragment after = (SpeakerSettingsFragment) AppRunner.topFragment(main, R.id.containerView);
        // offeredMinor 5 and offeredBuild 0 from speakerWithUpdate are expected to show as 1.5.0
        // once settings reopen.
        AppRunner.waitUntil("the new version in settings", 15, () -> AppRunner.screenTexts(main).contains("1.5.0"));

        // The auto-update screen's toggle must set the speaker's otaInstallMode to 0.
        tap(after.mFirmwareAutoUpdateAction);
        AppRunner.waitUntil("the auto-update screen", 10,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof SpeakerSettingsAutoUpdateFirmwareFragment);
        Fragment auto = AppRunner.topFragment(main, R.id.containerView);
        AppRunner.idle(Duration.ofMillis(500));
        tap(auto.getView().findViewById(R.id.toggle));
        AppRunner.waitUntil("automatic updates on the speaker", 10, () -> state().otaInstallMode == 0);
    }

    @Test
    public void firmwareUpdateRefusedByTheSpeakerShowsItsFailure() {
        SpeakerSettingsFragment settings = openSettings(speakerWithUpdate(80).with(state -> state.installRefused = true));

        tap(settings.mFirmwareVersionAction);
        pressDialogButton(settings, main.getString(R.string.speaker_settings_setting_firmware_available_dialog_yes));
        AppRunner.waitUntil("the update screen", 10,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof SettingsFirmwareUpdateFragment);
        Fragment update = AppRunner.topFragment(main, R.id.containerView);
        // dialogButton matches any shown TextView in the dialog, not only buttons, so here it
        // finds the error title.
        AppRunner.waitUntil("the failure shown", 20,
                () -> dialogButton(update, main.getString(R.string.firmware_update_error_title)) != null);
        // The version must still be this packed value (1 from bit 24 up, 4 in bits 16 to 23, 120
        // below), not the offered one.
        assertEquals((1 << 24) | (4 << 16) | 120, state().firmwareVersion());
    }

    @Test
    public void firmwareUpdateWaitsForChargeBelowTheBatteryGate() {
        // At 18 percent the app must ask for charging instead of starting the install.
        SpeakerSettingsFragment settings = openSettings(speakerWithUpdate(18));

        tap(settings.mFirmwareVersionAction);
        pressDialogButton(settings, main.getString(R.string.speaker_settings_setting_firmware_available_dialog_yes));
        AppRunner.waitUntil("the update screen", 10,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof SettingsFirmwareUpdateFragment);
        AppRunner.waitUntil("the charge request", 10, () -> AppRunner.screenTexts(main)
                .contains(main.getString(R.string.firmware_update_title_battery_charging)));
        // Fifteen idle seconds give the app time to start an install it should not start; the
        // asserts below check that it did not.
        AppRunner.idle(Duration.ofSeconds(15));

        assertEquals(3, state().otaStatus); // downloaded, never told to install
        assertEquals((1 << 24) | (4 << 16) | 120, state().firmwareVersion());
    }

    @Test
    public void privacySettingsSwitchAnalyticsAndCrashLogsAndShowThePolicy() {
        SpeakerSettingsFragment settings = openSettings(StandInSpeakers.speaker(ADDRESS, "Kitchen").audioLink());
        tap(settings.mPrivacyAction);
        AppRunner.waitUntil("privacy settings", 10,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof PrivacySettingsFragment);
        Fragment privacy = AppRunner.topFragment(main, R.id.containerView);

        // findViewById returns the first view with id toggle. Each tap flips the speaker's
        // logUploadMode and the analytics preference together: the first tap sets 1 and true, the
        // second 0 and false.
        tap(privacy.getView().findViewById(R.id.toggle));
        AppRunner.waitUntil("crash-log upload on the speaker", 10, () -> state().logUploadMode == 1);
        assertTrue(Prefs.get().isShareAnalyticsDataEnabled());
        tap(privacy.getView().findViewById(R.id.toggle));
        AppRunner.waitUntil("crash-log upload off on the speaker", 10, () -> state().logUploadMode == 0);
        assertFalse(Prefs.get().isShareAnalyticsDataEnabled());

        TextView footer = privacy.getView().findViewById(R.id.footerText);
        Spanned text = (Spanned) footer.getText();
        // The footer's first ClickableSpan is the policy link; calling its onClick has the same
        // effect as a tap on the link.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(footer);
        AppRunner.waitUntil("the policy page", 10,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof WebViewFragment);
        WebView page = AppRunner.topFragment(main, R.id.containerView).getView().findViewById(R.id.webView);
        // The page must have loaded exactly the URL from R.string.support_privacy_policy_url.
        assertEquals(main.getString(R.string.support_privacy_policy_url), shadowOf(page).getLastLoadedUrl());

        // Back returns to the privacy settings. The footer is then looked up again on the fragment
        // now on top instead of reusing the earlier view.
        main.onBackPressed();
        AppRunner.waitUntil("privacy settings again", 10,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof PrivacySettingsFragment);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same link must open NoInternetFragment instead of the web
        // page.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        footer = AppRunner.topFragment(main, R.id.containerView).getView().findViewById(R.id.footerText);
        text = (Spanned) footer.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(footer);
        AppRunner.waitUntil("the offline page", 10,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof NoInternetFragment);
    }

    // ------------------------------------------------------------------ helpers

    /** The first speaker's settings; the others known before it, over BLE. */
    private SpeakerSettingsFragment openSettings(StandInSpeakers.Spec... specs) {
        StandInSpeakers speakers = StandInSpeakers.install(specs);
        speaker = speakers.speaker(ADDRESS);
        // Each other speaker is registered over BLE, one at a time with a 10 ms idle between, all
        // before the speaker under test is registered over SPP.
        for (SpeakerCore other : speakers.speakers()) {
            if (other != speaker) {
                AppRunner.knownSpeaker(other.state(), ConnectionType.BLE);
                AppRunner.idle(Duration.ofMillis(10));
            }
        }
        AppRunner.knownSpeaker(speaker.state(), ConnectionType.SPP);
        // first-use tips already seen. The splash's first-launch path starts MainActivity once; on the shown-splash
        // path AppRunner.start also runs onStart after finish() in onCreate, which starts a second MainActivity.
        Prefs.get().setPrivacyOptionsShown(true);
        Prefs.get().setShownTutorial(true);
        Prefs.get().setMicPopupTipShown(true);
        Prefs.get().setSplashShown(false);
        main = (MainActivity) AppRunner.start();
        // The app first needs a connected device (up to 30 s), then controls showing this
        // speaker's name; the 500 ms idle follows before the overflow is tried.
        AppRunner.waitUntil("the speaker's connection", 30, () -> DeviceManager.getInstance().getConnectedDevice() != null);
        AppRunner.waitUntil("the speaker's controls", 10,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof SpeakerControlsFragment
                        && AppRunner.screenTexts(main).contains(speaker.state().name));
        AppRunner.idle(Duration.ofMillis(500));
        // the overflow, tapped again while the controls were still being swapped in
        for (int tries = 0; tries < 3 && !(AppRunner.topFragment(main, R.id.containerView) instanceof SpeakerSettingsFragment); tries++) {
            shadowOf(main).clickMenuItem(R.id.action_overflow);
            AppRunner.idle(Duration.ofSeconds(2));
        }
        assertTrue(AppRunner.topFragment(main, R.id.containerView) instanceof SpeakerSettingsFragment);
        // The serial only shows once the settings have read the speaker, so the fragment is
        // returned after that.
        AppRunner.waitUntil("the speaker's settings read", 10,
                () -> AppRunner.screenTexts(main).contains(speaker.state().serial));
        return (SpeakerSettingsFragment) AppRunner.topFragment(main, R.id.containerView);
    }

    /**
     * A speaker on HOME, with Wi-Fi connected, offering minor 5 build 0, and with user and real
     * battery both set to the argument (80 or 18 in these tests).
     */
    private StandInSpeakers.Spec speakerWithUpdate(int battery) {
        return StandInSpeakers.speaker(ADDRESS, "Kitchen").audioLink()
                .networks(HOME)
                .with(state -> {
                    state.savedNetworks.add(HOME);
                    state.connectedNetwork = HOME;
                    state.wifiState = 3;
                    state.offeredMinor = 5;
                    state.offeredBuild = 0;
                    state.installSeconds = 3;
                    state.installMillis = 3000;
                    state.rebootMillis = 15_000; // back once the app has shown its install progress
                    state.batteryUser = battery;
                    state.batteryReal = battery;
                });
    }

    /**
     * Opens naming from the settings' name row and idles 300 ms before handing the fragment back.
     */
    private NameSpeakerFragment openNaming(SpeakerSettingsFragment settings) {
        tap(settings.mNameAction);
        AppRunner.waitUntil("the naming screen", 10,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof NameSpeakerFragment);
        AppRunner.idle(Duration.ofMillis(300));
        return (NameSpeakerFragment) AppRunner.topFragment(main, R.id.containerView);
    }

    /** The texts of the drawer's rows, open or not. */
    private List<String> drawerTexts() {
        List<String> texts = new ArrayList<>();
        collectTexts(main.findViewById(R.id.drawer), texts);
        return texts;
    }

    /**
     * Depth-first, parent before children, collecting the text of every TextView (buttons
     * included) whether shown or not; text that is empty is kept as "".
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * The live state of the speaker picked by openSettings, read without copying, so waits see its
     * changes.
     */
    private SpeakerState state() {
        return speaker.state();
    }

    /** Touches the selector's spinner and picks the item, as a user does. */
    private static void chooseItem(FormSelectorView selector, String item) {
        // Only the spinner inside the selector is used. The loop keeps the last position whose
        // item equals the label, so items must be Strings that match exactly.
        Spinner spinner = selector.findViewById(R.id.spinner);
        int position = -1;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                position = i;
            }
        }
        // Fails with "<item> offered" when no entry matches.
        assertTrue(item + " offered", position >= 0);
        long now = SystemClock.uptimeMillis();
        // A single down event at (1, 1), timestamped now, reaches the spinner before setSelection;
        // the 200 ms idle lets the resulting selection be handled.
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.setSelection(position);
        AppRunner.idle(Duration.ofMillis(200));
    }

    /** A finger's tap: the view is pressed while it is clicked. */
    private static void tap(View view) {
        // The view is pressed only for the duration of performClick; the 200 ms idle then lets any
        // work posted by the click run.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        AppRunner.idle(Duration.ofMillis(200));
    }

    /** Presses the button with this label on a dialog the fragment shows, once it shows. */
    private static void pressDialogButton(Fragment host, String label) {
        // Waits up to 10 seconds for the label, then looks the button up again, because the
        // lambda's result is not kept, and clicks it.
        AppRunner.waitUntil("a dialog with a button " + label, 10, () -> dialogButton(host, label) != null);
        dialogButton(host, label).performClick();
        AppRunner.idle(Duration.ofMillis(200));
    }

    private static View dialogButton(Fragment host, String label) {
        // Only dialog fragments in the host's child fragment manager that already have a Dialog
        // are searched; the first match across them wins, and null means none shows the label.
        for (Fragment shown : host.getChildFragmentManager().getFragments()) {
            if (shown instanceof DialogFragment && ((DialogFragment) shown).getDialog() != null) {
                View button = withText(((DialogFragment) shown).getDialog().getWindow().getDecorView(), label);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        // Matches the first shown TextView depth-first, ignoring case, so a label "Yes" also finds
        // a button drawn as "YES".
        if (view instanceof TextView && view.isShown() && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
