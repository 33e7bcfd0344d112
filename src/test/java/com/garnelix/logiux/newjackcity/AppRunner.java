package com.garnelix.logiux.newjackcity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garnelix.logiux.newjackcity.activity.SplashActivity;
import com.garnelix.logiux.newjackcity.manager.DeviceChronicler;
import com.garnelix.logiux.newjackcity.manager.Prefs;
import com.garnelix.standin.speaker.SpeakerState;
import com.garnelix.ue.centurion.connection.ConnectionType;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user starts it: the launcher activity, then each activity it starts, on Robolectric's main looper. */
public final class AppRunner {

    private AppRunner() {
    }

    /** Starts the launcher activity and follows the activities it starts until one stays. */
    public static Activity start() {
        clicksEnabled();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.garnelix.logiux.newjackcity", SplashActivity.class.getName());
        Activity activity = launch(SplashActivity.class, launcher);
        idle(Duration.ofMillis(2500));
        return follow(activity);
    }

    /** Follows the activities that {@code activity} starts, each created as Android would, to the last one. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity activity) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                activity = launch(type, next);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            idle(Duration.ofMillis(100));
        }
        return activity;
    }

    /**
     * ButterKnife drops a click that follows another before the main looper runs again, by a static flag that a
     * test ending right after a click leaves set: the next test starts with clicks enabled, as a new process does.
     */
    private static void clicksEnabled() {
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Creates the activity as Android does: one that finishes in onCreate is not started. */
    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /** Runs the main looper for this long of its clock, a little at a time, so that background threads keep pace. */
    public static void idle(Duration duration) {
        for (long waited = 0; waited < duration.toMillis(); waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(2);
        }
    }

    /** Runs the main looper until the condition holds, or fails after {@code seconds}. */
    public static void waitUntil(String what, int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** As after a finished set-up: onboarding done and the speaker known to the app. */
    public static void knownSpeaker(SpeakerState speaker, ConnectionType type) {
        Prefs.get().setSplashShown(true);
        Prefs.get().setOnboardingDone(true);
        DeviceChronicler.get().recordDevice(speaker.address, type, speaker.name, speaker.color, speaker.model,
                speaker.serial, System.currentTimeMillis(), false, false, true, 1);
    }

    /** The fragment on top of the activity's container, or null. */
    public static Fragment topFragment(FragmentActivity activity, int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** The texts a user sees on the activity's screen, in layout order. */
    public static List<String> screenTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
