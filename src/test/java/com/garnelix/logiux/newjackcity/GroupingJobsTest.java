/*
 * Each test installs speakers through StandInSpeakers with chosen features and state, records the
 * host as already set up, starts the app with AppRunner and then acts as a user would, by clicks,
 * synthetic touches and drag events handed straight to views' drag handlers. Progress is awaited
 * by polling with AppRunner.waitUntil, on screen and in each speaker's state, which read takes
 * under that speaker's lock. The field main is set by openControls, so every test opens the
 * controls or the grouping screen before it uses the other helpers.
 */
package com.garnelix.logiux.newjackcity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garnelix.logiux.newjackcity.activity.GroupingTutorialActivity;
import com.garnelix.logiux.newjackcity.activity.MainActivity;
import com.garnelix.logiux.newjackcity.fragment.GroupingAuthGuideFragment;
import com.garnelix.logiux.newjackcity.fragment.GroupingCountOnlyFragment;
import com.garnelix.logiux.newjackcity.fragment.GroupingFirmwareUpdateFragment;
import com.garnelix.logiux.newjackcity.fragment.GroupingFragment;
import com.garnelix.logiux.newjackcity.fragment.GroupingGuideFragment;
import com.garnelix.logiux.newjackcity.fragment.GroupingReceiverFirmwareUpdateFragment;
import com.garnelix.logiux.newjackcity.fragment.ManualGroupingGuideFragment;
import com.garnelix.logiux.newjackcity.fragment.SpeakerControlsFragment;
import com.garnelix.logiux.newjackcity.model.DeviceType;
import com.garnelix.logiux.newjackcity.utils.NameCacher;
import com.garnelix.standin.speaker.FeatureTable;
import com.garnelix.standin.speaker.SpeakerCore;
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
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Grouping (party up) from the speaker's controls, against stand-in speakers, with the firmware updates it offers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInSocketShadow.class)
public class GroupingJobsTest {

    private static final String HOST = "C0:28:8D:00:11:22";
    private static final String GUEST = "88:C6:26:00:00:33";
    private static final String SECOND_GUEST = "EC:81:93:00:00:44";

