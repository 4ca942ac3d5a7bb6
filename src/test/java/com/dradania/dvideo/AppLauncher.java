package com.dradania.dvideo;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradania.dvideo.activity.AppStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

import stubserver.BackendServer;

/**
 * Starts the app under Robolectric, its host here: the backend stand-in, then the launcher
 * activity, and prints what the screen shows after the splash. Not a test: it asserts nothing,
 * and the default test run does not pick it up (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        BackendServer.startOnce();
        AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        System.out.println("After the splash: " + next.getComponent().getShortClassName());
        android.app.Activity screen = Robolectric.buildActivity(
                (Class<? extends android.app.Activity>) classOf(next), next).setup().get();
        print(screen.getWindow().getDecorView(), "");
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id that no resource names
            }
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) line.append(" \"").append(text.getText()).append('"');
            if (text.getHint() != null) line.append(" hint \"").append(text.getHint()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
