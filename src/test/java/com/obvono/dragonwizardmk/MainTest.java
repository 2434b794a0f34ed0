/*
 * Exercises Main through the JavaScript bridge, its WebViewClient and its views as MainRun sets
 * them up, reading private fields by reflection and moving the main looper's clock with idle. The
 * tests cover the encrypted login request; the music on pause, resume and battle pages; tabs and
 * badges; page start and finish handling; the offline and load-error warnings; the quit dialog;
 * the indicators; the hatch, growth, mission, battle and boss animations; showData actions; kept
 * options; and the WebWrapper helpers.
 */
package com.obvono.dragonwizardmk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

public class MainTest extends MainRun {

    @Test
    public void startLoadsLoginWithTheEncryptedDeviceAgent() throws Exception {
        // The login URL carries the device agent encrypted with MCrypt and written as hex; decrypt
        // reverses that and trims the padding spaces.
        String prefix = "https://game-server.example/dragon_war/home/login?device=";
        assertTrue(lastUrl(), lastUrl().startsWith(prefix));
        String[] agent = decrypt(lastUrl().substring(prefix.length())).split("::");

        // Thirteen fields joined by "::": device, OS name and release, a timestamp in yyyy-MM-dd
        // HH:mm:ss form, language, bundle id, app version, a market name, a CRC and more, in the
        // order checked below.
        assertEquals(13, agent.length);
        assertEquals("020000000000", agent[0]);
        assertEquals(Build.DEVICE, agent[1]);
        assertEquals("Android OS", agent[2]);
        assertEquals(Build.VERSION.RELEASE, agent[3]);
        assertTrue(agent[4], agent[4].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("en", agent[5]);
        assertEquals(Main.BUNDLE_ID, agent[6]);
        assertEquals("1.0", agent[7]);
        assertFalse(agent[8].isEmpty());
        assertEquals("market", agent[9]);
        // Field ten is the CRC-32 of classes.dex inside the app's own package file, in lowercase
        // hex without leading zeros.
        try (ZipFile apk = new ZipFile(main.getPackageCodePath())) {
            assertEquals(Long.toHexString(apk.getEntry("classes.dex").getCrc()), agent[10]);
        }
        assertEquals("320", agent[11]);
        assertEquals("470", agent[12]);

        // Before any page asks for them, the tab bar and the loading overlay stay invisible.
        assertEquals(View.INVISIBLE, ((HorizontalScrollView) field(Main.class, "hsv")).getVisibility());
        assertEquals(View.INVISIBLE, ((View) field(main, "progress_layout")).getVisibility());
    }

    @Test
    public void pauseAsksForRefillTimeAndResumeRestartsMusic() {
        MediaPlayer music = (MediaPlayer) field(main, "background_sound");
        assertTrue(music.isPlaying());
        // As a device does: a player started again from a state it can't start from stops with an error.
        shadowOf(music).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

        // Pausing asks the page for its refill times by loading a javascript: URL, and stops the
        // music.
        controller.pause();
        assertEquals("javascript:getRefillTime()", lastUrl());
        assertFalse(music.isPlaying());

        // With the emulated states, playing again on resume means Main brings the player back to a
        // state it can start from.
        controller.resume();
        assertTrue(music.isPlaying());
    }

    /**
     * Base of the game pages; tabs and redirects load SERVER + page + "/main".
     */
    static final String SERVER = "https://game-server.example/dragon_war/";

    /**
     * Main's bottom tab buttons in order; each holds its image as child 0.
     */
    RelativeLayout[] tabs() {
        return (RelativeLayout[]) field(main, "bottom_button");
    }

    ShadowSoundPool sounds() {
        return shadowOf((SoundPool) field(Main.class, "soundPool"));
    }

    View view(String name) {
        return (View) field(main, name);
    }

    /**
     * Clicks a button of the newest dialog, then runs one 20 ms looper step so that the handlers
     * the click posted have run before it returns.
     */
    static AlertDialog clickLatestDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle(0);
        return dialog;
    }

    /** The texts and background ids of the views under root. */
    static List<Object> shown(View root) {
        List<Object> shown = new ArrayList<Object>();
        for (View view : Launch.views(root)) {
            if (view instanceof TextView) {
                shown.add(((TextView) view).getText().toString());
            } else if (view.getBackground() != null) {
                shown.add(backgroundId(view));
            }
        }
        return shown;
    }