    /**
     * Read when JUnit creates the instance for a test, before any test body changes SDK_INT by
     * reflection, so tearDown can put the real value back.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private MainActivity main;

    @After
    public void tearDown() {
        // Runs even when a test fails, so no installed speakers carry into the next test.
        StandInSpeakers.uninstallCurrent();
        // Restores the SDK level that phoneWithoutBleBroadcastsAndCountsTheReceivers changes.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void receiversJoinTheHostsBroadcastAndLeaveIt() {
        // The guest starts with a receiver volume offset of 5 so that the volume sync step later
        // has a change to show: it waits for 0.
        StandInSpeakers speakers = StandInSpeakers.install(StandInSpeakers.speaker(HOST, "Kitchen"),
                StandInSpeakers.speaker(GUEST, "Garden").with(s -> s.receiverVolumeOffset = 5),
                StandInSpeakers.speaker(SECOND_GUEST, "Attic"));
        SpeakerCore host = speakers.speaker(HOST);
        SpeakerCore guest = speakers.speaker(GUEST);
        SpeakerCore second = speakers.speaker(SECOND_GUEST);
        openGrouping(host, ConnectionType.BLE);
        RecyclerView drawer = main.findViewById(R.id.drawerRecyclerView);
        // The drawer has one child more than the nearby speakers: 3 for the two guests here, 1
        // when the host is alone, and dragFromDrawer skips child 0.
        AppRunner.waitUntil("both nearby speakers in the drawer", 15, () -> drawer.getChildCount() == 3);

        dragFromDrawer(GUEST);
        // A guest's joinedBroadcaster holds the host's address once it receives the host, and null
        // again after it leaves.
        AppRunner.waitUntil("the guest receiving the host", 20, () -> HOST.equals(read(guest, s -> s.joinedBroadcaster)));
        AppRunner.waitUntil("the host counting the guest", 10, () -> read(host, s -> s.receivers.size()) == 1);
        AppRunner.waitUntil("the group on screen", 15, () -> screen().contains(main.getString(R.string.party_up_title_group)));
        // After the join NameCacher returns the guest's name for its address.
        assertEquals("Garden", NameCacher.checkDeviceName(GUEST));

        main.findViewById(R.id.stereoButton).performClick();
        // The host's audioMode is 1 after stereo and 0 after double up.
        AppRunner.waitUntil("stereo", 10, () -> read(host, s -> s.audioMode) == 1);
        View bar = main.findViewById(R.id.balanceSeekBar);
        // The touches below use fractions of the bar's width, so it must be laid out first; at
        // width 0 all three would land at x 0.
        AppRunner.waitUntil("the balance bar", 10, () -> bar.isShown() && bar.getWidth() > 0);
        // Down at the middle, move to 90% and up there drags the balance off centre, which the
        // host then reports as a non-zero stereoBalance.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.5f);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.9f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.9f);
        AppRunner.waitUntil("the balance", 10, () -> read(host, s -> s.stereoBalance) != 0);
        main.findViewById(R.id.doubleUpButton).performClick();
        AppRunner.waitUntil("double up", 10, () -> read(host, s -> s.audioMode) == 0);
        AppRunner.waitUntil("the volume sync button", 10, () -> main.findViewById(R.id.volumeSyncButton).isShown());
        // Sync brings the guest's offset of 5 back to 0.
        main.findViewById(R.id.volumeSyncButton).performClick();
        AppRunner.waitUntil("the guest's volume reset", 10, () -> read(guest, s -> s.receiverVolumeOffset) == 0);

        dragFromDrawer(SECOND_GUEST);
        // A second guest joins the same host while the first is still in the group.
        AppRunner.waitUntil("the second guest receiving the host", 20, () -> HOST.equals(read(second, s -> s.joinedBroadcaster)));

        // removing the first guest: dragged out of the group
        longPress(spider().findViewWithTag(GUEST));
        // Started, exited and ended with no drop: the guest is dragged out of the group.
        drag(spider(), DragEvent.ACTION_DRAG_STARTED);
        drag(spider(), DragEvent.ACTION_DRAG_EXITED);
        drag(spider(), DragEvent.ACTION_DRAG_ENDED);
        AppRunner.waitUntil("the guest leaving", 20, () -> read(guest, s -> s.joinedBroadcaster) == null);
        // One receiver remains: the second guest.
        AppRunner.waitUntil("the host counting one receiver", 10, () -> read(host, s -> s.receivers.size()) == 1);

        // With one guest left the group title is still shown.
        AppRunner.waitUntil("the second guest in the group", 15,
                () -> screen().contains(main.getString(R.string.party_up_title_group)));

        // ending the party: the host dragged onto the drawer
        longPress(main.findViewById(R.id.mainDeviceView));
        drag(spider(), DragEvent.ACTION_DRAG_STARTED);
        // The drop goes to the drawer, not the spider container, and the app then asks for
        // confirmation, answered with OK.
        drag(drawer, DragEvent.ACTION_DROP);
        drag(spider(), DragEvent.ACTION_DRAG_ENDED);
        clickInDialog(main.getString(R.string.general_ok));
        // With broadcasterState back at 0 the second guest loses its broadcaster too.
        AppRunner.waitUntil("the broadcast over", 10, () -> read(host, s -> s.broadcasterState) == 0);
        AppRunner.waitUntil("the second guest dropped", 10, () -> read(second, s -> s.joinedBroadcaster) == null);
        // Ending the party brings back the speaker's controls.
        AppRunner.waitUntil("the controls again", 10, () -> top() instanceof SpeakerControlsFragment);
    }

    @Test
    public void phoneWithoutBleBroadcastsAndCountsTheReceivers() {
        // With SDK_INT at M the grouping button opens GroupingCountOnlyFragment instead of
        // GroupingFragment, as asserted below; the host is reached over SPP.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        StandInSpeakers speakers = StandInSpeakers.install(StandInSpeakers.speaker(HOST, "Kitchen").audioLink(),
                StandInSpeakers.speaker(GUEST, "Garden"));
        SpeakerCore host = speakers.speaker(HOST);
        SpeakerCore guest = speakers.speaker(GUEST);
        openGrouping(host, ConnectionType.SPP);
        assertTrue(top() instanceof GroupingCountOnlyFragment);
        // The count-only screen makes the host broadcast with no drag.
        AppRunner.waitUntil("the broadcast", 10, () -> read(host, s -> s.broadcasterState) != 0);

        // The guest joins on the speaker side; the app only sees the count rise, which shows the
        // double up panel.
        guest.joinPartyOf(host);
        AppRunner.waitUntil("the receiver counted", 15, () -> main.findViewById(R.id.doubleUpPanel).isShown());
        main.findViewById(R.id.stereoButton).performClick();
        AppRunner.waitUntil("stereo", 10, () -> read(host, s -> s.audioMode) == 1);
        AppRunner.waitUntil("the balance labels", 10, () -> main.findViewById(R.id.rightLabel).isShown());
        main.findViewById(R.id.rightLabel).performClick();
        // Clicking the right label puts the balance at the far right, 127, in one step.
        AppRunner.waitUntil("the balance", 10, () -> read(host, s -> s.stereoBalance) == 127);

        main.findViewById(R.id.learnMoreButton).performClick();
        AppRunner.waitUntil("the manual guide", 10, () -> top() instanceof ManualGroupingGuideFragment);
        // Back from the manual guide returns to the count screen, not to the controls.
        main.onBackPressed();
        AppRunner.waitUntil("the count again", 10, () -> top() instanceof GroupingCountOnlyFragment);

        guest.leaveParty();
        // With no receiver left the panel hides again.
        AppRunner.waitUntil("no receiver counted", 15, () -> !main.findViewById(R.id.doubleUpPanel).isShown());
        main.findViewById(R.id.closeButton).performClick();
        // Closing the screen stops the broadcast.
        AppRunner.waitUntil("the broadcast stopped", 10, () -> read(host, s -> s.broadcasterState) == 0);
    }

    @Test
    public void guidesOpenFromTheGroupingScreen() {
        StandInSpeakers speakers = StandInSpeakers.install(StandInSpeakers.speaker(HOST, "Kitchen"));
        openGrouping(speakers.speaker(HOST), ConnectionType.BLE);
        RecyclerView drawer = main.findViewById(R.id.drawerRecyclerView);
        AppRunner.waitUntil("the drawer", 10, () -> drawer.getChildCount() == 1);

        // Child 0, the drawer's only child when no other speaker is nearby, opens a dialog
        // offering the tricks guide and the how-to.
        drawer.getChildAt(0).performClick();
        clickInDialog(main.getString(R.string.party_up_get_started_tricks));
        AppRunner.waitUntil("the tricks guide", 10, () -> top() instanceof GroupingGuideFragment);
        main.onBackPressed();
        AppRunner.waitUntil("grouping again", 10, () -> top() instanceof GroupingFragment);

        main.findViewById(R.id.learnMorePanel).performClick();
        AppRunner.waitUntil("the authorization guide", 10, () -> top() instanceof GroupingAuthGuideFragment);
        main.onBackPressed();
        AppRunner.waitUntil("grouping again", 10, () -> top() instanceof GroupingFragment);

        ((RecyclerView) main.findViewById(R.id.drawerRecyclerView)).getChildAt(0).performClick(); // the screen anew
        clickInDialog(main.getString(R.string.party_up_get_started_how_to));
        // The how-to choice starts GroupingTutorialActivity; follow creates it from the intent
        // main started.
        Activity tutorial = AppRunner.follow(main);
        assertEquals(GroupingTutorialActivity.class, tutorial.getClass());
        tutorial.findViewById(R.id.getStartedButton).performClick();
        // Its get started button finishes the tutorial.
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void knownReceiverOnOldFirmwareIsUpdated() {
        // The guest lacks the RECEIVER feature and is offered build 200, so the app proposes a
        // firmware update before it can join; its install takes one second.
        StandInSpeakers speakers = StandInSpeakers.install(StandInSpeakers.speaker(HOST, "Kitchen"),
                StandInSpeakers.speaker(GUEST, "Garden").features(FeatureTable.full().without(FeatureTable.RECEIVER))
                        .with(s -> {
                            s.wifiState = 3;
                            s.offeredBuild = 200;
                            s.installSeconds = 1;
                        }));
        SpeakerCore guest = speakers.speaker(GUEST);
        // The guest is recorded as known too, before the app starts.
        AppRunner.knownSpeaker(guest.state(), ConnectionType.BLE);
        openGrouping(speakers.speaker(HOST), ConnectionType.BLE);
        RecyclerView drawer = main.findViewById(R.id.drawerRecyclerView);
        AppRunner.waitUntil("the guest in the drawer", 15, () -> drawer.getChildCount() == 2);

        dragFromDrawer(GUEST);
        // Dropping the guest brings an update dialog rather than a join.
        clickInDialog(main.getString(R.string.general_update_now));
        AppRunner.waitUntil("the receiver's update", 10, () -> top() instanceof GroupingReceiverFirmwareUpdateFragment);
        View install = main.findViewById(R.id.installUpdateButton);
        // Either the install button shows or the update has already gone ahead, seen as otaStatus
        // 4 or the new build; the button is clicked only when it is shown.
        AppRunner.waitUntil("the update offered or started", 20,
                () -> install.isShown() || read(guest, s -> s.otaStatus) == 4 || read(guest, s -> s.firmwareBuild) == 200);
        if (install.isShown()) {
            install.performClick();
        }
        AppRunner.waitUntil("the new firmware on the receiver", 30, () -> read(guest, s -> s.firmwareBuild) == 200);
        View finish = main.findViewById(R.id.finishButton);
        // the screen's install progress and its wait before the reboot scan run on the main looper's clock: run
        // them faster; then let the clock keep pace while the receiver comes back in real time
        for (int second = 0; second < 35 && !finish.isShown(); second++) {
            AppRunner.idle(Duration.ofSeconds(1));
        }
        // Then up to 60 seconds of real time for the finish button.
        AppRunner.waitUntil("the receiver back on its new firmware", 60, finish::isShown);
        assertTrue(screen().contains(main.getString(R.string.firmware_update_title_update_successful)));
        finish.performClick();
        // Finish returns to grouping.
        AppRunner.waitUntil("grouping again", 10, () -> top() instanceof GroupingFragment);
    }

    @Test
    public void hostWithoutGroupingIsOfferedAndInstallsItsFirmwareUpdate() {
        // The host has neither BROADCASTER nor RECEIVER and is offered minor version 5, so its
        // grouping button offers an update instead of grouping.
        StandInSpeakers speakers = StandInSpeakers.install(StandInSpeakers.speaker(HOST, "Kitchen")
                .features(FeatureTable.full().without(FeatureTable.BROADCASTER, FeatureTable.RECEIVER))
                .with(s -> {
                    s.wifiState = 3;
                    s.offeredMinor = 5;
                    s.installSeconds = 3;
                    s.installMillis = 3000;
                    s.rebootMillis = 15_000; // back once the app has shown its install progress
                }));
        SpeakerCore host = speakers.speaker(HOST);
        // openControls, not openGrouping: the grouping screen never appears here, since the button
        // leads to the update dialog.
        openControls(host, ConnectionType.BLE);

        main.findViewById(R.id.groupingButton).performClick();
        clickInDialog(main.getString(R.string.general_update_now));
        AppRunner.waitUntil("the host's update", 10, () -> top() instanceof GroupingFirmwareUpdateFragment);
        // Kept because top changes as the update moves on; its child fragments are checked for a
        // failure dialog at the end.
        Fragment update = top();
        AppRunner.waitUntil("the new firmware on the host", 20, () -> read(host, s -> s.firmwareMinor) == 5);
        // the install progress on the main looper's clock runs faster; then the clock keeps pace with the reboot
        String restarting = main.getString(R.string.firmware_update_title_restarting);
        // Idles one second at a time until the restarting title shows, at most 30 times.
        for (int second = 0; second < 30 && !screen().contains(restarting); second++) {
            AppRunner.idle(Duration.ofSeconds(1));
        }
        View finish = main.findViewById(R.id.finishButton);
        AppRunner.waitUntil("the host back", 30, finish::isShown);
        // what the user sees, also after the app's wait for a host that is late has run out
        AppRunner.idle(Duration.ofSeconds(90));
        assertTrue(screen().contains(main.getString(R.string.firmware_update_title_update_successful)));
        // No failure dialog was added, even after the 90 seconds idled above.
        assertNull(update.getChildFragmentManager().findFragmentByTag("UpdateFailDialog"));
    }

    @Test
    public void receiverThatHasNotAuthorizedThePhoneAsksForItsButton() {
        // The guest is set to require authorization, so the drop shows the press-the-button cloud
        // instead of a join.
        StandInSpeakers speakers = StandInSpeakers.install(StandInSpeakers.speaker(HOST, "Kitchen"),
                StandInSpeakers.speaker(GUEST, "Garden").requireAuthorization());
        SpeakerCore guest = speakers.speaker(GUEST);
        openGrouping(speakers.speaker(HOST), ConnectionType.BLE);
        RecyclerView drawer = main.findViewById(R.id.drawerRecyclerView);
        AppRunner.waitUntil("the guest in the drawer", 15, () -> drawer.getChildCount() == 2);

        dragFromDrawer(GUEST);
        View cloud = main.findViewById(R.id.authPopUpView);
        AppRunner.waitUntil("the press-the-button cloud", 15, cloud::isShown);
        // The message's argument is the guest's type name from DeviceType.byColor, in upper case.
        String type = DeviceType.byColor(read(guest, s -> s.color)).displayName.toUpperCase();
        assertTrue(screen().contains(main.getString(R.string.party_up_auth_message, type)));
        // The guest has not joined the host.
        assertNull(read(guest, s -> s.joinedBroadcaster));
    }

    // ------------------------------------------------------------ helpers

    /** The app set up with this host, its controls on screen, then the grouping button. */
    private void openGrouping(SpeakerCore host, ConnectionType type) {
        openControls(host, type);
        main.findViewById(R.id.groupingButton).performClick();
        // Accepts either screen: with SDK_INT at M the count-only one opens.
        AppRunner.waitUntil("the grouping screen", 10,
                () -> top() instanceof GroupingFragment || top() instanceof GroupingCountOnlyFragment);
    }

