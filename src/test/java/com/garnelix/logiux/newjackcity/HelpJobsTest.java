/*
 * Drives the running app under Robolectric through the drawer's help, Spotify and developer
 * screens and checks what each one opens: a bundled licence page in the WebView, the no-internet
 * screen when no network is active, a store link, the forced-onboarding preference, and a speaker
 * log copied into app storage and shared through a content provider. Each test starts the app
 * through AppRunner and reaches its screen with openDrawerItem, clickText or
 * unlockDeveloperOptions. Every tap is followed by AppRunner.idle so the next lookup sees the new
 * fragment. Speakers are installed through static StandInSpeakers calls, so tearDown uninstalls
 * them after each test.
 */
package com.garnelix.logiux.newjackcity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.garnelix.logiux.newjackcity.activity.GetStartedActivity;
import com.garnelix.logiux.newjackcity.activity.MainActivity;
import com.garnelix.logiux.newjackcity.fragment.DevOptionsFragment;
import com.garnelix.logiux.newjackcity.fragment.NoInternetFragment;
import com.garnelix.logiux.newjackcity.fragment.SpotifyInfoFragment;
import com.garnelix.logiux.newjackcity.fragment.SupportFragment;
import com.garnelix.logiux.newjackcity.fragment.WebViewFragment;
import com.garnelix.logiux.newjackcity.manager.Prefs;
import com.garnelix.standin.speaker.SpeakerState;
import com.garnelix.standin.speaker.StandInSocketShadow;
import com.garnelix.standin.speaker.StandInSpeakers;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.connection.ConnectionType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help and support, Spotify information and developer options, each reached from the home screen's drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInSocketShadow.class)
public class HelpJobsTest {

