package com.garnelix.logiux.newjackcity;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garnelix.logiux.newjackcity.activity.MainActivity;
import com.garnelix.logiux.newjackcity.fragment.AlexaSettingsFragment;
import com.garnelix.logiux.newjackcity.fragment.SpeakerControlsFragment;
import com.garnelix.logiux.newjackcity.fragment.SpeakerSettingsFragment;
import com.garnelix.logiux.newjackcity.fragment.ThingsToAskAlexaFragment;
import com.garnelix.logiux.newjackcity.fragment.dialog.YesNoModalDialogFragment;
import com.garnelix.standin.login.TokenEndpoint;
import com.garnelix.standin.speaker.SpeakerCore;
import com.garnelix.standin.speaker.SpeakerState;
import com.garnelix.standin.speaker.StandInSocketShadow;
import com.garnelix.standin.speaker.StandInSpeakers;
import com.garnelix.ue.avs.auth.TokenManager;
import com.garnelix.ue.avs.tools.AVSPrefs;
import com.garnelix.ue.avs.tools.Utils;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.connection.ConnectionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The voice-assistant account on the speaker: sign-in from the speaker's settings through the
 * login SDK stand-in and the token endpoint stand-in, the tokens handed to the speaker, sign-out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInSocketShadow.class)
public class VoiceAccountJobsTest {

    private static final String ADDRESS = "C0:28:8D:00:11:22";

    /**
     * Started fresh in setUp and closed in tearDown; the app reaches it only through the URL
     * handed to TokenManager.
     */
    private TokenEndpoint tokenEndpoint;
    private SpeakerCore speaker;

    @Before
    public void setUp() {
        // The endpoint is running and its URL registered before the app starts, so the sign-in's
        // code exchange has somewhere to go from the first click.
        tokenEndpoint = TokenEndpoint.start();
        TokenManager.setTokenEndpoint(RuntimeEnvironment.getApplication(), tokenEndpoint.url());
        // Marking the speaker known over SPP makes the app start as after a finished set-up and
        // connect to it, which openVoiceAssistantSettings relies on.
        StandInSpeakers speakers = StandInSpeakers.install(StandInSpeakers.speaker(ADDRESS, "Kitchen").audioLink());
        speaker = speakers.speaker(ADDRESS);
        AppRunner.knownSpeaker(speaker.state(), ConnectionType.SPP);
    }

    @After
    public void tearDown() {
        // JUnit runs this even when a test fails, so the next test starts with no speakers
        // installed and no endpoint left open.
        StandInSpeakers.uninstallCurrent();
        tokenEndpoint.close();
    }

    @Test
    public void signInFromSettingsHandsTheAccountToTheSpeaker() {
        MainActivity main = openVoiceAssistantSettings();
        AlexaSettingsFragment settings = (AlexaSettingsFragment) AppRunner.topFragment(main, R.id.containerView);
        // The intro being visible is the sign-in offer; clicking before it appears could hit the
        // button too early.
        AppRunner.waitUntil("the sign-in offer", 10, () -> settings.mAlexaIntro.getVisibility() == View.VISIBLE);

        main.findViewById(R.id.signInButton).performClick();

        // The screen change and the speaker's account are awaited separately, so the test holds
        // whether the app navigates before or after writing to the speaker.
        AppRunner.waitUntil("things to ask", 20,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof ThingsToAskAlexaFragment);
        // 1 is the voiceClientState this test expects once the speaker holds the account.
        AppRunner.waitUntil("the account on the speaker", 20, () -> voiceClientState() == 1);
        // One lock covers all three reads so they come from the same state: the refresh token on
        // the speaker must be one the endpoint issued and the same one AVSPrefs stored.
        synchronized (speaker) {
            SpeakerState state = speaker.state();
            assertEquals("client.UltimateEarsBrooklyn", state.voiceClientId);
            assertTrue(tokenEndpoint.issuedRefreshToken(state.voiceToken));
            assertEquals(state.voiceToken, AVSPrefs.get().getRefreshToken());
        }
        // The access token is checked only in AVSPrefs; the speaker's state is asserted to hold
        // the refresh token.
        assertTrue(tokenEndpoint.issuedAccessToken(AVSPrefs.get().getAccessToken()));

        // Going back from the things-to-ask screen must land on the settings with the intro
        // hidden, which the wait checks in one predicate.
        main.onBackPressed();
        AppRunner.waitUntil("the signed-in settings", 10, () -> {
            Fragment top = AppRunner.topFragment(main, R.id.containerView);
            return top instanceof AlexaSettingsFragment && ((AlexaSettingsFragment) top).mAlexaIntro.getVisibility() == View.GONE;
        });
        // Compared against the string resource, so a changed wording of the sign-out action does
        // not break the test.
        assertTrue(AppRunner.screenTexts(main).contains(main.getString(R.string.alexa_action_sign_out)));
    }

