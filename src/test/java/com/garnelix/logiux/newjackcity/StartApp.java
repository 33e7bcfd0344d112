package com.garnelix.logiux.newjackcity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garnelix.standin.login.TokenEndpoint;
import com.garnelix.standin.speaker.StandInSocketShadow;
import com.garnelix.standin.speaker.StandInSpeakers;
import com.garnelix.standin.speaker.WifiNetwork;
import com.garnelix.ue.avs.auth.TokenManager;
import com.garnelix.ue.centurion.connection.ConnectionType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start command (README), not a test: starts the app in its host, Robolectric, from the manifest's
 * launcher activity with stand-in speakers around the phone, lets the splash run, prints the activity
 * and the texts of the screen it reaches, and writes that screen to target/screen.png.
 * -Dstart.onboarded=true starts it as after a finished set-up, with the living-room speaker known.
 * The voice-assistant sign-in exchanges its code at the token endpoint's stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInSocketShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final TokenEndpoint tokenEndpoint = TokenEndpoint.start();

    @After
    public void tearDown() {
        StandInSpeakers.uninstallCurrent();
        tokenEndpoint.close();
    }

    @Test
    public void start() throws IOException {
        TokenManager.setTokenEndpoint(RuntimeEnvironment.getApplication(), tokenEndpoint.url());
        StandInSpeakers speakers = StandInSpeakers.install(
                StandInSpeakers.speaker("C0:28:8D:00:00:01", "Living Room").audioLink()
                        .networks(WifiNetwork.wpa2("Home", 1, 6, -50, "home-pass"), WifiNetwork.open("Guest", 2, 11, -70)),
                StandInSpeakers.speaker("EC:81:93:00:00:02", "Kitchen"));
        if (Boolean.getBoolean("start.onboarded")) {
            AppRunner.knownSpeaker(speakers.speaker("C0:28:8D:00:00:01").state(), ConnectionType.SPP);
        }

        Activity screen = AppRunner.start();
        AppRunner.idle(Duration.ofSeconds(5));
        screen = AppRunner.follow(screen);

        System.out.println("== Activity: " + screen.getClass().getName());
        for (String text : AppRunner.screenTexts(screen)) {
            System.out.println("== Text: " + text);
        }
        View root = screen.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screen: " + png.getAbsolutePath());
    }
}