    @Test
    public void noNetworkShowsTheWarningAndOkCloses() {
        // Only the mobile network is set, to disconnected, before a second Main starts; that Main
        // creates no WebView and shows the warning instead.
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        Main offline = Launch.startMain().get();

        assertNull(field(offline, "webView"));
        AlertDialog warning = clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(offline.getString(R.string.dialog_warning), shadowOf(warning).getTitle());
        assertEquals(offline.getString(R.string.dialog_3g_message), shadowOf(warning).getMessage());
        assertTrue(offline.isFinishing());
    }

    @Test
    public void tabTapPlaysClickShowsBadgesLightsTheTabAndLoadsItsPage() {
        String[] pages = {"user", "news", "mission", "hero", "battle", "habitat", "recruit", "market", "option"};
        int[] lit = {R.drawable.menu_01_on, R.drawable.menu_02_on, R.drawable.menu_03_on, R.drawable.menu_04_on,
                R.drawable.menu_05_on, R.drawable.menu_06_on, R.drawable.menu_07_on, R.drawable.menu_08_on, R.drawable.menu_09_on};
        TextView newsBadge = (TextView) view("notiLabel");
        TextView recruitBadge = (TextView) view("notiLabel2");
        // showNotiUser's first number is the news badge count shown, and showNotiRecruit's is the
        // recruit badge's.
        bridge.showNotiUser(3, 9);
        bridge.showNotiRecruit(2, 5);

        for (int i = 0; i < pages.length; i++) {
            tabs()[i].performClick();
            assertEquals(SERVER + pages[i] + "/main", lastUrl());
            assertEquals(lit[i], backgroundId(tabs()[i].getChildAt(0)));
            // The unlit images are taken to have ids two apart from menu_01_off, so the next tab,
            // wrapping to 0 after the ninth, must show menu_01_off + 2 × ((i + 1) % 9): for i = 8
            // that is menu_01_off itself.
            assertEquals(R.drawable.menu_01_off + 2 * ((i + 1) % 9), backgroundId(tabs()[(i + 1) % 9].getChildAt(0)));
        }
        assertTrue(sounds().wasResourcePlayed(R.raw.effect_click));
        assertEquals(View.VISIBLE, newsBadge.getVisibility());
        assertEquals(View.VISIBLE, recruitBadge.getVisibility());
        assertEquals("3", newsBadge.getText().toString());
        assertEquals("2", recruitBadge.getText().toString());

        // With news badges off, a tap leaves them as they were.
        bridge.optionSetting("is_noti_news", "0");
        bridge.showNotiUser(5, 9);
        tabs()[0].performClick();
        assertEquals("3", newsBadge.getText().toString());
    }

    @Test
    public void pageStartShowsTheIndicatorAndLightsItsTabAndPageEndSetsTheBackground() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Calls the client directly: a started mission page shows the loading overlay and lights
        // tab three while the first tab goes dark.
        client.onPageStarted(webView, SERVER + "mission/main", null);
        assertTrue(view("progress_layout").isShown());
        assertEquals(R.drawable.menu_03_on, backgroundId(tabs()[2].getChildAt(0)));
        assertEquals(R.drawable.menu_01_off, backgroundId(tabs()[0].getChildAt(0)));