    /**
     * Bluetooth address of the one speaker the log test installs; the same string looks that
     * speaker up again in StandInSpeakers.
     */
    private static final String ADDRESS = "C0:28:8D:00:11:22";
    /** The file the app asks the speaker for as its log. */
    private static final int SPEAKER_LOG_FILE = 66;

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so a speaker installed by one test is not still
        // installed when the next one starts.
        StandInSpeakers.uninstallCurrent();
    }

    @Test
    public void licencesOpenTheLibrarysLicencePageInTheWebView() throws Exception {
        MainActivity main = homeWithoutSpeaker();

        // The licence list sits under the help screen, so the help item is opened first and the
        // rows are then found by their displayed strings.
        openDrawerItem(main, R.id.help);
        clickText(main, main.getString(R.string.support_licenses));
        clickText(main, main.getString(R.string.licenses_guava));

        // The cast fails the test if the licence row put any screen other than a WebViewFragment
        // on top of containerView.
        WebViewFragment page = (WebViewFragment) AppRunner.topFragment(main, R.id.containerView);
        WebView webView = page.getView().findViewById(R.id.webView);
        // The WebView shadow records the last URL it was asked to load, so the page is checked
        // through the asset file it names.
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/licenses/guava_licenses.html", url);
        // Reading the asset proves the URL points at a real bundled file and that the file holds
        // the expected licence text.
        assertTrue(asset(main, url).contains("Apache License, Version 2.0"));
    }

    @Test
    public void offlinePrivacyPolicyShowsNoInternet() {
        MainActivity main = homeWithoutSpeaker();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees the phone as offline; this is set before the policy
        // row is tapped, so the tap happens offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        openDrawerItem(main, R.id.help);
        clickText(main, main.getString(R.string.support_policy));

        assertTrue(AppRunner.topFragment(main, R.id.containerView) instanceof NoInternetFragment);
    }

    @Test
    public void spotifyInfoOpensTheAppOrItsStorePage() {
        MainActivity main = homeWithoutSpeaker();

        openDrawerItem(main, R.id.spotify);
        assertTrue(AppRunner.topFragment(main, R.id.containerView) instanceof SpotifyInfoFragment);
        // The view is looked up on the activity, so it only resolves because the info screen is
        // the one on top.
        main.findViewById(R.id.goToSpotifyButton).performClick();
        AppRunner.idle(Duration.ofMillis(100));

        // Nothing with that package is installed in Robolectric's package manager, so the started
        // intent is the store page rather than the app itself.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.spotify.music"), opened.getData());
    }

    @Test
    public void tenTapsOnTheVersionUnlockDeveloperOptionsAndForcedOnboardingShowsTheWelcomeScreen() {
        MainActivity main = homeWithoutSpeaker();
        // The developer options item stays hidden in the drawer until the version label has been
        // tapped enough times.
        assertEquals(View.GONE, main.findViewById(R.id.devOptions).getVisibility());

        unlockDeveloperOptions(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.devOptions).getVisibility());
        openDrawerItem(main, R.id.devOptions);
        DevOptionsFragment options = (DevOptionsFragment) AppRunner.topFragment(main, R.id.containerView);
        // The switch is a child of the forceOnboardingToggle row, so it is found in two steps.
        View toggle = options.getView().findViewById(R.id.forceOnboardingToggle).findViewById(R.id.toggle);
        // The view is marked pressed for the click and released after it, as a finger would do.
        toggle.setPressed(true);
        toggle.performClick();
        toggle.setPressed(false);

        assertTrue(Prefs.get().isForceOnboarding());
        // A fresh start must now route to the welcome screen, even though homeWithoutSpeaker
        // marked onboarding as done.
        assertEquals(GetStartedActivity.class, AppRunner.start().getClass());
    }

    @Test
    public void speakerLogIsPulledFromTheSpeakerAndSharedThroughTheFileProvider() throws Exception {
        // 9500 bytes, all 'x' except an 8-byte "boot ok\n" head, so a copy that is cut short,
        // padded or shifted fails the byte comparison below.
        byte[] log = new byte[9500];
        Arrays.fill(log, (byte) 'x');
        System.arraycopy("boot ok\n".getBytes(StandardCharsets.US_ASCII), 0, log, 0, 8);
        // Installs one speaker at ADDRESS with an audio link, whose state holds the log bytes
        // under SPEAKER_LOG_FILE.
        StandInSpeakers speakers = StandInSpeakers.install(StandInSpeakers.speaker(ADDRESS, "Kitchen").audioLink()
                .with(state -> state.files.put(SPEAKER_LOG_FILE, log)));
        SpeakerState speaker = speakers.speaker(ADDRESS).state();
        // Registers the speaker with the app as already known over SPP before start.
        AppRunner.knownSpeaker(speaker, ConnectionType.SPP);
        Prefs.get().setSplashShown(false); // through the splash, so that one home screen opens
        MainActivity main = (MainActivity) AppRunner.start();
        // Developer options are opened only after a device is connected, since the pull reads from
        // the connected speaker.
        AppRunner.waitUntil("the speaker's connection", 30, () -> DeviceManager.getInstance().getConnectedDevice() != null);

        unlockDeveloperOptions(main);
        openDrawerItem(main, R.id.devOptions);
        main.findViewById(R.id.pullSpeakerLog).performClick();
        File pulled = new File(main.getFilesDir(), "speaker_logs.txt");
        // Waits both for the full file length and for the send button to be enabled, because the
        // send tap below needs both.
        AppRunner.waitUntil("the pulled log", 20, () -> pulled.length() == log.length && main.findViewById(R.id.sendSpeakerLog).isEnabled());
        assertArrayEquals(log, Files.readAllBytes(pulled.toPath()));

        main.findViewById(R.id.sendSpeakerLog).performClick();
        // The send tap starts a chooser; the mail intent it wraps carries the shared file's URI in
        // EXTRA_STREAM.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.garnelix.newjackcity.provider", shared.getAuthority());
        // Querying the URI through the content resolver checks that the provider really serves the
        // pulled file, with its name and full size.
        try (Cursor file = main.getContentResolver().query(shared, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("speaker_logs.txt", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(log.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /** The home screen after a finished set-up whose speaker is not around. */
    private static MainActivity homeWithoutSpeaker() {
        // With onboarding marked done, start lands on MainActivity instead of the welcome screen;
        // the cast fails otherwise.
        Prefs.get().setOnboardingDone(true);
        return (MainActivity) AppRunner.start();
    }

    /** Help, ten taps on the version label, back home and the drawer opened again. */
    private static void unlockDeveloperOptions(MainActivity main) {
        openDrawerItem(main, R.id.help);
        SupportFragment help = (SupportFragment) AppRunner.topFragment(main, R.id.containerView);
        View version = help.getView().findViewById(R.id.appVersion);
        // Ten taps, each followed by 40 ms of idling so the queued work of one tap runs before the
        // next tap.
        for (int tap = 0; tap < 10; tap++) {
            version.performClick();
            AppRunner.idle(Duration.ofMillis(40));
        }
        // Each home press pops one back-stack entry; the loop ends once the help screen and
        // anything above it are gone.
        while (main.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            shadowOf(main).clickMenuItem(android.R.id.home);
            AppRunner.idle(Duration.ofMillis(400));
        }
        // With the back stack empty, the same toolbar button opens the drawer again, where
        // devOptions is now visible.
        shadowOf(main).clickMenuItem(android.R.id.home);
        AppRunner.idle(Duration.ofMillis(400));
    }

    /** Opens the drawer from the toolbar and picks one of its items. */
    private static void openDrawerItem(MainActivity main, int item) {
        // The toolbar press is skipped when the drawer is already open, as it is after
        // unlockDeveloperOptions.
        if (!((DrawerLayout) main.findViewById(R.id.drawerLayout)).isDrawerOpen(GravityCompat.START)) {
            shadowOf(main).clickMenuItem(android.R.id.home);
            AppRunner.idle(Duration.ofMillis(400));
        }
        main.findViewById(item).performClick();
        // 800 ms lets the fragment change run before callers read topFragment.
        AppRunner.idle(Duration.ofMillis(800));
    }

    /** Taps the row that shows this text, as a user taps a list row. */
    private static void clickText(Activity activity, String text) {
        // The text must exist on screen: if find returns null, the loop below fails the test with
        // a NullPointerException.
        View row = find(activity.getWindow().getDecorView(), text);
        // Climbs from the matching TextView to the nearest ancestor with a click listener, which
        // is the row a user would tap.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        AppRunner.idle(Duration.ofMillis(800));
    }

    /**
     * Depth-first search that matches the exact text on visible TextViews only; a group that is
     * itself hidden is still searched.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are tried from last to first, so when views overlap, the one drawn on top
            // is found first.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String asset(Context context, String url) throws Exception {
        return new String(read(context.getAssets().open(url.substring("file:///android_asset/".length()))), StandardCharsets.UTF_8);
    }

    private static byte[] read(InputStream in) throws Exception {
        // try-with-resources closes the stream passed in, even if a read throws.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in chunks of up to 4096 bytes until read returns -1 at the end of the stream.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