    @Test
    public void signOutClearsTheAccountAndBackInSettingsTheUserSignsInAgain() {
        MainActivity main = openVoiceAssistantSettings();
        signInOffered(main).performClick();
        AppRunner.waitUntil("the account on the speaker", 20, () -> voiceClientState() == 1);
        main.onBackPressed();
        AppRunner.waitUntil("the signed-in settings", 10, () -> {
            Fragment top = AppRunner.topFragment(main, R.id.containerView);
            return top instanceof AlexaSettingsFragment && ((AlexaSettingsFragment) top).mAlexaIntro.getVisibility() == View.GONE;
        });
        // Looked up again after going back, since the earlier reference may not be the fragment
        // now shown.
        AlexaSettingsFragment settings = (AlexaSettingsFragment) AppRunner.topFragment(main, R.id.containerView);

        settings.mLogOutActionView.performClick();
        // The confirmation is a child fragment of the settings, found by its tag once the
        // transaction has committed.
        AppRunner.waitUntil("the confirmation", 10,
                () -> settings.getChildFragmentManager().findFragmentByTag(YesNoModalDialogFragment.TAG) != null);
        DialogFragment confirmation = (DialogFragment) settings.getChildFragmentManager().findFragmentByTag(YesNoModalDialogFragment.TAG);
        // The yes button is looked up in the dialog's own view tree, not in the activity's.
        confirmation.getDialog().findViewById(R.id.yes_button).performClick();

        // 8 is the voiceClientState expected after sign-out, the same value the offline and
        // unreachable tests expect when sign-in never completed.
        AppRunner.waitUntil("the account gone from the speaker", 20, () -> voiceClientState() == 8);
        AppRunner.waitUntil("the settings closed", 10,
                () -> !(AppRunner.topFragment(main, R.id.containerView) instanceof AlexaSettingsFragment));
        synchronized (speaker) {
            // The client id is trimmed before the check, so an id left as blanks still counts as
            // cleared.
            assertEquals("", speaker.state().voiceToken);
            assertEquals("", speaker.state().voiceClientId.trim());
        }
        assertFalse(AVSPrefs.get().isHasTokens());
        // After a one-second idle the speaker's settings must be on top, so closing the
        // voice-assistant screen returns exactly one level back.
        AppRunner.idle(java.time.Duration.ofSeconds(1));
        assertTrue(AppRunner.topFragment(main, R.id.containerView) instanceof SpeakerSettingsFragment);

        // Signing in again in the same activity shows sign-out left the account obtainable; the
        // new refresh token must again be one the endpoint issued.
        openVoiceAssistantRow(main);
        signInOffered(main).performClick();
        AppRunner.waitUntil("the account on the speaker again", 20, () -> voiceClientState() == 1);
        synchronized (speaker) {
            assertTrue(tokenEndpoint.issuedRefreshToken(speaker.state().voiceToken));
        }
    }

