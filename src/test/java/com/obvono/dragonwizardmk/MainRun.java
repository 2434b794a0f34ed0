package com.obvono.dragonwizardmk;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.obvono.lib.MCrypt;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Main as Intro starts it, with the bridge that it hands to its WebView: the pages' side. */
@RunWith(RobolectricTestRunner.class)
public abstract class MainRun {
    ActivityController<Main> controller;
    Main main;
    WebView webView;
    Main.JavaScriptInterface bridge;

    @Before
    public void startMain() {
        // Frames only as the test's clock moves, so that animations don't run to their end at once.
        ShadowChoreographer.setPaused(true);
        controller = Launch.startMain();
        main = controller.get();
        webView = (WebView) field(main, "webView");
        bridge = (Main.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("Android");
    }

    /** A field of Main that no getter shows; owner is the object, or its class for a static field. */
    static Object field(Object owner, String name) {
        try {
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Moves the clock on by millis and a step more, a step at a time, so that each frame and the messages held behind it run in time. */
    static void idle(long millis) {
        for (long step = 0; step <= millis; step += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static int drawableId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    static int backgroundId(View view) {
        return drawableId(view.getBackground());
    }

    /** What the server reads from an encrypted hex parameter: the JDK's AES with MCrypt's key and IV. */
    static String decrypt(String hex) throws Exception {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MCrypt.SECRET_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(MCrypt.IV.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8).trim();
    }
}
