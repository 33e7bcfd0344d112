/*
 * Each test starts from what the app has stored, which the second sets with AppRunner.knownSpeaker
 * before starting. The second test then polls for the connection, the controls fragment and the
 * speaker's name, since each arrives after start returns.
 */
package com.garnelix.logiux.newjackcity;

import android.app.Activity;

import com.garnelix.logiux.newjackcity.activity.GetStartedActivity;
import com.garnelix.logiux.newjackcity.activity.MainActivity;
import com.garnelix.logiux.newjackcity.fragment.SpeakerControlsFragment;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app starts from its launcher activity: the welcome screen on a first run, the speaker's controls once set up. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInSocketShadow.class)
public class AppStartTest {

    private static final String ADDRESS = "C0:28:8D:00:11:22";

    @After
    public void tearDown() {
        // Removes the speakers a test installed, so none carry into the next test.
        StandInSpeakers.uninstallCurrent();
    }

    @Test
    public void firstRunShowsTheWelcomeScreen() {
        // Nothing is recorded beforehand, so the launcher path ends on GetStartedActivity.
        Activity screen = AppRunner.start();
        assertEquals(GetStartedActivity.class, screen.getClass());
    }

    @Test
    public void setUpAppConnectsToItsSpeakerAndShowsItsControls() {
        StandInSpeakers speakers = StandInSpeakers.install(StandInSpeakers.speaker(ADDRESS, "Kitchen").audioLink());
        SpeakerState speaker = speakers.speaker(ADDRESS).state();
        // Must run before AppRunner.start, so that the app already knows the speaker when its
        // launcher activity runs.
        AppRunner.knownSpeaker(speaker, ConnectionType.SPP);

        MainActivity main = (MainActivity) AppRunner.start();
        // The connection is polled while the main looper runs, for up to 30 seconds.
        AppRunner.waitUntil("the speaker's connection", 30, () -> DeviceManager.getInstance().getConnectedDevice() != null);
        AppRunner.waitUntil("the speaker's controls", 10,
                () -> AppRunner.topFragment(main, R.id.containerView) instanceof SpeakerControlsFragment);

        // Checks that the recorded speaker, not just any, is the one connected.
        assertEquals(ADDRESS, DeviceManager.getInstance().getConnectedDevice().getAddress());
        AppRunner.waitUntil("the speaker's name on screen", 10, () -> AppRunner.screenTexts(main).contains("Kitchen"));
        assertTrue(AppRunner.screenTexts(main).contains("Kitchen"));
    }
}
