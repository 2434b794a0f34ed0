package com.obvono.dragonwizardmk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app under Robolectric from Intro, as a device would, and prints what the
 * screen then shows (README: mvn -q test -Dtest=Launch).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** The host's part: tells the media player about the media and follows Intro's intent into Main. */
    static ActivityController<Main> startMain() {
        // A day long, so that the looping music schedules no events while a run idles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(24 * 60 * 60 * 1000, 0));
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        Intent next = shadowOf(intro).getNextStartedActivity();
        return Robolectric.buildActivity(Main.class, next).setup();
    }

    /** The views under root, root first, in drawing order. */
    static List<View> views(View root) {
        List<View> all = new ArrayList<View>();
        all.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.addAll(views(group.getChildAt(i)));
            }
        }
        return all;
    }

    @Test
    public void start() {
        Main main = startMain().get();
        View content = main.findViewById(android.R.id.content);
        for (View view : views(content)) {
            if (view instanceof WebView) {
                System.out.println("WebView loaded: " + shadowOf((WebView) view).getLastLoadedUrl());
            }
        }
        System.out.println("Showing:");
        for (View view : views(content)) {
            if (view.isShown()) {
                System.out.println("  " + view.getClass().getSimpleName());
            }
        }
    }
}
