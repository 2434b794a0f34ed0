/*
 * Runs a game client whose screens are web pages from one game server, shown in a WebView with a
 * native, horizontally scrolling tab bar of nine tabs below it. onCreate measures the display,
 * picks a size tier, builds the root layout, and checks the network. It then builds a "::"-joined
 * device agent string, encrypts it with MCrypt, and loads the login page with that hex string as a
 * query parameter. Pages call back through the JavaScriptInterface registered as "Android". Those
 * calls store values in the shared g_* and refill fields, then post a message to a Handler that
 * runs the indicators and the hatch, growth, mission and battle animations on the main thread.
 * onDestroy turns the refill times the page reported into AlarmManager alarms, tears down views
 * and sound, and ends the process.
 */
package com.obvono.dragonwizardmk;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvono.lib.MCrypt;
import com.obvono.lib.controls.GzBaseActivity;

import java.lang.reflect.Method;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class Main extends GzBaseActivity implements MediaPlayer.OnCompletionListener {

	/**
	 * Debug toggle; nothing in this class reads it.
	 */
	public static final boolean DEBUG_MODE = false;
	/**
	 * Bundle identifier that is sent inside the encrypted device agent string.
	 */
	public static final String BUNDLE_ID = "com.obvono.dragonwizard_and";
	public static final String STORE_PROVIDER = "market";

	/**
	 * Base text size; onCreate sets it to 13, 14 or 16 by screen tier, and the mission labels use
	 * it plus 2.
	 */
	private int TextSize = 13;
	/**
	 * Seconds until each timer completes, as reported by setRefillTime; onDestroy schedules an
	 * alarm only for values above zero.
	 */
	private int CollectResourceTime;
	private int RefillStaminaTime;
	private int CompleteBreedTime;
	private int CompleteHatchTime;
	private int RefillEnergyTime;
	/**
	 * Static, so these outlive the activity object; System.exit in onDestroy is what resets them
	 * between launches.
	 */
	public static LinearLayout bottom_layout;
	public static HorizontalScrollView hsv;
	private TextView loading_tip;
	private AbsoluteLayout layout, webViewBorder, progress_layout, growthAnimation_layout,
							battleAnimation_layout, battleAnimation_BG;
	/**
	 * The colour loading spinner and the centred native spinner, shown and hidden through the
	 * Indicator methods.
	 */
	private static ImageView progressImg, progressImg2;
	private ImageView growthImg, hatchImg, breathImg, bossAttackImg
			, myDragon, enemyDragon;
	private RelativeLayout[] bottom_button;
	private ImageView[] bottom_img;
	private TextView notiLabel, notiLabel2;
	private ImageView notiImage, notiImage2;
	public AnimationDrawable mframeAnimation = null;
	public AnimationDrawable mframeAnimation2 = null;
	public AnimationDrawable growth_Animation = null;
private WebWrapper m_WebWrapper;
	public AnimationDrawable hatch_Animation = null;
	public AnimationDrawable battle_Animation = null;
	/**
	 * Raw display size in pixels; IPHONE_WIDTH/HEIGHT is the web content area above the tab bar,
	 * and BORDER_* copy it.
	 */
	private int HEIGHT;
	private int WIDTH;
	/**
	 * Halves the gap between screen and content area to centre overlays; with IPHONE_WIDTH equal
	 * to WIDTH the x offset is always 0 and the y offset is bottomBoxSize/2.
	 */
	private int DIVISOR = 2;
	private int IPHONE_WIDTH;
	private int IPHONE_HEIGHT;
	private int BORDER_WIDTH;
	private int BORDER_HEIGHT;
	private Animation battle_mydragon_anim, battle_enemydragon_anim;
	/**
	 * Static mission pop-up views; while one is non-null a new mission call skips re-creating it,
	 * so overlapping calls show only the first pop-up.
	 */
	private static ImageView coinImg,starImg;
	private static TextView coin_txt, exp_txt;
	private Animation mission_coin_anim, mission_star_anim;
	private Animation boss_battle_anim;
	
	private static SoundPool soundPool;

	private String device_language;

	private byte[] content;

	private boolean isSound;
	private boolean isVib;
	private boolean isNotiFull;
	private boolean isNotiNews;
	private boolean isWiFi;
	private boolean isWibro;

	private MediaPlayer background_sound;
	private MediaPlayer background_battle_sound;

	TelephonyManager telManager;
	UUID deviceUuid;

	private SharedPreferences _pref;

	private WebView webView;

	private PendingIntent pendingIntent;


	/**
	 * Arguments from the bridge, written on the JavaScript thread before a handler message is
	 * posted and read when the main thread handles it; a second call before handling overwrites
	 * them.
	 */
	private String g_exp = "0";
	private String g_coin = "0";
	private int g_screenX = 0;
	private int g_screenY = 0;
	private int g_myDragon = 0;
	private int g_enemyDragon = 0;
	private int g_myLevel = 0;
	private int g_page_bg = 1;
	private int g_boss_attack_type = 0;

	private int randomServerDNS;
	/**
	 * 25 loading tips; IndicatorStart picks index 0..24 inclusive with makeRandom(0, 24), so the
	 * array length must stay 25.
	 */
	private int[] loading_tip_text = new int[] { R.string.loading_0, R.string.loading_1, R.string.loading_2, R.string.loading_3,
			R.string.loading_4, R.string.loading_5, R.string.loading_6, R.string.loading_7, R.string.loading_8, R.string.loading_9,
			R.string.loading_10, R.string.loading_11, R.string.loading_12, R.string.loading_13, R.string.loading_14, R.string.loading_15,
			R.string.loading_16, R.string.loading_17, R.string.loading_18, R.string.loading_19, R.string.loading_20, R.string.loading_21,
			R.string.loading_22, R.string.loading_23, R.string.loading_24 };

	/**
	 * Hex form of the encrypted agent string; if encryption throws it stays empty and the login
	 * URL carries an empty device value.
	 */
	private String encrypted = "";
private MCrypt mcrypt;

	/**
	 * Host used to build every page URL and by shouldOverrideUrlLoading to decide which links stay
	 * inside the WebView.
	 */
	private String serverDNS = "game-server.example";

	private boolean isMobile = true;
	private ClipboardManager clipboard = null;
	/**
	 * Lets the first in-server navigation return false so the WebView loads it itself; later ones
	 * are loaded explicitly.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Badge counts for the news tab (index 1) and recruit tab (index 6); the string "0" hides the
	 * badge.
	 */
	private String noti_data = "0";
	private String noti_data2 = "0";

	/**
	 * Screen tier: 1 only for exactly 600x1024, 2 for at least 700x1200, 0 otherwise; tiers 1 and
	 * 2 get larger spinners and offsets.
	 */
	private int type = 0;
	private int bottomBoxSize = 0;
	private int notiBoxSize = 0;

	/**
	 * Parallel to bottom_off_imgx2 and PageName: entry i is the highlighted image of tab i.
	 */
	private int[] bottom_on_imgx2 = new int[]{R.drawable.menu_01_on, R.drawable.menu_02_on, R.drawable.menu_03_on,
											   R.drawable.menu_04_on, R.drawable.menu_05_on, R.drawable.menu_06_on,
											   R.drawable.menu_07_on, R.drawable.menu_08_on, R.drawable.menu_09_on};

	private int[] bottom_off_imgx2 = new int[]{R.drawable.menu_01_off, R.drawable.menu_02_off, R.drawable.menu_03_off,
											  R.drawable.menu_04_off, R.drawable.menu_05_off, R.drawable.menu_06_off,
											  R.drawable.menu_07_off, R.drawable.menu_08_off, R.drawable.menu_09_off};

	private String[] PageName = new String[]{"user","news","mission","hero","battle","habitat","recruit","market","option"};

	/**
	 * Number of tabs, 9; loops over bottom_button, the image arrays and PageName all use it.
	 */
	int bottom_size = bottom_off_imgx2.length;

	/**
	 * Three parallel arrays of 16: SoundPool ids filled by initSound, names matched by getSound,
	 * and raw resource ids passed to playSound.
	 */
	private int[] dragon_sound = new int[16];
	private String[] dragon_sound_str = {"effect_click", "effect_success", "effect_fail", "effect_fail2",
			"attack1", "attack2", "attack3", "attack4", "attack5", "weak_point",
			"effect_growth", "effect_hatch", "effect_coin", "effect_feed", "effect_win","slots"};
	private int[] dragon_sound_res = {R.raw.effect_click, R.raw.effect_success, R.raw.effect_fail, R.raw.effect_fail2,
			R.raw.attack1, R.raw.attack2, R.raw.attack3, R.raw.attack4, R.raw.attack5, R.raw.weak_point,
			R.raw.effect_growth, R.raw.effect_hatch, R.raw.effect_coin, R.raw.effect_feed, R.raw.effect_win,R.raw.slots};

	final int nDlgBasic = 100;
	final int nDlgPayment = 101;
	
	String AppID = "YOUR_APP_ID";
	private int paymentData = 0;
	private String paymentMoney = "";
    
    
	private String PID = "";	
	private String sendMojo = "";
	
	private String tid;
	private String order_id = "";
	/**
	 * Line number reduced to digits, or "0" when the device reports none; decides which agent
	 * string form is used.
	 */
	private String phoneNum = "";
	/**
	 * Wi-Fi MAC address with its colons removed; first field of the agent string.
	 */
	private String mac_udid = "";
	
	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Setup order matters: screen metrics first, because every layout size below derives from
		// them, then the root layout and billing wrapper, preferences, device ids, the network
		// check, the web view and tab bar, sounds, and finally the loading overlays on top.
		Log.d("test1", "onCreate");
        Log.d("test1","serverDNS = "+serverDNS);
        
		super.onCreate(savedInstanceState);

		// Keeps the display on while this activity is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Deprecated Display getters return the full pixel size used for all later placement.
		Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		WIDTH = defaultDisplay.getWidth();
		HEIGHT = defaultDisplay.getHeight();

		// Example: a 600x1024 display gives type 1, bottomBoxSize 1024/9 = 113 and notiBoxSize
		// 113/3 = 37; a 720x1280 display gives type 2, 142 and 47.
		if(WIDTH == 600 && HEIGHT == 1024) {
			type = 1;
			TextSize = 14;
			bottomBoxSize = HEIGHT/9;
			notiBoxSize = bottomBoxSize/3;
		}
		else if(WIDTH >= 700 && HEIGHT >= 1200)
		{
			type = 2;
			TextSize = 16;
			bottomBoxSize = HEIGHT/9;
			notiBoxSize = bottomBoxSize/3;
		}
		else
		{
			type = 0;
			TextSize = 13;
			bottomBoxSize = HEIGHT/9;
			notiBoxSize = bottomBoxSize/3;
		}
		
		// Content area is the full width and the height minus the tab bar strip; for 720x1280 that
		// is 720x1138.
		IPHONE_WIDTH = WIDTH;
		IPHONE_HEIGHT = HEIGHT - bottomBoxSize;
		BORDER_WIDTH = IPHONE_WIDTH;
		BORDER_HEIGHT = IPHONE_HEIGHT;
		
		layout = new AbsoluteLayout(this);
		setContentView(layout);
		// The wrapper starts billing here; it gets the web view later, through setWebView in
		// webViewContent.
		m_WebWrapper = new WebWrapper(this);
		
		m_WebWrapper.initBilling();
		


		// Clears the clipboard at start; the copy.php bridge call later fills it.
		clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
		clipboard.setText("");

		// Stored options; each defaults to true when never saved, and optionSetting writes three
		// of them back.
		_pref = this.getSharedPreferences("Dragonwizard", MODE_PRIVATE);
		isSound = _pref.getBoolean("isSound", true);
		isVib = _pref.getBoolean("isVib", true);
		isNotiFull = _pref.getBoolean("isNotiFull", true);
		isNotiNews = _pref.getBoolean("isNotiNews", true);

		// 기기 별 ID 값 가져오기 
		telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Concatenating with "" turns a null id into the text "null", so hashCode below never sees
		// null.
		String tmDevice = "" + telManager.getDeviceId();
		String tmSerial = "" + telManager.getSimSerialNumber();
		String androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		String device_id = telManager.getDeviceId();
		// UUID from string hashes: the high 64 bits come from the Android id hash, the low bits
		// from the device id hash shifted up 32 and ORed with the SIM serial hash.
		deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String device_uuid = deviceUuid.toString();

		// Falls back to the hash-built UUID when the telephony id is missing or empty.
		if (device_id == null || device_id.equals("")) {
			device_id = device_uuid;
		}
		// Any of these NetworkInfo lookups may return null on hardware without that network type;
		// the WiMAX one is null-checked below.
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wibro = manager.getNetworkInfo((ConnectivityManager.TYPE_WIMAX));

		// 3g , wifi 쓰는지 체크 
		if (device_id != null) {

			// If the mobile lookup returns null the NullPointerException skips the Wi-Fi check,
			// leaving isMobile at its initial true, so the offline dialog is not shown.
			try {
				isMobile = (manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE))
						.isConnectedOrConnecting();
				isWiFi = (manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).isConnectedOrConnecting();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			if (wibro != null) {
				isWibro = wibro.isConnected();
			}
		}
		// 네트워크 메시지 출력 
		if (!isMobile && !isWiFi && !isWibro) {
			// With no mobile, Wi-Fi or WiMAX connection the web view and tab bar are never built,
			// so webView, hsv and bottom_button stay null; OK closes the activity.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setPositiveButton(R.string.dialog_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});

			alertDialog
					.setTitle(R.string.dialog_warning);
			alertDialog.setMessage(R.string.dialog_3g_message);

			alertDialog.show();

		} else {

			// Web view first, then the tab bar, so the tab bar strip is added above the web view
			// in the root layout.
			webViewContent();
			bottomContent();
		}

		// Sounds load in both branches, so playSound and the bridge can use soundPool even after
		// the offline dialog.
		initSound();

		// Loading Animation
		int randomNum = makeRandom(0, 4);
		// makeRandom(0, 4) is inclusive, so five colour sets are possible; 4 falls to the white
		// set in the final else.
		BitmapDrawable frame1, frame2, frame3, frame4, frame5, frame6, frame7, frame8;

		if (randomNum == 0) {
			frame1 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_blue_1);
			frame2 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_blue_2);
			frame3 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_blue_3);
			frame4 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_blue_4);
			frame5 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_blue_5);
			frame6 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_blue_6);
			frame7 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_blue_7);
			frame8 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_blue_8);
		} else if (randomNum == 1) {
			frame1 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_navy_1);
			frame2 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_navy_2);
			frame3 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_navy_3);
			frame4 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_navy_4);
			frame5 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_navy_5);
			frame6 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_navy_6);
			frame7 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_navy_7);
			frame8 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_navy_8);
		} else if (randomNum == 2) {
			frame1 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_red_1);
			frame2 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_red_2);
			frame3 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_red_3);
			frame4 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_red_4);
			frame5 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_red_5);
			frame6 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_red_6);
			frame7 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_red_7);
			frame8 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_red_8);
		} else if (randomNum == 3) {
			frame1 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_green_1);
			frame2 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_green_2);
			frame3 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_green_3);
			frame4 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_green_4);
			frame5 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_green_5);
			frame6 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_green_6);
			frame7 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_green_7);
			frame8 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_green_8);
		} else {
			frame1 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_white_1);
			frame2 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_white_2);
			frame3 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_white_3);
			frame4 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_white_4);
			frame5 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_white_5);
			frame6 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_white_6);
			frame7 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_white_7);
			frame8 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_white_8);
		}

		// 8 frames at 110 ms make one loop of 880 ms; setOneShot(false) repeats it until
		// IndicatorStop.
		int reasonableDuration = 110;

		mframeAnimation = new AnimationDrawable();
		mframeAnimation.setOneShot(false);
		mframeAnimation.addFrame(frame1, reasonableDuration);
		mframeAnimation.addFrame(frame2, reasonableDuration);
		mframeAnimation.addFrame(frame3, reasonableDuration);
		mframeAnimation.addFrame(frame4, reasonableDuration);
		mframeAnimation.addFrame(frame5, reasonableDuration);
		mframeAnimation.addFrame(frame6, reasonableDuration);
		mframeAnimation.addFrame(frame7, reasonableDuration);
		mframeAnimation.addFrame(frame8, reasonableDuration);
		// Overlay panel is 90% of the content width and centred; for width 720 it is 648 wide at x
		// = 36.
		int progress_layout_width = (int) (IPHONE_WIDTH * .9);
		int progress_layout_height = 0;
		int progress_img_size = 0;

		// Tier 0 gets a 300 px panel with a 100 px spinner; other tiers get 350 and 150.
		if (type == 0) {
			progress_layout_height = 300;
			progress_img_size = 100;
		} else {
			progress_layout_height = 350;
			progress_img_size = 150;
		}

		progress_layout = new AbsoluteLayout(this);
		// Added after the web view and tab bar, so the loading panel draws over them.
		layout.addView(progress_layout, new AbsoluteLayout.LayoutParams(progress_layout_width,
				progress_layout_height, (WIDTH - progress_layout_width) / 2, (HEIGHT - progress_layout_height) / 2));
		progress_layout.setBackgroundResource(R.drawable.loading_bg);
		progress_layout.setVisibility(View.INVISIBLE);

		// 인디케이터
		progressImg = new ImageView(this);
		// Spinner centred horizontally in the panel, 10 px from its top; for 648 wide and size
		// 150, x = 249.
		progress_layout.addView(progressImg, new AbsoluteLayout.LayoutParams(progress_img_size, progress_img_size, (progress_layout_width - progress_img_size) / 2, 10));
		progressImg.setBackgroundDrawable(mframeAnimation);
		progressImg.setVisibility(View.INVISIBLE);


		// Tip is 80% of the screen width and centred inside the panel: (648 - 576) / 2 = 36 for a
		// 720 px screen.
		int loadingTipWidth = (int) (WIDTH * .8);
		loading_tip = new TextView(this);
		progress_layout.addView(loading_tip, new AbsoluteLayout.LayoutParams(loadingTipWidth,
				progress_img_size + 20, (progress_layout_width - loadingTipWidth) / 2, progress_img_size));
		loading_tip.setText(loading_tip_text[0]);
		loading_tip.setPadding(15, 15, 3, 15);
		loading_tip.setTextColor(Color.WHITE);
		loading_tip.setTextSize(TextSize);
		loading_tip.setPaintFlags(loading_tip.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		loading_tip.setWidth(loadingTipWidth);
		loading_tip.setGravity(Gravity.CENTER);
		loading_tip.setVisibility(View.INVISIBLE);

		// Built last, so the native spinner sits above every other view so far.
		CreateNativeIndicator();
		

	}

	/**
	 * Builds the second, screen-centred spinner, kept invisible until NativeIndicatorStart; the
	 * bridge toggles it independently of the loading panel.
	 */
	public void CreateNativeIndicator() {	
		BitmapDrawable frame1, frame2, frame3, frame4, frame5, frame6, frame7, frame8, frame9, frame10, frame11, frame12;
		frame1 = (BitmapDrawable) getResources().getDrawable(R.drawable.of_native_loader_progress_01);
		frame2 = (BitmapDrawable) getResources().getDrawable(R.drawable.of_native_loader_progress_02);
		frame3 = (BitmapDrawable) getResources().getDrawable(R.drawable.of_native_loader_progress_03);
		frame4 = (BitmapDrawable) getResources().getDrawable(R.drawable.of_native_loader_progress_04);
		frame5 = (BitmapDrawable) getResources().getDrawable(R.drawable.of_native_loader_progress_05);
		frame6 = (BitmapDrawable) getResources().getDrawable(R.drawable.of_native_loader_progress_06);
		frame7 = (BitmapDrawable) getResources().getDrawable(R.drawable.of_native_loader_progress_07);
		frame8 = (BitmapDrawable) getResources().getDrawable(R.drawable.of_native_loader_progress_08);
		frame9 = (BitmapDrawable) getResources().getDrawable(R.drawable.of_native_loader_progress_09);
		frame10 = (BitmapDrawable) getResources().getDrawable(R.drawable.of_native_loader_progress_10);
		frame11 = (BitmapDrawable) getResources().getDrawable(R.drawable.of_native_loader_progress_11);
		frame12 = (BitmapDrawable) getResources().getDrawable(R.drawable.of_native_loader_progress_12);
		
		// 12 frames at 90 ms give a 1080 ms loop.
		int reasonableDuration = 90;

		mframeAnimation2 = new AnimationDrawable();
		mframeAnimation2.setOneShot(false);
		mframeAnimation2.addFrame(frame1, reasonableDuration);
		mframeAnimation2.addFrame(frame2, reasonableDuration);
		mframeAnimation2.addFrame(frame3, reasonableDuration);
		mframeAnimation2.addFrame(frame4, reasonableDuration);
		mframeAnimation2.addFrame(frame5, reasonableDuration);
		mframeAnimation2.addFrame(frame6, reasonableDuration);
		mframeAnimation2.addFrame(frame7, reasonableDuration);
		mframeAnimation2.addFrame(frame8, reasonableDuration);
		mframeAnimation2.addFrame(frame9, reasonableDuration);
		mframeAnimation2.addFrame(frame10, reasonableDuration);
		mframeAnimation2.addFrame(frame11, reasonableDuration);
		mframeAnimation2.addFrame(frame12, reasonableDuration);
		
		// 70 px on tier 0, 100 px otherwise; centred on the whole screen, not the content area.
		int indicatorSize = 0;
		
		if(type == 0)
		{
			indicatorSize = 70;
		}
		else
		{
			indicatorSize = 100;
		}

		progressImg2 = new ImageView(this);
		progressImg2.setVisibility(View.INVISIBLE);
		layout.addView(progressImg2,
				new AbsoluteLayout.LayoutParams(indicatorSize, indicatorSize, (WIDTH - indicatorSize) / 2,
						(HEIGHT - indicatorSize) / 2));
		progressImg2.setBackgroundDrawable(mframeAnimation2);
	}

	/**
	 * Driven by startIndicator2 and stopIndicator2 through the bridge handler; progressImg2 must
	 * exist, so CreateNativeIndicator has to run first.
	 */
	public void NativeIndicatorStart() {
		
		progressImg2.setVisibility(View.VISIBLE);
		mframeAnimation2.start();
	}

	public void NativeIndicatorStop() {
		
		progressImg2.setVisibility(View.INVISIBLE);
		mframeAnimation2.stop();
	}
	
	/**
	 * Called from the bridge and from onPageStarted; each start shows a freshly chosen random tip.
	 */
	public void IndicatorStart() {		
		int randomNum = makeRandom(0, 24);
		loading_tip.setText(loading_tip_text[randomNum]);

		progress_layout.setVisibility(View.VISIBLE);
		loading_tip.setVisibility(View.VISIBLE);
		progressImg.setVisibility(View.VISIBLE);
		mframeAnimation.start();
	}

	public void IndicatorStop() {	
		progress_layout.setVisibility(View.INVISIBLE);
		loading_tip.setVisibility(View.INVISIBLE);
		progressImg.setVisibility(View.INVISIBLE);
		mframeAnimation.stop();
	}

	/**
	 * The tab bar starts invisible and is revealed only when a page calls showTabbar(true).
	 */
	public void TabbarShow() {
		hsv.setVisibility(View.VISIBLE);
	}

	public void TabbarHidden() {
		hsv.setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * Any page background code other than 1 selects the second background image.
	 */
	public void setBgImg(){
		
		if(g_page_bg == 1)
		{
			
			webView.setBackgroundResource(R.drawable.main_bg_1);
		}
		else
		{
			webView.setBackgroundResource(R.drawable.main_bg_2);
		}
		
	}
	
	
	/**
	 * Plays one boss attack effect for about one second in a strip one third of the content
	 * height, placed bottomBoxSize/2 + 95 px from the top.
	 */
	public void playAniBossBattle() {
		// animation layout
		battleAnimation_layout = new AbsoluteLayout(this);
		// For a 1138 px content area the strip is 379 px tall.
		layout.addView(battleAnimation_layout, new AbsoluteLayout.LayoutParams(IPHONE_WIDTH, IPHONE_HEIGHT / 3,
				(WIDTH - IPHONE_WIDTH) / DIVISOR, (HEIGHT - IPHONE_HEIGHT) / DIVISOR + 95));
		battleAnimation_layout.setVisibility(View.VISIBLE);


		// Codes 1, 2 and 4 move a static image with a tween animation; code 3 and any other value
		// play a frame animation.
		if (g_boss_attack_type == 1) {
			bossAttackImg = new ImageView(this);
			battleAnimation_layout.addView(bossAttackImg, new AbsoluteLayout.LayoutParams(IPHONE_WIDTH,
					IPHONE_HEIGHT / 3, 0, 0));
			bossAttackImg.setBackgroundResource(R.drawable.attack_1);
			boss_battle_anim = AnimationUtils.loadAnimation(this, R.anim.boss_attack_ani_1);
			bossAttackImg.startAnimation(boss_battle_anim);
		} 
		else if (g_boss_attack_type == 2) {
			bossAttackImg = new ImageView(this);
			battleAnimation_layout.addView(bossAttackImg, new AbsoluteLayout.LayoutParams(IPHONE_WIDTH / 3,
					IPHONE_HEIGHT / 3, 0, 0));
			bossAttackImg.setBackgroundResource(R.drawable.attack_2);
			boss_battle_anim = AnimationUtils.loadAnimation(this, R.anim.boss_attack_ani_2);
			bossAttackImg.startAnimation(boss_battle_anim);
		}
		else if (g_boss_attack_type == 3) {
			bossAttackImg = new ImageView(this);

			battleAnimation_layout.addView(bossAttackImg, new AbsoluteLayout.LayoutParams(IPHONE_WIDTH, IPHONE_HEIGHT / 3, 0, 0));
			// The resource is a frame animation list, so getBackground returns an
			// AnimationDrawable that can be started at once.
			bossAttackImg.setBackgroundResource(R.anim.boss_attack_ani_3);
			battle_Animation = (AnimationDrawable) bossAttackImg.getBackground();
			battle_Animation.start();
		}
		else if (g_boss_attack_type == 4) {
			bossAttackImg = new ImageView(this);
			battleAnimation_layout.addView(bossAttackImg, new AbsoluteLayout.LayoutParams(IPHONE_WIDTH,
					IPHONE_HEIGHT / 3, 0, 0));
			bossAttackImg.setBackgroundResource(R.drawable.attack_4);
			boss_battle_anim = AnimationUtils.loadAnimation(this, R.anim.boss_attack_ani_4);
			bossAttackImg.startAnimation(boss_battle_anim);
		} 
		else {
			
			bossAttackImg = new ImageView(this);
			battleAnimation_layout.addView(bossAttackImg, new AbsoluteLayout.LayoutParams(IPHONE_WIDTH,IPHONE_HEIGHT / 3, 0, 0));
			bossAttackImg.setBackgroundResource(R.anim.boss_attack_ani_5);
			battle_Animation = (AnimationDrawable) bossAttackImg.getBackground();
			battle_Animation.start();
			
		}
			// After 1000 ms the whole strip is removed and the animation references cleared;
			// removing the layout also removes the attack image inside it.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (bossAttackImg != null) {

						bossAttackImg.setVisibility(View.INVISIBLE);
	    				layout.removeView(battleAnimation_layout);
						bossAttackImg = null;
					}
					
					if(battle_Animation != null)
					{
						battle_Animation.stop();
						battle_Animation = null;
					}
					if(boss_battle_anim != null)
					{
						boss_battle_anim = null;
					}
					
				}
			}, 1000);
		 

		
	}

	/**
	 * Shows a black full-screen overlay with a battle band, two dragons moving in, then a breath
	 * effect at 1.1 s; everything is removed at 2 s.
	 */
	public void playAniBattle() {
		// animation layout
		battleAnimation_layout = new AbsoluteLayout(this);
		// Overlay covers the full screen height, including the tab bar strip.
		layout.addView(battleAnimation_layout, new AbsoluteLayout.LayoutParams(IPHONE_WIDTH, HEIGHT, 0, 0));
		battleAnimation_layout.setBackgroundColor(Color.BLACK);

		battleAnimation_BG = new AbsoluteLayout(this);
		// Band is one third of the screen height, centred vertically: for 1280 px it is 426 tall
		// at y = 427.
		battleAnimation_layout.addView(battleAnimation_BG, new AbsoluteLayout.LayoutParams(IPHONE_WIDTH, HEIGHT / 3, 0,
				((HEIGHT) - (HEIGHT / 3)) / 2));
		battleAnimation_BG.setVisibility(View.VISIBLE);
		battleAnimation_BG.setBackgroundResource(R.drawable.battle_bg_640);
		
		int myAdultDragonPosY = 0;
		int enemyAdultDragonPosY = 0;

		// Vertical offsets for the adult dragon art, doubled on the larger tiers.
		if (type == 0) {
			myAdultDragonPosY = 45;
			enemyAdultDragonPosY = -65;
		}
		else
		{
			myAdultDragonPosY = 90;
			enemyAdultDragonPosY = -130;
		}

		myDragon = new ImageView(this);
		// Dragon codes of 1000 and above select the adult image and animation; lower codes use the
		// young ones at the band origin.
		if (g_myDragon >= 1000) {
			battleAnimation_BG.addView(myDragon, new AbsoluteLayout.LayoutParams(IPHONE_WIDTH, HEIGHT / 3, -IPHONE_WIDTH
					/ 3, myAdultDragonPosY));
			myDragon.setBackgroundResource(R.drawable.my_1000);
			battle_mydragon_anim = AnimationUtils.loadAnimation(this, R.anim.battle_mydragon_adult_animation);
			
		} else {
			battleAnimation_BG.addView(myDragon, new AbsoluteLayout.LayoutParams(IPHONE_WIDTH, HEIGHT / 3, 0, 0));
			myDragon.setBackgroundResource(R.drawable.my_1);
			battle_mydragon_anim = AnimationUtils.loadAnimation(this, R.anim.battle_mydragon_animation);
		}

		enemyDragon = new ImageView(this);
		if (g_enemyDragon >= 1000) {
			battleAnimation_BG.addView(enemyDragon, new AbsoluteLayout.LayoutParams(IPHONE_WIDTH, HEIGHT / 3,
					IPHONE_WIDTH / 6, enemyAdultDragonPosY));
			enemyDragon.setBackgroundResource(R.drawable.enemy_1000);
			battle_enemydragon_anim = AnimationUtils.loadAnimation(this, R.anim.battle_enemydragon_adult_animation);
		} else {
			battleAnimation_BG.addView(enemyDragon, new AbsoluteLayout.LayoutParams(IPHONE_WIDTH, HEIGHT / 3, 0, 0));
			enemyDragon.setBackgroundResource(R.drawable.enemy_1);
			battle_enemydragon_anim = AnimationUtils.loadAnimation(this, R.anim.battle_enemydragon_animation);
		}
		// The breath image is created hidden and its frame animation is fetched now, so the
		// delayed runnable only has to show and start it.
		breathImg = new ImageView(this);
		
		battleAnimation_BG.addView(breathImg, new AbsoluteLayout.LayoutParams(IPHONE_WIDTH, HEIGHT / 3, 0, 0));
		breathImg.setVisibility(View.INVISIBLE);
		breathImg.setBackgroundResource(R.anim.battle_animation);
		battle_Animation = (AnimationDrawable) breathImg.getBackground();
		
		myDragon.startAnimation(battle_mydragon_anim);
		enemyDragon.startAnimation(battle_enemydragon_anim);
		
		// The null check covers the case where the 2000 ms cleanup or onDestroy has already
		// cleared breathImg.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				
				if(breathImg != null)
				{
					breathImg.setVisibility(View.VISIBLE);
					battle_Animation.start();
				}
			}
		}, 1100);
		
		
		 // Final cleanup removes the overlay from the root layout, taking the band and all of its
		 // children with it.
		 new Handler().postDelayed(new Runnable() {
		 	public void run() {	
		 		if (breathImg != null) {
		 			Log.d("test1", "breathImg animation remove view");
		 			
		 			battle_Animation.stop();
		 			battleAnimation_layout.removeView(breathImg);
		 			breathImg = null;
		 		}
		 		if (myDragon != null) {
		 			Log.d("test1", "myDragon animation remove view");
		 			battleAnimation_layout.removeView(myDragon);
		 			myDragon = null;
		 		}
		 		if (enemyDragon != null) {
		 			Log.d("test1", "enemyDragon animation remove view");
		 			battleAnimation_layout.removeView(enemyDragon);
		 			enemyDragon = null;
		 		}
		 		
		 		if (battleAnimation_layout != null) {
		 			Log.d("test1", "battleAnimation_layout animation remove view");
		 			layout.removeView(battleAnimation_layout);
		 			battleAnimation_layout = null;
		 		}
		 	}
		 }, 2000);
	}

	/**
	 * Shows +coin and +exp labels with icons at a point the page gave, then removes them after 800
	 * ms.
	 */
	public void playAniMission() {

		// Maps page coordinates from a 320x480 reference to device pixels; for a 720x1280 screen,
		// (160, 240) becomes (360, 640 + 71 = 711).
		g_screenX = (g_screenX * WIDTH / 320) + (WIDTH - IPHONE_WIDTH) / DIVISOR;
		g_screenY = (g_screenY * HEIGHT / 480) + (HEIGHT - IPHONE_HEIGHT) / DIVISOR;
		int imgPosX;
		int imgPosY;

		// Tier 0 shifts the icons 20 px right, others 10 px left; the coin row sits 25 px above
		// the point and the star row 25 px below.
		if (type == 0) {
			imgPosX = g_screenX + 20;
			imgPosY = g_screenY;
		} else {
			imgPosX = g_screenX - 10;
			imgPosY = g_screenY;
		}
		// The coin icon and coin text share one Animation object, and the star icon and exp text
		// share the other, so each pair moves together.
		mission_coin_anim= AnimationUtils.loadAnimation(this, R.anim.mission_coin_animation);
		mission_star_anim  = AnimationUtils.loadAnimation(this, R.anim.mission_star_animation);
		
		// Icons and labels are added directly to the root layout, above the web view.
		if(coinImg == null)
		{
			coinImg = new ImageView(this);
			layout.addView(coinImg, new AbsoluteLayout.LayoutParams(50, 50, imgPosX, imgPosY - 25));
			coinImg.setBackgroundResource(R.drawable.coin_icon);
			coinImg.startAnimation(mission_coin_anim);
		}
		if(starImg == null)
		{
			starImg = new ImageView(this);
			layout.addView(starImg, new AbsoluteLayout.LayoutParams(50, 50, imgPosX, imgPosY + 25));
			starImg.setBackgroundResource(R.drawable.star_level);
			starImg.startAnimation(mission_star_anim);
		}
		if(coin_txt == null)
		{
			coin_txt = new TextView(this);
			coin_txt.setText("+" + g_coin);
			coin_txt.setTextSize(TextSize+2);
			coin_txt.setTextColor(Color.YELLOW);
			coin_txt.setPaintFlags(coin_txt.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
			coin_txt.setGravity(Gravity.CENTER);
			layout.addView(coin_txt,
					new AbsoluteLayout.LayoutParams(100, 50, imgPosX + 50, imgPosY - 25));
			coin_txt.startAnimation(mission_coin_anim);
		}
		if(exp_txt == null)
		{
			exp_txt = new TextView(this);
			exp_txt.setText("+" + g_exp);
			exp_txt.setTextSize(TextSize+2);
			exp_txt.setTextColor(Color.GREEN);
			exp_txt.setPaintFlags(exp_txt.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
			exp_txt.setGravity(Gravity.CENTER);
			layout.addView(exp_txt,
					new AbsoluteLayout.LayoutParams(100, 50, imgPosX + 50, imgPosY + 25));
			exp_txt.startAnimation(mission_star_anim);
		}
		
		// Removes all four views after 800 ms; each is null-checked because the static fields may
		// already be cleared.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(coinImg != null)
				{
					coinImg.setVisibility(View.INVISIBLE);
					layout.removeView(coinImg);
					coinImg = null;
					mission_coin_anim = null;
				}
				
				if(starImg != null)
				{
					starImg.setVisibility(View.INVISIBLE);
					layout.removeView(starImg);
					starImg = null;
					mission_star_anim = null;
				}
				
				
				if(coin_txt != null)
				{
					layout.removeView(coin_txt);
					coin_txt = null;
				}
				if(exp_txt != null)
				{
					layout.removeView(exp_txt);
					exp_txt = null;
				}
				
			}
		}, 800);
	}


	/**
	 * Full-screen hatch view, hidden, whose background is the hatch frame animation that
	 * HatchStart fetches.
	 */
	public void CreateHatchAniView() {
		hatchImg = new ImageView(this);
		layout.addView(hatchImg, new AbsoluteLayout.LayoutParams(WIDTH, HEIGHT, 0, 0));
		hatchImg.setVisibility(View.INVISIBLE);
		
		hatchImg.setBackgroundResource(R.anim.hatch_animation);
	}

	/**
	 * Growth overlay: a layout with a static background image, plus a full-size image carrying the
	 * growth frame animation.
	 */
	public void CreateGrowthAniView() {
		
		growthAnimation_layout = new AbsoluteLayout(this);
		growthAnimation_layout.setBackgroundResource(R.drawable.growth_1);
		layout.addView(growthAnimation_layout, new AbsoluteLayout.LayoutParams(WIDTH, HEIGHT, 0, 0));
		growthImg = new ImageView(this);

		growthAnimation_layout.addView(growthImg, new AbsoluteLayout.LayoutParams(WIDTH, HEIGHT, 0, 0));
		growthImg.setVisibility(View.INVISIBLE);
		growthImg.setBackgroundResource(R.anim.growth_animation);
	}

	/**
	 * Runs at the end of GrowthStart; removing growthAnimation_layout also removes the image
	 * inside it, and background music resumes when sound is on.
	 */
	public void DestroyGrowthAniView() {
		
		if (growthImg != null) {
			growthImg.setVisibility(View.INVISIBLE);
			layout.removeView(growthImg);
			growthImg = null;
		}
		if (growthAnimation_layout != null) {
			layout.removeView(growthAnimation_layout);
			growthAnimation_layout = null;
		}
		
		if(isSound)
		{	
			background_sound.start();
		}
	}
	/**
	 * Runs at the end of HatchStart and resumes background music when sound is on.
	 */
	public void DestroyHatchAniView() {
		
		if (hatchImg != null) {
			hatchImg.setVisibility(View.INVISIBLE);
			layout.removeView(hatchImg);
			hatchImg = null;
		}
		if(isSound)
		{	
			background_sound.start();
		}
	}
	
	/**
	 * Shows the hatch view at once; at 1 s it pauses the music, plays the hatch sound (index 11)
	 * and starts the frames; at 4.2 s it stops and removes them.
	 */
	public void HatchStart(){	
		
		CreateHatchAniView();
		hatchImg.setVisibility(View.VISIBLE);
		hatch_Animation = (AnimationDrawable) hatchImg.getBackground();
		// hatch_Animation is read when the runnable fires, so a second HatchStart within the
		// window replaces the one both runnables act on.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(isSound)
				{
					background_sound.pause();
					playSound(dragon_sound_res[11]);
				}
				hatch_Animation.start();
			}
		}, 1000);
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				hatch_Animation.stop();
				DestroyHatchAniView();
				
			}
		}, 4200);
		
	}
	
	/**
	 * Same timeline as HatchStart, but with the growth sound (index 10) and cleanup at 4.1 s.
	 */
	public void GrowthStart(){

		CreateGrowthAniView();
		growthImg.setVisibility(View.VISIBLE);
		growth_Animation = (AnimationDrawable) growthImg.getBackground();
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(isSound)
				{
					background_sound.pause();
					playSound(dragon_sound_res[10]);
				}
				growth_Animation.start();
			}
		}, 1000);
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				growth_Animation.stop();
				DestroyGrowthAniView();
			}
		}, 4100);
		
	}
	
	// bottom animation content
	private void bottomContent()
	{

		// Builds the tab strip: nine tabs in a LinearLayout inside a HorizontalScrollView, at the
		// bottom of the screen and hidden until TabbarShow.
		hsv = new HorizontalScrollView(this);
		hsv.setHorizontalScrollBarEnabled(false);
		hsv.setHorizontalFadingEdgeEnabled(false);
		
		bottom_layout = new LinearLayout(this);
		
		// Each tab is a RelativeLayout whose first child is its image; ClickListener,
		// bottomButtonAllOff and onPageStarted rely on getChildAt(0) being that image.
		bottom_button = new RelativeLayout[bottom_size];
		bottom_img = new ImageView[bottom_size];
			
		for(int i=0;i<bottom_size;i++)
		{
			
			bottom_button[i] = new RelativeLayout(this);
			
			bottom_img[i] = new ImageView(this);
			bottom_img[i].setBackgroundResource(bottom_off_imgx2[i]);
			bottom_button[i].addView(bottom_img[i], new AbsoluteLayout.LayoutParams(IPHONE_WIDTH / 5, bottomBoxSize, 0, 0));
			
			bottom_button[i].setOnClickListener(ClickListener);
			
			// Each tab is one sixth of the width, so nine tabs span 1.5 screens (1080 px on a 720
			// px screen) and the strip must scroll.
			bottom_layout.addView(bottom_button[i], new AbsoluteLayout.LayoutParams(IPHONE_WIDTH / 6, bottomBoxSize, 0, 0));
		}
		
		// Strip is placed at y = IPHONE_HEIGHT, directly under the web view area, with height
		// bottomBoxSize.
		hsv.addView(bottom_layout);
		
		hsv.setVisibility(View.INVISIBLE);
		layout.addView(hsv, new AbsoluteLayout.LayoutParams(IPHONE_WIDTH, bottomBoxSize, 0, IPHONE_HEIGHT));	
	
		
		// Badge art depends on the tier: the plain image for tier 0 and the x2 image for tiers 1
		// and 2.
		notiImage = new ImageView(this);
		notiImage2 = new ImageView(this);
		
		if(type == 0)
		{
			notiImage.setBackgroundResource(R.drawable.notification_badge_01);
			notiImage2.setBackgroundResource(R.drawable.notification_badge_01);
		}
		else
		{
			notiImage.setBackgroundResource(R.drawable.notification_badge_01x2);
			notiImage2.setBackgroundResource(R.drawable.notification_badge_01x2);
		}
		notiImage.setVisibility(View.INVISIBLE);

		notiLabel = new TextView(this);
		notiLabel.setText("1");
		// Badge text size scales with the badge box: 47 px boxes give 14.1.
		notiLabel.setTextSize((float) (notiBoxSize*0.3));
		notiLabel.setTextColor(Color.WHITE);
		notiLabel.setGravity(Gravity.CENTER);
		notiLabel.setVisibility(View.INVISIBLE);

		// Tab 1 (news) carries the first badge and tab 6 (recruit) the second, matching the pages
		// onPageFinished clears.
		bottom_button[1].addView(notiImage, new AbsoluteLayout.LayoutParams(notiBoxSize, notiBoxSize, 0, 0));

		bottom_button[1].addView(notiLabel, new AbsoluteLayout.LayoutParams(notiBoxSize, notiBoxSize, 0, 0));
		
		notiImage2.setVisibility(View.INVISIBLE);

		notiLabel2 = new TextView(this);
		notiLabel2.setText("1");
		notiLabel2.setTextSize((float) (notiBoxSize*0.3));
		notiLabel2.setTextColor(Color.WHITE);
		notiLabel2.setGravity(Gravity.CENTER);
		notiLabel2.setVisibility(View.INVISIBLE);
		
		bottom_button[6].addView(notiImage2, new AbsoluteLayout.LayoutParams(notiBoxSize, notiBoxSize, 0, 0));

		bottom_button[6].addView(notiLabel2, new AbsoluteLayout.LayoutParams(notiBoxSize, notiBoxSize, 0, 0));

		
	}
	
	// scrolls the tab bar so that the given button ends up centred on screen
	private void scrollButtonIndex(int index , View view)
	{
		// Worked example: a tab at screen x 840 and 120 px wide on a 720 px screen gives 840 + 60
		// - 360 = 540, a scroll to the right; a tab left of centre gives a negative value and
		// scrolls left.
		int[] lo = new int[2];
		view.getLocationOnScreen(lo);
		
		int posX = lo[0];
		int halfWidth = (int) (view.getWidth() * 0.5f);
		int screenWidth = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
		int halfScreenWidth = (int) (screenWidth * 0.5f);
		int scroll = posX + halfWidth - halfScreenWidth;
		hsv.smoothScrollBy(scroll, 0);
	}
	
	/**
	 * Shared by all nine tabs; it finds the tapped tab by identity in bottom_button and loads that
	 * tab's page.
	 */
	private View.OnClickListener ClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Resets every tab image first, so only the tapped tab ends up highlighted.
			bottomButtonAllOff();
			
			// click sound
			if(isSound)
			{
				playSound(dragon_sound_res[0]);
			}
			
			// Badges refresh on a tab tap, showing counts stored earlier by showNotiUser and
			// showNotiRecruit.
			if(isNotiNews)
			{
				notiVisible(noti_data);
				noti2Visible(noti_data2);
			}
			
			for(int i=0;i<bottom_size;i++)
			{
				if(v == bottom_button[i])
				{
					bottom_button[i].getChildAt(0).setBackgroundResource(bottom_on_imgx2[i]);
					
					// onPageStarted repeats the highlighting when the load begins, and also
					// scrolls the tab into view.
					webView.loadUrl("https://" + serverDNS + "/dragon_war/" + PageName[i] + "/main");
				}
			}

		}
	};
	
	/**
	 * Needs bottom_button to be built; in the offline branch it is null.
	 */
	private void bottomButtonAllOff()
	{
		for(int i=0;i<bottom_size;i++)
		{
			bottom_button[i].getChildAt(0).setBackgroundResource(bottom_off_imgx2[i]);
		}
	}
	
	/**
	 * Any value except the string "0" is shown as the badge text as given, for example "3".
	 */
	public void notiVisible(String data)
	{
		if(!data.equals("0"))
		{
			notiImage.setVisibility(View.VISIBLE);
			notiLabel.setText(data);
			notiLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			
			notiImage.setVisibility(View.INVISIBLE);
			notiLabel.setText(data);
			notiLabel.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Same rule as notiVisible, for the recruit tab badge.
	 */
	public void noti2Visible(String data)
	{
		if(!data.equals("0"))
		{
			notiImage2.setVisibility(View.VISIBLE);
			notiLabel2.setText(data);
			notiLabel2.setVisibility(View.VISIBLE);
		}
		else
		{
			
			notiImage2.setVisibility(View.INVISIBLE);
			notiLabel2.setText(data);
			notiLabel2.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * pauseTimers pauses JavaScript timers for every WebView in the process, not just this one;
	 * onResume resumes them.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		
		if(webView != null)
		{
			webView.pauseTimers();
			webView.stopLoading();
			// Runs the page's getRefillTime function; setRefillTime is the bridge method that
			// fills the refill fields onDestroy turns into alarms.
			webView.loadUrl("javascript:getRefillTime()");
			
			
		}
		
		if (isSound && background_sound != null)
			background_sound.pause();
		if (isSound && background_battle_sound != null)
			background_battle_sound.pause();

		Log.d("test1", "onPause");
		
	}

	/**
	 * Music restarts through playBackgroundSound, which creates the players on first use.
	 */
	@Override
	protected void onResume() {
		Log.d("test1", "onResume");
		
		super.onResume();
		
		if(webView != null)
		{
			webView.resumeTimers();
		
		}
		
		
		
		// On first launch this is where the background players are created, after onCreate has
		// finished.
		if (isSound)
			playBackgroundSound();
	}

	//webview content view
	private void webViewContent() {

		// webView
		webView = new WebView(this);
		// Web view setup: no scroll bars, no cache, JavaScript on, EUC-KR as the default encoding,
		// and a transparent background so background images set on the view show through.
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);	
		webView.getSettings().setDefaultTextEncodingName("Euc-kr");
		// Only on release 4.0.4 is the web view switched to a software layer, via reflection on
		// View.setLayerType; any failure is ignored and the default layer stays.
		if(Build.VERSION.SDK_INT >= 11) {
            if(Build.VERSION.RELEASE.equals("4.0.4"))
            {
                try {
                    Class[] paramTypes = new Class[2];
                    paramTypes[0] = Integer.TYPE;
                    paramTypes[1] = Paint.class;
                    Method method = View.class.getMethod("setLayerType", paramTypes);
                    method.invoke(webView, View.LAYER_TYPE_SOFTWARE, new Paint());
                } catch (Exception e) {
                    // Meh.  Ignore.
                }
            }
        }
		
		// Covers the content area only; the tab strip occupies the rest of the screen below it.
		webView.setBackgroundColor(Color.TRANSPARENT);
        layout.addView(webView, new AbsoluteLayout.LayoutParams(IPHONE_WIDTH, IPHONE_HEIGHT, 0, 0));
		
		// Overview mode fits the page width to the view.
		webView.getSettings().setLoadWithOverviewMode(true);
	
		// 기기 별 ID 값 가져오기 - deviceID
		String device_id = telManager.getDeviceId();
		// Recomputes the same identifiers as onCreate from the same inputs and also reads the line
		// number.
		String device_model = android.os.Build.DEVICE;
		String device_systemName = "Android OS";
		String device_systemVersion = android.os.Build.VERSION.RELEASE;

		String tmDevice = "" + telManager.getDeviceId();
		String tmSerial = "" + telManager.getSimSerialNumber();
		phoneNum = telManager.getLine1Number();
		String androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String device_uuid = deviceUuid.toString();
		if (device_id == null || device_id.equals("")) {
			device_id = device_uuid;
		}

		// Keeps only digits, so "+1 234-5" becomes "12345"; a missing or empty number becomes "0".
		if(phoneNum != null && !phoneNum.equals(""))
		{
			phoneNum = phoneNum.replaceAll("\\D", "");
		
		}
		else
		{
			phoneNum = "0";
		}
		
		// A MAC of null is allowed past this point; it then appears as the text "null" in the
		// agent string.
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		mac_udid = wifiInfo.getMacAddress(); 
		if(device_id == null && mac_udid == null)
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setPositiveButton(R.string.dialog_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							finish();
						}
					});

			alertDialog
					.setTitle(R.string.dialog_warning);
			alertDialog.setMessage(R.string.dialog_3g_message);

			alertDialog.show();
			
			
		}
		else
		{
			// Colons removed, so "aa:bb:cc" becomes "aabbcc".
			if(mac_udid != null)
			{
				mac_udid = mac_udid.replace(":", "");
			}
			
			// 기기 별 디폴트 언어 가져오기 
			try 
			{
				// ISO language code such as "ko" or "en"; "en" is used if the lookup throws.
				device_language = Locale.getDefault().getLanguage();
			} 
			catch (Exception e) 
			{
				device_language = "en";
			}
			if (device_language.equals("한국어")) 
			{
				device_language = "ko";
			}

			// 앱 버젼 가져오기 
			String manifest_versionName = "";

			// Empty version name when the package lookup fails.
			try {
				PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				manifest_versionName = pinfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// agent 값 전달 
			// GMT+9
			java.util.Date today = new Date(System.currentTimeMillis());
			// Timestamp formatted as yyyy-MM-dd HH:mm:ss in the GMT+9 zone, whatever the device's
			// own zone.
			java.text.SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			date.setTimeZone(java.util.TimeZone.getTimeZone("GMT+9"));
			
			// agent 값 레코드
			String deviceAgent = "";
			// Field order: mac, model, OS name, OS version, time, language, bundle id, app
			// version, device id, store, checksum, width, height; the first form appends "_" and
			// the phone digits to the device id.
			if(phoneNum != "0")
			{
				deviceAgent = mac_udid + "::" + device_model + "::"
						+ device_systemName + "::" + device_systemVersion
						+ "::" + date.format(today) + "::" + device_language
						+ "::" + BUNDLE_ID + "::" + manifest_versionName + "::" + device_id
						+ "_" + phoneNum + "::" + STORE_PROVIDER + "::"
						
						+ m_WebWrapper.getChecksum(this) + "::" + WIDTH	+ "::" + HEIGHT;	
			}
			else
			{
				deviceAgent = mac_udid + "::" + device_model + "::"
						+ device_systemName + "::" + device_systemVersion
						+ "::" + date.format(today) + "::" + device_language
						+ "::" + BUNDLE_ID + "::" + manifest_versionName + "::" + device_id
						+ "::" + STORE_PROVIDER + "::"
						
						+ m_WebWrapper.getChecksum(this) + "::" + WIDTH	+ "::" + HEIGHT;
			}

			// encrypt returns bytes, and bytesToHex makes them safe to place in the URL query.
			encrypted = "";
			 mcrypt = new MCrypt();
		    
			 try 
			 {
				 encrypted = MCrypt.bytesToHex( mcrypt.encrypt(deviceAgent));
			 } 
			 catch (Exception e) 
			 {
				e.printStackTrace();
			 }

			// The wrapper receives the web view before any page loads, and the bridge object is
			// exposed to page scripts as window.Android.
			m_WebWrapper.setWebView(webView);
			webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
						
			// The client drives the spinner, tab highlighting, backgrounds and music from page
			// events, and closes the activity on load errors.
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					boolean bFlag = false;

					// Only the game server's own pages load here, since they get the bridge; other links open outside.
					if (!url.startsWith("https://" + serverDNS + "/")) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						return true;
					}

					// Either way the URL loads in this view: the first time by returning false,
					// later by loading it explicitly and returning true.
					if (isFirstLoad) {
						isFirstLoad = false;
					} else {
						view.loadUrl(url);
						bFlag = true;
					}

					return bFlag;
				}

				// Highlights and scrolls to the tab whose "/<page>/" segment appears in the URL;
				// for .../mission/main that is index 2, and every other tab is set off.
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {

					// bottom_button must exist here; it is built whenever the web view is, since
					// both are created in the same branch.
					IndicatorStart();

				    for(int page_cnt=0;page_cnt<PageName.length;page_cnt++)
					{
						if(url.contains("/"+PageName[page_cnt]+"/"))
						{
							bottom_button[page_cnt].getChildAt(0).setBackgroundResource(bottom_on_imgx2[page_cnt]);
							scrollButtonIndex(page_cnt , bottom_button[page_cnt]);
						}
						else
						{
							bottom_button[page_cnt].getChildAt(0).setBackgroundResource(bottom_off_imgx2[page_cnt]);
						}
					}
					
				}

				// The branches form one else-if chain: the news and recruit pages clear their
				// badge but keep the current background, and only the final else applies the main
				// background from g_page_bg.
				@Override
				public void onPageFinished(WebView view, String url) {

					IndicatorStop();
					
					// Visiting the news or recruit page counts as reading it, so its stored count
					// is reset to "0" and the badge hidden.
					if(url.contains("news/main"))
					{
						noti_data = "0";
			    		notiVisible(noti_data);	
					}
					else if(url.contains("recruit/main"))
					{
						noti_data2 = "0";
						noti2Visible(noti_data2);	
					}
					
					else if (url.contains("bank") || url.contains("spy") || url.contains("skill") || url.contains("comment") || url.contains("profile"))
					{
						webView.setBackgroundResource(R.drawable.wizard_bg_1);
					}					
					else if(url.contains("home/loginproc_user"))
					{
						// After either login processing page, the client navigates on to the user
						// or mission main page itself.
						webView.loadUrl("https://" + serverDNS + "/dragon_war/user/main");
					}
					else if(url.contains("home/loginproc_mission"))
					{
						webView.loadUrl("https://" + serverDNS + "/dragon_war/mission/main");
					}
					else
					{
						if(g_page_bg == 1)
						{
							webView.setBackgroundResource(R.drawable.main_bg_1);
						}
						else
						{
							webView.setBackgroundResource(R.drawable.main_bg_2);
						}
					}
					
					// Any URL containing "battle" switches to battle music, and any other URL
					// switches back; both players must already exist, so nothing changes before
					// onResume creates them.
					if(url.contains("battle"))
					{
						if(isSound)
						{
							if(background_sound != null && background_battle_sound != null)
							{
								background_sound.pause();
								background_battle_sound.start();
							}
							
								
						}
					}
					else
					{
						if(isSound)
						{
							if(background_sound != null && background_battle_sound != null)
							{
								background_sound.start();
								background_battle_sound.pause();
							}
							
						}
					}
					
				}

				// Any load error shows the network warning, and OK finishes the activity.
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(Main.this);
					alertDialog.setPositiveButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							});

					alertDialog
							.setTitle(R.string.dialog_warning);
					alertDialog.setMessage(R.string.dialog_3g_message);

					alertDialog.show();
				}

			});


			webView.loadUrl("https://" + serverDNS + "/dragon_war/home/login?device=" + encrypted);

		}
	}
	
	

	/**
	 * Back always asks for confirmation through messageQuit instead of leaving at once.
	 */
	@Override
	public void onBackPressed() {
		messageQuit();
	}

	/**
	 * Records the exit time, schedules alarms, releases views, sound and the web view, clears
	 * session cookies, and ends the process with System.exit(0).
	 */
	@Override
	protected void onDestroy() {
		
		SharedPreferences.Editor editor = _pref.edit();
		editor.putLong("isOnDestoryTime", System.currentTimeMillis());
		editor.commit();
		
		// Reminder alarm 3 days out: 60 * 60 * 24 * 3 = 259200 seconds.
		AlarmServiceOn("loginTime", 60*60*24*3);
		
		// Energy, stamina and resource alarms depend on the full-notification option; breed and
		// hatch alarms are set regardless.
		if(isNotiFull)
		{
			if(RefillEnergyTime > 0)
				AlarmServiceOn("EnergyTime", RefillEnergyTime);
			if(RefillStaminaTime > 0)
				AlarmServiceOn("StaminaTime", RefillStaminaTime);
			if(CollectResourceTime > 0)
				AlarmServiceOn("CollectTime", CollectResourceTime);
		}

		if(CompleteBreedTime > 0)
			AlarmServiceOn("BreedTime", CompleteBreedTime);
		if(CompleteHatchTime > 0)
			AlarmServiceOn("HatchTime", CompleteHatchTime);
		
		
		if(mframeAnimation != null)
		{
			mframeAnimation.stop();
		}
		if(progressImg != null)
		{
			layout.removeView(progressImg);
			progressImg = null;
		}
		
		if(mframeAnimation2 != null)
		{
			mframeAnimation2.stop();
		}
		if(progressImg2 != null)
		{
			layout.removeView(progressImg2);
			progressImg2 = null;
		}
		
		
		if(growth_Animation != null)
		{
			growth_Animation.stop();
		}
		if(hatch_Animation != null)
		{
			hatch_Animation.stop();
		}
		
		if(hatchImg != null)
		{
			layout.removeView(hatchImg);
			hatchImg = null;
		}
		if(growthImg != null)
		{
			layout.removeView(growthImg);
			growthImg = null;
		}
		if(hsv != null)
		{
			
			layout.removeView(hsv);
			
		}
		
		
		if(bottom_button != null)
		{
			for(int i=0;i<bottom_size;i++)
			{
				if(bottom_button[i] != null)
					layout.removeView(bottom_button[i]);
			}
		}
		bottom_button = null;
		
		if(notiImage != null)
		{
			
			layout.removeView(notiImage);
		}
		notiImage = null;
		
		if(notiLabel != null)
		{
			
			layout.removeView(notiLabel);
		}
		notiLabel = null;
		
		if(notiImage2 != null)
		{
			
			layout.removeView(notiImage2);
		}
		notiImage2 = null;
		
		if(notiLabel2 != null)
		{
			
			layout.removeView(notiLabel2);
		}
		notiLabel2 = null;
		
		// The web view is detached from the layout and its content, history and memory released
		// before the reference is dropped.
		if(webView != null)
		{		
			webView.loadUrl(null);
			layout.removeView(webView);
			webView.stopLoading();
			webView.clearView();
			webView.freeMemory();
			webView.clearHistory();
		}
		webView = null;
		
		if(soundPool != null)
			soundPool.release();
		soundPool = null;
		if(background_sound != null)
		{
			background_sound.stop();
			background_sound.release();
			background_sound = null;
		}
		if(background_battle_sound != null)
		{
			background_battle_sound.stop();
			background_battle_sound.release();
			background_battle_sound = null;
		}
	
		// Lets the billing wrapper release what it opened in initBilling.
		m_WebWrapper.cleanUp();
		
		CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
		
		// restartPackage is asked to stop this package's processes; System.exit below then ends
		// this process, so static fields start fresh on the next launch.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		am.restartPackage(getPackageName());
		
		super.onDestroy();
		
		System.gc();
		
		System.exit(0);
		
	}

	/**
	 * Schedules a one-shot wake-up alarm that starts a service `time` seconds from now; the mode
	 * name picks the service, and unknown names such as "loginTime" use MyAlarmService.
	 */
	private void AlarmServiceOn(String mode , int time) {
		Intent myIntent;
		
		if(mode.equals("StaminaTime"))
		{
			myIntent = new Intent(this, AlarmStaminaService.class);
		}
		else if(mode.equals("EnergyTime"))
		{
			myIntent = new Intent(this, AlarmEnergyService.class);
		}
		else if(mode.equals("CollectTime"))
		{
			myIntent = new Intent(this, AlarmCollectService.class);
		}
		else if(mode.equals("BreedTime"))
		{
			myIntent = new Intent(this, AlarmBreedService.class);
		}
		else if(mode.equals("HatchTime"))
		{
			myIntent = new Intent(this, AlarmHatchService.class);
		}
		else
		{
			myIntent = new Intent(this, MyAlarmService.class);
		}
			
		
		// Request code 0 with no flags: the Intents differ only by component, so each service
		// keeps its own alarm, and a repeat call for the same mode replaces that service's pending
		// alarm.
		pendingIntent = PendingIntent.getService(this, 0, myIntent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();

		calendar.setTimeInMillis(System.currentTimeMillis());
		// Seconds are added to the current time; for example 3600 fires one hour after onDestroy.
		calendar.add(Calendar.SECOND, time);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}

	private void messageQuit() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

		alertDialog.setNegativeButton(R.string.dialog_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});

		alertDialog.setTitle(R.string.app_name);
		alertDialog.setMessage(R.string.quit);
		alertDialog.show();
	}

	/**
	 * Returns a value in [intFrom, intTo], both ends inclusive; both branches compute the same
	 * thing, so (0, 1) gives nextInt(2) and (1, 2) gives nextInt(2) + 1, that is 1 or 2.
	 */
	public int makeRandom(int intFrom, int intTo) {
		int value = 0;

		if (intTo == 1 && intFrom == 0) {
			Random rdm = new Random();
			value = rdm.nextInt(intTo + 1) + intFrom;
		} else {
			Random rdm = new Random();
			value = rdm.nextInt(intTo - intFrom + 1) + intFrom;
		}
		return value;
	}

	/**
	 * One SoundPool stream per effect (16), on the music stream; each loaded sample id is stored
	 * at the same index as its raw resource.
	 */
	private void initSound() {
		soundPool = new SoundPool(dragon_sound.length, AudioManager.STREAM_MUSIC, 0);

		// SoundPool loads samples asynchronously, so an effect played right after startup may not
		// sound yet.
		for (int k = 0; k < dragon_sound.length; k++) {
			// reload soundpool
			dragon_sound[k] = soundPool.load(this, dragon_sound_res[k], 1);
		}
	}

	/**
	 * Takes a raw resource id, not an index: it searches dragon_sound_res for the id and plays the
	 * matching sample once at full volume and normal rate; an id of 0 is ignored.
	 */
	public void playSound(int index) {
		if(index != 0)
		{
			for (int k = 0; k < dragon_sound.length; k++) {
				if (index == dragon_sound_res[k])
					soundPool.play(dragon_sound[k], 1, 1, 0, 0, 1);
			}
		}
	}

	/**
	 * The bg_1/bg_2 choice only matters when the player is first created; afterwards the existing
	 * track keeps looping.
	 */
	private void playBackgroundSound() {
		int randomNum = makeRandom(1, 2);

		// initialize the MediaPlayer here
		if(isSound)
		{
			if (randomNum == 1) {
				if(background_sound == null)
					background_sound = MediaPlayer.create(getBaseContext(), R.raw.bg_1);
			} else {
				if(background_sound == null)
					background_sound = MediaPlayer.create(getBaseContext(), R.raw.bg_2);
			}


			// Both tracks loop; the battle track plays at 60% volume and is started and then
			// paused at once, so onPageFinished can later switch between the tracks with start and
			// pause.
			background_sound.setLooping(true);
			background_sound.start();
			
			
			if(background_battle_sound == null)
				background_battle_sound = MediaPlayer.create(getBaseContext(), R.raw.battle_bg);
			background_battle_sound.setVolume(0.6f, 0.6f);
			background_battle_sound.setLooping(true);
			background_battle_sound.start();
			background_battle_sound.pause();
		}
		else
		{
			if(background_sound != null)
				background_sound.pause();
			
			if(background_battle_sound != null)
				background_battle_sound.pause();
		}

	}

	/**
	 * Bridge object exposed to page scripts; its methods run on the WebView's JavaScript thread,
	 * so any view work is posted through mhandler to the main thread.
	 */
	public class JavaScriptInterface {

		Context mContext;

		JavaScriptInterface(Context c) {
			mContext = c;
		}
		
		/**
		 * Message codes for mhandler; the only requirement is that each value is distinct.
		 */
		protected static final int INDICATOR_START = 1;
		protected static final int INDICATOR_STOP =2;
		protected static final int TABBAR_SHOW = 3;
		protected static final int TABBAR_HIDDEN = 4;
		protected static final int HATCH_START = 5;
		protected static final int GROWTH_START = 7;
		protected static final int MISSION_DO_IT = 10;
		protected static final int BATTLE_DO_IT = 20;
		protected static final int BOSS_BATTLE_DO_IT = 30;
		protected static final int SET_BG_IMG = 40;
		protected static final int NATIVE_INDICATOR_START = 11;
		protected static final int NATIVE_INDICATOR_STOP = 12;

		/**
		 * Created while the bridge is constructed in webViewContent on the main thread, so the
		 * messages are handled on the main looper, where views may be touched.
		 */
		private Handler mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INDICATOR_START:
					IndicatorStart();
					break;
				case INDICATOR_STOP:
					IndicatorStop();
					break;
				case TABBAR_SHOW:
					TabbarShow();
					break;
				case TABBAR_HIDDEN:
					TabbarHidden();
					break;
				case HATCH_START:
					HatchStart();
					break;
				case GROWTH_START:
					GrowthStart();
					break;
				case MISSION_DO_IT:
					playAniMission();
					break;
				case BATTLE_DO_IT:
					playAniBattle();
					break;
				case BOSS_BATTLE_DO_IT:
					playAniBossBattle();
					break;
				case SET_BG_IMG:
					setBgImg();
					break;
				case NATIVE_INDICATOR_START:
					NativeIndicatorStart();
					break;
				case NATIVE_INDICATOR_STOP:
					NativeIndicatorStop();
					break;
				}
			}
		};

		/**
		 * Shows text from the page as a short toast.
		 */
		@JavascriptInterface
		public void showToast(String toast) {
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void startIndicator() {
			mhandler.sendMessage(Message.obtain(mhandler, INDICATOR_START));
		}

		@JavascriptInterface
		public void stopIndicator() {
			mhandler.sendMessage(Message.obtain(mhandler, INDICATOR_STOP));
		}
		
		@JavascriptInterface
		public void startIndicator2() {
			mhandler.sendMessage(Message.obtain(mhandler, NATIVE_INDICATOR_START));
		}

		@JavascriptInterface
		public void stopIndicator2() {
			mhandler.sendMessage(Message.obtain(mhandler, NATIVE_INDICATOR_STOP));
		}
		
		@JavascriptInterface
		public void startHatch() {
			mhandler.sendMessage(Message.obtain(mhandler, HATCH_START));
		}

		@JavascriptInterface
		public void startGrowth() {
			mhandler.sendMessage(Message.obtain(mhandler, GROWTH_START));
		}

		/**
		 * The flag picks which message is posted; the tab bar itself changes on the main thread.
		 */
		@JavascriptInterface
		public void showTabbar(boolean isShow) {
			Log.d("test1", "showTabbar"+isShow);
			if(isShow)
				mhandler.sendMessage(Message.obtain(mhandler, TABBAR_SHOW));
			else	
				mhandler.sendMessage(Message.obtain(mhandler, TABBAR_HIDDEN));
		}
		
		/**
		 * Stores the background code first, so setBgImg reads the new value when the message is
		 * handled.
		 */
		@JavascriptInterface
		public void setMainBG(int type) {
			
			g_page_bg = type;
			mhandler.sendMessage(Message.obtain(mhandler, SET_BG_IMG));
		}

		/**
		 * Coordinates are truncated to ints and counts stored as text before the message is
		 * posted; playAniMission rescales them later.
		 */
		@JavascriptInterface
		public void startAniMission(float screenX, float screenY, int exp, int coin) {
			g_screenX = (int) screenX;
			g_screenY = (int) screenY;
			
			g_exp= Integer.toString(exp);
			g_coin = Integer.toString(coin);
			
			mhandler.sendMessage(Message.obtain(mhandler, MISSION_DO_IT));
		}

		/**
		 * Dragon codes of 1000 or more select the adult battle art in playAniBattle.
		 */
		@JavascriptInterface
		public void startAniBattle(int myDragon, int enemyDragon, int myLevel) {
			g_myDragon = myDragon;
			g_enemyDragon = enemyDragon;
			g_myLevel = myLevel;

			mhandler.sendMessage(Message.obtain(mhandler, BATTLE_DO_IT));
		}
		
		/**
		 * The type arrives as text; a non-numeric string throws NumberFormatException before any
		 * message is posted.
		 */
		@JavascriptInterface
		public void startAniBossBattle(String type) {
			g_boss_attack_type = Integer.parseInt(type);
			
			mhandler.sendMessage(Message.obtain(mhandler, BOSS_BATTLE_DO_IT));
		}

		/**
		 * Dispatches on an exact location string: vibration for 500 ms when enabled, clipboard
		 * copy with a toast, external URL, mail compose, or a purchase request forwarded to the
		 * billing wrapper.
		 */
		@JavascriptInterface
		public void showData(String location, String data) {
			if (location.equals("vib.php") && isVib) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(500);
			}

			if (location.equals("copy.php")) {
				
				clipboard.setText(data);
				Toast.makeText(mContext, data, Toast.LENGTH_SHORT).show();
			}

			if (location.equals("openURL.php")) {
				
				Uri uri = Uri.parse(data);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}


			// Recognised, but it triggers no action.
			if (location.equals("openURL_purchase.php")) {
			
			}
			
			if (location.equals("openURL_mail.php")) {
				
				Uri uri = Uri.parse(data);
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, uri);

				startActivity(mIntent);
			}

			if (location.equals("payment.php")) {
				Log.d("test", "test"+data);
				m_WebWrapper.requestPurchase(data);
			}
		}

		/**
		 * The value must parse as an int: 0 turns the option off and any other number turns it on;
		 * an unknown type saves the current flags unchanged.
		 */
		@JavascriptInterface
		public void optionSetting(String type, String value) {
			// A non-numeric value throws here, before any flag is changed or saved.
			int setting_value = Integer.parseInt(value);
			
			if (type.equals("is_sound")) {
				if (setting_value == 0) {
					isSound = false;
				} else {
					isSound = true;
				}
				// A sound change takes effect at once, starting the music or pausing both tracks.
				playBackgroundSound();
			} else if (type.equals("is_noti_full")) {
				if (setting_value == 0) {
					isNotiFull = false;

				} else {
					isNotiFull = true;
				}

			} else if (type.equals("is_noti_news")) {
				if (setting_value == 0) {
					isNotiNews = false;

				} else {
					isNotiNews = true;
				}
			}

			SharedPreferences.Editor editor = _pref.edit();
			editor.putBoolean("isSound", isSound);
			editor.putBoolean("isNotiFull", isNotiFull);
			editor.putBoolean("isNotiNews", isNotiNews);
			editor.commit();
		}

		/**
		 * soundType is an index into dragon_sound_res, so only 0..15 are valid; other values throw
		 * ArrayIndexOutOfBoundsException. Nothing plays while sound is off.
		 */
		@JavascriptInterface
		public void getPlaySound(int soundType) {
			
			// type 0 click
			// type 1 success
			// type 2 fail
			// type 3 fail2
			// type 4 attack1
			// type 5 attack2
			// type 6 attack3
			// type 7 attack4
			// type 8 attack5
			// type 9 weak_point
			// type 10 growth
			// type 11 hatch
			// type 12 coin
			// type 13 feed
			// type 14 win
			// type 15 slots
			
			if(isSound)
				playSound(dragon_sound_res[soundType]);
		}
		
		/**
		 * Plays the effect whose name in dragon_sound_str matches exactly; an unknown name plays
		 * nothing.
		 */
		@JavascriptInterface
		public void getSound(String fileName) {
			
			if (isSound) {
				for (int i = 0; i < dragon_sound_str.length; i++) {
					if (dragon_sound_str[i].equals(fileName)) {
						
						playSound(dragon_sound_res[i]);
					}
				}
			}
		}
		
		/**
		 * Only stores the count; the total is ignored, and the badge changes on the next tab tap
		 * or when the news page clears it.
		 */
		@JavascriptInterface
		public void showNotiUser(int num , int total) {
			noti_data = String.valueOf(num);
		}
		
		/**
		 * Same as showNotiUser, but for the recruit badge.
		 */
		@JavascriptInterface
		public void showNotiRecruit(int num , int total) {
			noti_data2 = String.valueOf(num);
		}
		
		/**
		 * Values are seconds from now; onDestroy schedules an alarm only for positive values, and
		 * the energy, stamina and resource alarms also require isNotiFull.
		 */
		@JavascriptInterface
		public void setRefillTime(int EnergyTime, int StaminaTime, int ResourceTime, int BreedTime, int HatchTime) {			
			
			RefillEnergyTime = EnergyTime;
			RefillStaminaTime = StaminaTime;
			CollectResourceTime = ResourceTime;
			CompleteBreedTime = BreedTime;
			CompleteHatchTime = HatchTime;
		}
	}

	private static final String TAG = "BillingService";
	
	
	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	/**
	 * Result data, when present, goes to WebWrapper first; the base class sees the result only if
	 * mHelper reports that it did not handle it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (data != null)
			WebWrapper.setActivityResult(data);
		if( ! WebWrapper.mHelper.handleActivityResult(requestCode, resultCode, data) ){
		  super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