    private void openControls(SpeakerCore host, ConnectionType type) {
        // Recording the speaker before start lets the launcher path reach MainActivity, which the
        // cast requires.
        AppRunner.knownSpeaker(host.state(), type);
        main = (MainActivity) AppRunner.start();
        // Up to 30 seconds for a device to connect, then the controls fragment on top.
        AppRunner.waitUntil("the host's connection", 30, () -> DeviceManager.getInstance().getConnectedDevice() != null);
        AppRunner.waitUntil("the controls", 10, () -> top() instanceof SpeakerControlsFragment);
        // Reads the private fields mPresenter and mDevice by reflection, so renaming either breaks
        // this wait; it ends once the controls' presenter holds a device.
        AppRunner.waitUntil("the controls bound to the host", 10, () -> ReflectionHelpers.getField(
                ReflectionHelpers.getField(top(), "mPresenter"), "mDevice") != null);
    }

    private Fragment top() {
        return AppRunner.topFragment(main, R.id.containerView);
    }

    private View spider() {
        return main.findViewById(R.id.spiderContainer);
    }

    private java.util.List<String> screen() {
        return AppRunner.screenTexts(main);
    }

    /** A long press on the speaker's place in the drawer, then its drop on the group. */
    private void dragFromDrawer(String address) {
        RecyclerView drawer = main.findViewById(R.id.drawerRecyclerView);
        // The cast throws ClassCastException unless the grouping screen itself is on top.
        GroupingFragment grouping = (GroupingFragment) top();
        View item = null;
        // Starts at child 1 and asks the presenter's getDrawerMember for position minus 1, the
        // index without the drawer's first entry; e.g. adapter position 2 gives member 1. If no
        // address matches, item stays null and longPress fails with NullPointerException.
        for (int i = 1; i < drawer.getChildCount(); i++) {
            int position = drawer.getChildAdapterPosition(drawer.getChildAt(i));
            if (address.equals(ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(grouping, "mPresenter"),
                    "getDrawerMember", ReflectionHelpers.ClassParameter.from(int.class, position - 1)))) {
                item = drawer.getChildAt(i);
            }
        }
        longPress(item);
        // Started, entered, drop, ended on the spider container: a drop onto the group.
        drag(spider(), DragEvent.ACTION_DRAG_STARTED);
        drag(spider(), DragEvent.ACTION_DRAG_ENTERED);
        drag(spider(), DragEvent.ACTION_DROP);
        drag(spider(), DragEvent.ACTION_DRAG_ENDED);
    }

    /**
     * Sends only ACTION_DOWN and then runs 700 ms of main-looper time, longer than Android's
     * default long-press timeout, so the view's long press fires; no ACTION_UP follows.
     */
    private static void longPress(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppRunner.idle(Duration.ofMillis(700));
    }

    /** What the system hands the view's drag listener during a drag. */
    private static void drag(View view, int action) {
        // Builds the event at the view's centre and calls the hidden View method
        // callDragEventHandler by reflection, which hands it to the view's drag listener without
        // the system's drag dispatch.
        DragEvent event = DragEventBuilder.newBuilder().setAction(action)
                .setX(view.getWidth() / 2f).setY(view.getHeight() / 2f).build();
        ReflectionHelpers.callInstanceMethod(view, "callDragEventHandler",
                ReflectionHelpers.ClassParameter.from(DragEvent.class, event));
        // Gives the app 100 ms of looper time to react before the next event.
        AppRunner.idle(Duration.ofMillis(100));
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // x comes from the caller; y is always the view's vertical middle.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
        AppRunner.idle(Duration.ofMillis(50));
    }

    /** Clicks the button with this text in the dialog on screen, once it shows. */
    private void clickInDialog(String text) {
        // A one-element array lets the lambda hand the found button out.
        View[] button = new View[1];
        AppRunner.waitUntil("a dialog with " + text, 20, () -> (button[0] = findInDialogs(main, text)) != null);
        button[0].performClick();
        // Then 300 ms of looper time for the click to take effect.
        AppRunner.idle(Duration.ofMillis(300));
    }

    private static View findInDialogs(MainActivity activity, String text) {
        // Searches every fragment of the activity and, depth first, their child fragments; the
        // first match wins.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            View found = findInDialogs(fragment, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View findInDialogs(Fragment fragment, String text) {
        if (fragment instanceof DialogFragment) {
            Dialog dialog = ((DialogFragment) fragment).getDialog();
            if (dialog != null && dialog.isShowing()) {
                View found = find(dialog.getWindow().getDecorView(), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Child fragments are searched only for added fragments; getChildFragmentManager throws
        // for one with no host.
        if (fragment.isAdded()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                View found = findInDialogs(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        // The match ignores case and needs the view to be shown, e.g. "OK" matches a button
        // labelled "Ok".
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T read(SpeakerCore speaker, java.util.function.Function<SpeakerState, T> what) {
        // Holds the speaker's monitor while reading, so the read cannot interleave with code that
        // also synchronizes on that SpeakerCore.
        synchronized (speaker) {
            return what.apply(speaker.state());
        }
    }
}