    @Test
    public void signInWithoutInternetShowsTheOfflineAlert() {
        MainActivity main = openVoiceAssistantSettings();
        AlexaSettingsFragment settings = (AlexaSettingsFragment) AppRunner.topFragment(main, R.id.containerView);
        AppRunner.waitUntil("the sign-in offer", 10, () -> settings.mAlexaIntro.getVisibility() == View.VISIBLE);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's ConnectivityManager shadow reports no connection when the active network
        // info is null; it is removed only after the settings loaded, so just the sign-in click
        // sees the phone offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        main.findViewById(R.id.signInButton).performClick();
        // Half a second of idle lets the alert show, after which ShadowDialog.getLatestDialog
        // returns it.
        AppRunner.idle(java.time.Duration.ofMillis(500));

        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert != null && alert.isShowing());
        assertTrue(texts(alert.getWindow().getDecorView()).contains(main.getString(R.string.alexa_intro_internet_disable_alert_title)));
        // The speaker keeps state 8 and an empty token, so nothing reached it while offline.
        synchronized (speaker) {
            assertEquals(8, speaker.state().voiceClientState);
            assertEquals("", speaker.state().voiceToken);
        }
        assertFalse(AVSPrefs.get().isHasTokens());
    }

    @Test
    public void signInWhenTheTokenServiceIsOutOfReachLeavesTheSpeakerSignedOut() {
        // An endpoint started and closed at once leaves a URL where nothing answers; it replaces
        // the URL from setUp, whose endpoint tearDown still closes.
        TokenEndpoint gone = TokenEndpoint.start();
        TokenManager.setTokenEndpoint(RuntimeEnvironment.getApplication(), gone.url());
        gone.close();
        MainActivity main = openVoiceAssistantSettings();
        AlexaSettingsFragment settings = (AlexaSettingsFragment) AppRunner.topFragment(main, R.id.containerView);
        AppRunner.waitUntil("the sign-in offer", 10, () -> settings.mAlexaIntro.getVisibility() == View.VISIBLE);

        main.findViewById(R.id.signInButton).performClick();

        // The toast text is matched literally rather than from a resource, so changing that
        // message breaks this wait.
        AppRunner.waitUntil("the error", 20, () -> ShadowToast.getLatestToast() != null
                && texts(ShadowToast.getLatestToast().getView()).contains("Problem with login to Amazon."));
        // After the failure the app stays on the voice-assistant settings instead of moving on.
        assertTrue(AppRunner.topFragment(main, R.id.containerView) instanceof AlexaSettingsFragment);
        synchronized (speaker) {
            assertEquals(8, speaker.state().voiceClientState);
            assertEquals("", speaker.state().voiceToken);
        }
        assertFalse(AVSPrefs.get().isHasTokens());
    }

    /**
     * Hashing the verifier and base64url-encoding the digest must give the expected challenge; its
     * 43 characters and the dash pin both the hash and an unpadded, URL-safe encoding.
     */
    @Test
    public void codeChallengeIsTheS256OfTheVerifier() {
        // RFC 7636, appendix B
        assertEquals("E9Melhoa2OwvFrEMTJguCHaoeK1t8URWbuGJSstw-cM",
                Utils.base64UrlEncode(Utils.getHash("dBjftJeZ4CVP-mB92K27uhbUJU1p1r_wW1gFWFOEjXk")));
    }

    /** The speaker's controls, then its settings (overflow), then the voice-assistant row. */
    private MainActivity openVoiceAssistantSettings() {
        // The cast assumes that, with a known speaker, the app starts in MainActivity.
        MainActivity main = (MainActivity) AppRunner.start();
        // Waits for DeviceManager to report a connected device before looking for the speaker's
        // controls.
        AppRunner.waitUntil("the speaker's connection", 30, () -> DeviceManager.getInstance().getConnectedDevice() != null);
        AppRunner.waitUntil("the speaker's controls", 10,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof SpeakerControlsFragment);
        // The activity's shadow fires the overflow item as if it had been chosen from the menu.
        shadowOf(main).clickMenuItem(R.id.action_overflow);
        AppRunner.waitUntil("the speaker's settings", 10,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof SpeakerSettingsFragment);
        openVoiceAssistantRow(main);
        return main;
    }

    /** The sign-in button, once the voice-assistant settings offer it. */
    private static View signInOffered(MainActivity main) {
        AlexaSettingsFragment settings = (AlexaSettingsFragment) AppRunner.topFragment(main, R.id.containerView);
        AppRunner.waitUntil("the sign-in offer", 10, () -> settings.mAlexaIntro.getVisibility() == View.VISIBLE);
        return main.findViewById(R.id.signInButton);
    }

    /** From the speaker's settings, the voice-assistant row. */
    private static void openVoiceAssistantRow(MainActivity main) {
        SpeakerSettingsFragment speakerSettings = (SpeakerSettingsFragment) AppRunner.topFragment(main, R.id.containerView);
        // Waits until the app enables the row before clicking it.
        AppRunner.waitUntil("the voice-assistant row", 10, () -> speakerSettings.mAlexaSignInSignOutAction.isEnabled());
        speakerSettings.mAlexaSignInSignOutAction.performClick();
        AppRunner.waitUntil("the voice-assistant settings", 10,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof AlexaSettingsFragment);
    }

    /**
     * Reads under the speaker's lock, so the waits can poll it as their predicate.
     */
    private int voiceClientState() {
        synchronized (speaker) {
            return speaker.state().voiceClientState;
        }
    }

    /**
     * Collects non-empty texts depth-first, a view's own text before its children's and children
     * in index order; used for dialogs and toasts, which have no activity to pass to
     * AppRunner.screenTexts.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