        client.onPageFinished(webView, SERVER + "mission/main");
        assertFalse(view("progress_layout").isShown());
        // A finished page sets main_bg_1 by default, and the wizard pages listed below set
        // wizard_bg_1 instead.
        assertEquals(R.drawable.main_bg_1, backgroundId(webView));
        for (String page : new String[]{"bank", "spy", "skill", "comment", "profile"}) {
            client.onPageFinished(webView, SERVER + page + "/main");
            assertEquals(page, R.drawable.wizard_bg_1, backgroundId(webView));
        }
        // setMainBG(2) changes which main background later pages get.
        bridge.setMainBG(2);
        client.onPageFinished(webView, SERVER + "hero/main");
        assertEquals(R.drawable.main_bg_2, backgroundId(webView));
    }

    @Test
    public void onlyTheGameServersPagesLoadBesideTheBridgeAndOtherLinksOpenOutside() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The user page is left to the WebView, while hero is loaded by Main itself, so the method
        // returns true and the URL still changes.
        assertFalse(client.shouldOverrideUrlLoading(webView, SERVER + "user/main"));
        assertTrue(client.shouldOverrideUrlLoading(webView, SERVER + "hero/main"));
        assertEquals(SERVER + "hero/main", lastUrl());
        // Plain http on the game host and other hosts both count as outside: Main keeps the
        // current page and sends an ACTION_VIEW intent for the link.
        for (String link : new String[]{"http://game-server.example/dragon_war/user/main", "https://example.com/"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, link));
            assertEquals(SERVER + "hero/main", lastUrl());
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link, view.getDataString());
        }
    }

    @Test
    public void newsAndRecruitPagesClearTheirBadges() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        bridge.showNotiUser(3, 9);
        bridge.showNotiRecruit(2, 5);
        tabs()[0].performClick();

        client.onPageFinished(webView, SERVER + "news/main");
        assertEquals(View.INVISIBLE, view("notiLabel").getVisibility());
        assertEquals(View.VISIBLE, view("notiLabel2").getVisibility());
        client.onPageFinished(webView, SERVER + "recruit/main");
        assertEquals(View.INVISIBLE, view("notiLabel2").getVisibility());
        // Tapping a tab afterwards does not bring the cleared badges back.
        tabs()[0].performClick();
        assertEquals(View.INVISIBLE, view("notiLabel").getVisibility());
        assertEquals(View.INVISIBLE, view("notiLabel2").getVisibility());
    }

    @Test
    public void loginPagesFollowOnToUserOrMission() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Finishing a login page loads the page named after its underscore: user or mission.
        client.onPageFinished(webView, SERVER + "home/loginproc_user");
        assertEquals(SERVER + "user/main", lastUrl());
        client.onPageFinished(webView, SERVER + "home/loginproc_mission");
        assertEquals(SERVER + "mission/main", lastUrl());
    }

    @Test
    public void battlePagesSwapToBattleMusic() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        MediaPlayer music = (MediaPlayer) field(main, "background_sound");
        MediaPlayer battleMusic = (MediaPlayer) field(main, "background_battle_sound");
        // The battle player stays idle until a battle page finishes loading.
        assertFalse(battleMusic.isPlaying());

        client.onPageFinished(webView, SERVER + "battle/main");
        assertTrue(battleMusic.isPlaying());
        assertFalse(music.isPlaying());
        client.onPageFinished(webView, SERVER + "user/main");
        assertTrue(music.isPlaying());
        assertFalse(battleMusic.isPlaying());
    }

    @Test
    public void loadErrorShowsTheWarningAndOkCloses() {
        // This host-lookup error brings up the same warning as having no network, and OK closes
        // Main.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", SERVER + "user/main");
        AlertDialog warning = clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.dialog_3g_message), shadowOf(warning).getMessage());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backKeyAsksToQuitAndOnlyOkCloses() {
        main.onBackPressed();
        // Cancel on the quit dialog leaves Main running; only OK finishes it.
        AlertDialog quit = clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(main.getString(R.string.quit), shadowOf(quit).getMessage());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void bridgeShowsToastIndicatorsTabBarAndBackground() {
        bridge.showToast("Welcome back");
        assertEquals("Welcome back", ShadowToast.getTextOfLatestToast());

        List<String> tips = new ArrayList<String>();
        // The tip string ids are taken as consecutive from loading_0, giving 25 possible tips; the
        // shown tip must be one of them.
        for (int i = 0; i <= 24; i++) {
            tips.add(main.getString(R.string.loading_0 + i));
        }
        bridge.startIndicator();
        idle(0);
        assertTrue(view("progress_layout").isShown());
        assertTrue(tips.contains(((TextView) view("loading_tip")).getText().toString()));
        bridge.stopIndicator();
        // The second indicator is a separate spinner that does not bring up the loading overlay.
        bridge.startIndicator2();
        idle(0);
        assertFalse(view("progress_layout").isShown());
        View spinner = (View) field(Main.class, "progressImg2");
        assertTrue(spinner.isShown());
        bridge.stopIndicator2();
        idle(0);
        assertFalse(spinner.isShown());

        HorizontalScrollView tabBar = (HorizontalScrollView) field(Main.class, "hsv");
        bridge.showTabbar(true);
        idle(0);
        assertTrue(tabBar.isShown());
        Rect onScreen = new Rect();
        // The tab bar counts as fully on screen when its visible rectangle is its whole size.
        assertTrue(tabBar.getGlobalVisibleRect(onScreen));
        assertEquals(tabBar.getWidth(), onScreen.width());
        assertEquals(tabBar.getHeight(), onScreen.height());
        bridge.showTabbar(false);
        idle(0);
        assertFalse(tabBar.isShown());

        bridge.setMainBG(2);
        idle(0);
        assertEquals(R.drawable.main_bg_2, backgroundId(webView));
        bridge.setMainBG(1);
        idle(0);
        assertEquals(R.drawable.main_bg_1, backgroundId(webView));
    }

    @Test
    public void hatchAndGrowthPlayFullScreenWithTheirSoundThenGo() {
        AbsoluteLayout layout = (AbsoluteLayout) view("layout");
        MediaPlayer music = (MediaPlayer) field(main, "background_sound");
        int children = layout.getChildCount();

        bridge.startHatch();
        // idle(1000) moves the clock by 51 steps of 20 ms, 1020 ms, before the hatch animation's
        // view is checked as the newest child of the layout.
        idle(1000);
        AnimationDrawable hatch = (AnimationDrawable) layout.getChildAt(children).getBackground();
        assertEquals(R.anim.hatch_animation, drawableId(hatch));
        assertTrue(sounds().wasResourcePlayed(R.raw.effect_hatch));
        assertFalse(music.isPlaying());
        // A further 3220 ms, about 4.2 s in all, is enough for the animation view to be removed
        // and the music to play again.
        idle(3200);
        assertEquals(children, layout.getChildCount());
        assertTrue(music.isPlaying());

        bridge.startGrowth();
        idle(1000);
        // Growth comes wrapped in its own AbsoluteLayout, with the animated view as its first
        // child.
        View growth = ((AbsoluteLayout) layout.getChildAt(children)).getChildAt(0);
        assertEquals(R.anim.growth_animation, backgroundId(growth));
        assertTrue(sounds().wasResourcePlayed(R.raw.effect_growth));
        assertFalse(music.isPlaying());
        idle(3100);
        assertEquals(children, layout.getChildCount());
        assertTrue(music.isPlaying());
    }

    @Test
    public void missionShowsCoinAndExpForAMoment() {
        View layout = view("layout");
        // The mission reward shows +coin and +exp texts, 100 and 5 here, with their icons; about
        // 820 ms later the coin text and icon are gone.
        bridge.startAniMission(10f, 20f, 5, 100);
        idle(0);
        assertTrue(shown(layout).containsAll(Arrays.asList("+100", "+5", R.drawable.coin_icon, R.drawable.star_level)));
        idle(800);
        assertFalse(shown(layout).contains("+100") || shown(layout).contains(R.drawable.coin_icon));
    }

    @Test
    public void battleShowsBothDragonsThenBreathThenGoes() {
        // With arguments 1000, 1 and 3 the scene shows my_1000 and enemy_1; the breath appears
        // after about 1.1 s, and the scene is detached about 2 s after the start.
        bridge.startAniBattle(1000, 1, 3);
        idle(0);
        View scene = view("battleAnimation_layout");
        assertTrue(shown(scene).containsAll(Arrays.asList(R.drawable.battle_bg_640, R.drawable.my_1000, R.drawable.enemy_1)));
        View breath = view("breathImg");
        assertFalse(breath.isShown());
        idle(1100);
        assertTrue(breath.isShown());
        assertTrue(((AnimationDrawable) breath.getBackground()).isRunning());
        idle(900);
        assertNull(scene.getParent());

        // A second battle with 999 and 1000 as its first two arguments must show my_1 and
        // enemy_1000.
        bridge.startAniBattle(999, 1000, 3);
        idle(0);
        assertTrue(shown(view("battleAnimation_layout")).containsAll(Arrays.asList(R.drawable.my_1, R.drawable.enemy_1000)));
    }

    @Test
    public void bossAttacksTweenOrAnimateFramesThenGo() {
        // Types 3 and 5 use frame animations, the others plain images moved by a tween; the array
        // is indexed by type - 1.
        int[] backgrounds = {R.drawable.attack_1, R.drawable.attack_2, R.anim.boss_attack_ani_3, R.drawable.attack_4, R.anim.boss_attack_ani_5};
        for (int type = 1; type <= 5; type++) {
            bridge.startAniBossBattle(String.valueOf(type));
            idle(0);
            ImageView attack = (ImageView) view("bossAttackImg");
            assertEquals(backgrounds[type - 1], backgroundId(attack));
            if (type == 3 || type == 5) {
                assertTrue(((AnimationDrawable) attack.getBackground()).isRunning());
            } else {
                assertNotNull(attack.getAnimation());
            }
            // After about a second the field is cleared and the image's container is no longer in
            // the layout.
            idle(1000);
            assertNull(view("bossAttackImg"));
            assertNull(attack.getParent().getParent());
        }
    }

    @Test
    public void showDataVibratesCopiesAndOpensLinks() {
        // showData picks its action by page name: vib.php vibrates 500 ms, copy.php copies the
        // value and toasts it, openURL.php views the link, and openURL_mail.php sends a SENDTO
        // intent.
        bridge.showData("vib.php", "");
        assertEquals(500, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        bridge.showData("copy.php", "FRIEND-123");
        assertEquals("FRIEND-123", ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("FRIEND-123", ShadowToast.getTextOfLatestToast());

        bridge.showData("openURL.php", "http://example.com/help");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/help", view.getDataString());

        bridge.showData("openURL_mail.php", "mailto:help@example.com");
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
    }

    @Test
    public void optionSettingsAreKeptAndSoundOffStopsTheMusic() {
        SharedPreferences prefs = main.getSharedPreferences("Dragonwizard", Context.MODE_PRIVATE);
        MediaPlayer music = (MediaPlayer) field(main, "background_sound");

        // Each option arrives as "0" or "1" and is kept as a boolean under its own preference key,
        // is_sound becoming isSound.
        bridge.optionSetting("is_sound", "0");
        bridge.optionSetting("is_noti_full", "0");
        bridge.optionSetting("is_noti_news", "0");
        assertFalse(prefs.getBoolean("isSound", true));
        assertFalse(prefs.getBoolean("isNotiFull", true));
        assertFalse(prefs.getBoolean("isNotiNews", true));
        assertFalse(music.isPlaying());

        // Setting one option leaves the others as they were.
        bridge.optionSetting("is_noti_full", "1");
        assertTrue(prefs.getBoolean("isNotiFull", false));
        assertFalse(prefs.getBoolean("isSound", true));

        // With emulated player states, turning sound back on must still start the music.
        shadowOf(music).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        bridge.optionSetting("is_sound", "1");
        assertTrue(music.isPlaying());
    }

    @Test
    public void effectsPlayOnlyWithSoundOn() {
        // The test pairs sound number 12 with effect_coin and the name "slots" with the slots
        // resource.
        bridge.getPlaySound(12);
        bridge.getSound("slots");
        assertTrue(sounds().wasResourcePlayed(R.raw.effect_coin));
        assertTrue(sounds().wasResourcePlayed(R.raw.slots));

        bridge.optionSetting("is_sound", "0");
        bridge.getPlaySound(4);
        bridge.getSound("weak_point");
        // With sound off, even the tab click plays no effect.
        tabs()[0].performClick();
        assertFalse(sounds().wasResourcePlayed(R.raw.attack1));
        assertFalse(sounds().wasResourcePlayed(R.raw.weak_point));
        assertFalse(sounds().wasResourcePlayed(R.raw.effect_click));
    }

    @Test
    public void webWrapperHelpersRun() {
        WebWrapper wrapper = (WebWrapper) field(main, "m_WebWrapper");
        // getParam URL-decodes the value, so %20 becomes a space, and gives "" for a missing name.
        assertEquals("x y", wrapper.getParam("http://h/p?a=1&b=x%20y", "b"));
        assertEquals("1", wrapper.getParam("http://h/p?a=1&b=2", "a"));
        assertEquals("", wrapper.getParam("http://h/p?a=1", "c"));
        assertEquals("Dragon Wizard", wrapper.getAppName());
        assertEquals("en", WebWrapper.getDeviceLang());
        // Over twenty tries, makeRandom(3, 2) gives only 3 or 4, and makeRandom(0, 1) only 0 or 1.
        for (int i = 0; i < 20; i++) {
            int coin = wrapper.makeRandom(0, 1);
            int range = wrapper.makeRandom(3, 2);
            assertTrue(coin == 0 || coin == 1);
            assertTrue(range == 3 || range == 4);
        }

        wrapper.showDialogOK("Saved");
        AlertDialog ok = clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Dragon Wizard", shadowOf(ok).getTitle());
        assertEquals("Saved", shadowOf(ok).getMessage());

        final boolean[] answered = new boolean[1];
        wrapper.showDialogYesNo("Leave?", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                answered[0] = true;
            }
        }, null);
        AlertDialog yesNo = clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Yes", yesNo.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", yesNo.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertTrue(answered[0]);

        wrapper.showAlert("Note", "Saved");
        clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
        // showAlert's OK leaves Main open; showAlertAndExit's OK finishes it.
        assertFalse(main.isFinishing());
        wrapper.showAlertAndExit(main, R.string.dialog_warning, R.string.dialog_3g_message);
        clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}
