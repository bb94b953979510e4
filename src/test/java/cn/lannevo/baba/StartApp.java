/*
 * Launches the splash screen and, over eight rounds of about a second each, follows every activity
 * the app starts on its own. At the end it prints the reached screen's class, its FRAGMENT_CLASS
 * extra if present, and all its visible text.
 */
package cn.lannevo.baba;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.lannevo.baba.activity.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: launches the launcher activity as its host does, with the backend
 * stand-in running, follows the screens the app opens by itself and prints the one it reaches.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int second = 0; second < 8; second++) {
            // Each round runs pending work, then advances the clock by 1000 ms so the countdown
            // and delayed starts fire.
            waitFor(() -> true);
            idleFor(1000);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            // An intent without a component (an implicit request such as a permission prompt)
            // names no class to build, so it is printed and consumed instead.
            if (next != null && next.getComponent() == null) {
                System.out.println("Implicit intent: " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            } else if (next != null) {
                screen = startedActivity();
            }
        }
        // A last idle lets the reached screen's posted updates land before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + screen.getClass().getSimpleName()
                + (screen.getIntent().hasExtra("FRAGMENT_CLASS") ? " (" + screen.getIntent().getStringExtra("FRAGMENT_CLASS") + ")" : ""));
        System.out.println(texts(screen.getWindow().getDecorView()));
    }
}
