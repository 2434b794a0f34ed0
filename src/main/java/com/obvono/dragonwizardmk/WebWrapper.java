/*
 * Bridges a WebView-based app with the Android device and the in-app billing helper. initWrapper
 * stores a context that every instance shares. It reads screen size, device identifiers and
 * network state into public fields and prepares the billing key, and initControls then sets up
 * billing and queries the inventory. For a purchase, requestPurchase records a transaction id and
 * item, setActivityResult captures the raw purchase data and signature, and sendReceipt packs
 * these with device fields into an encrypted URL that the WebView loads. Dialog, toast,
 * URL-parameter and checksum helpers also use the shared context.
 */
package com.obvono.dragonwizardmk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.feelingk.iap.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class WebWrapper {
    private static final String TAG = "WebWrapper";
    public WebView webView;
    /**
     * Static, so every instance shares the context last given to initWrapper or getChecksum; it
     * must be an Activity, because screen reading and the purchase launch cast it.
     */
    private static Context m_Context = null;
    private com.obvono.lib.MCrypt mcrypt = null;

    /**
     * Static billing helper shared across instances; it is created in initBilling and released in
     * cleanUp, which leaves it null.
     */
    static IabHelper mHelper;

    public int screenWidth = 0;
    public int screenHeight = 0;
    public int screenType = 0;
    public int screenDensity = 0;
    public static String device_language = "en";
    public int bottomBoxSize = 0;
    public int notiBoxSize = 0;

    public String phoneNum = "0";
    public String device_id = "";
    public String udevice_id = "";
    public String mac_udid = "";
    public boolean isMobile = false;
    public boolean isWiFi = false;
    public boolean isWibro = false;

    /**
     * Raw purchase data and signature from the last billing result Intent, written by
     * setActivityResult and appended verbatim to the receipt by sendReceipt.
     */
    private static String m_purchaseData = "";
    private static String m_dataSignature = "";


    /**
     * tid and sendMojo are set by requestPurchase and read later by sendReceipt, so a receipt
     * carries the right item only when both run on the same instance.
     */
    private String tid;
    private String sendMojo = "";
    private String checksum = "";

    /**
     * Leaves the shared context untouched; initWrapper must still run before any device-dependent
     * method.
     */
    WebWrapper() {
    }

    WebWrapper(Context context) {
        initWrapper(context);
    }

    /**
     * Resolves the item to a product id and starts the purchase flow; the result arrives through
     * the WebWrapper_Billing listener under the Config.RC_REQUEST code.
     */
    public void requestPurchase(String item) {

        String PID = getPID(item);
        if (PID != "") {


            // Transaction id is the timestamp from getTodayDate, an underscore, then udevice_id.
            tid = getTodayDate() + "_" + udevice_id;
            sendMojo = item;
            mHelper.launchPurchaseFlow((Activity) m_Context, PID, Config.RC_REQUEST, new WebWrapper_Billing(this).mPurchaseFinishedListener);

        } else {
            Log.e(TAG, "PID is null.");
        }
    }

    /**
     * Formats the current time as yyyyMMddHHmmss in a fixed GMT+9 zone whatever the device zone
     * is, so a device at UTC midnight gets hour 09.
     */
    public String getTodayDate(){

        Date today = new Date(System.currentTimeMillis());

        SimpleDateFormat date = new SimpleDateFormat("yyyyMMddHHmmss");
        // Logs the formatter object, not the formatted time.
        Log.d("test1", "test : " + date);
        date.setTimeZone(TimeZone.getTimeZone("GMT+9"));

        return date.format(today);

    }

    /**
     * Must be called with the billing result Intent before sendReceipt; a missing extra leaves its
     * field null, which string concatenation then writes as "null" in the receipt.
     */
    public static void setActivityResult(Intent data){
        m_purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        m_dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
    }

    /**
     * Joins ten fields with "::": transaction id, a fixed tag, the current time, "market", item,
     * phone digits, MAC without colons, order id, purchase data and signature. The result is
     * encrypted and loaded on the server through the WebView, but only when the purchased SKU is
     * in the product table.
     */
    public void sendReceipt(Purchase p){

        String mojo_url ="";

        String moreinfo = "8100ED94";

        mojo_url += tid;
        mojo_url += "::"+moreinfo;
        mojo_url += "::"+getTodayDate();
        mojo_url += "::market";
        mojo_url += "::"+sendMojo;
        mojo_url += "::"+phoneNum;
        mojo_url += "::"+mac_udid;
        mojo_url += "::"+p.getOrderId();

        mojo_url += "::"+m_purchaseData;
        mojo_url += "::"+m_dataSignature;



        String sub_url = "";
        String request_str = "";


        sub_url += "market/main?product_info=";

        // Only logs the encoded path; the URL uses sub_url unencoded.
        Log.d("test1", "Base64 Encode : " + Base64.encodeString(sub_url));

        mcrypt = new com.obvono.lib.MCrypt("AES/CBC/NoPadding");




        // Product table rows are three entries starting at index 3: item name, SKU, then type; the
        // loop stops at the first row whose SKU matches.
        for (int i=3; i < Config.billingProduct.length ; i=i+3) {

            if (p.getSku().equals(Config.billingProduct[i + 1])) {

                try {

                    // The encrypted bytes become hex after product_info=; if encryption throws,
                    // request_str stays empty and the URL still loads with no product data.
                    request_str = com.obvono.lib.MCrypt.bytesToHex(mcrypt.encrypt(mojo_url));
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The null check only logs; setWebView must already have been called or loadUrl
                // below throws.
                if (webView == null)
                    Log.e("test", "MOJO URL =====> WEBVIEW NULL");
                else
                    Log.e("test", "MOJO URL =====> WEBVIEW NOT NULL");

                webView.loadUrl("https://" + Config.serverURL + "/dragon_war/" + sub_url + request_str);
                Toast.makeText(m_Context.getApplicationContext(),m_Context.getResources().getString(R.string.payment_request), Toast.LENGTH_SHORT).show();

                break;
            }




        }

    }


    /**
     * Consumes at most one purchase per call: the first non-"managed" row whose SKU is owned in
     * the inventory. Managed rows are never consumed here.
     */
    public void consumeAsync(Inventory inv) {
        for (int i=3; i < Config.billingProduct.length ; i=i+3) {

            if (!Config.billingProduct[i + 2].equals("managed")) {
                if (inv.hasPurchase(Config.billingProduct[i + 1])) {
                    mHelper.consumeAsync(inv.getPurchase(Config.billingProduct[i + 1]), new WebWrapper_Billing(this).mConsumeFinishedListener);
                    break;
                }
            }
        }
    }


    /**
     * Setup is asynchronous; the inventory query runs only after a successful setup, and a failed
     * setup just logs and stops. It relies on initWrapper having prepared
     * Config.BASE64_PUBLIC_KEY.
     */
    public void initBilling() {

        mHelper = new IabHelper(m_Context, Config.BASE64_PUBLIC_KEY);
        mHelper.enableDebugLogging(false);


        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {

                    Log.e("WebWrapper_Billing", "Problem setting up in-app billing: " + result);
                    return;
                }
                mHelper.queryInventoryAsync(new WebWrapper_Billing(WebWrapper.this).mGotInventoryListener);
            }
        });
    }


    /**
     * Skips billing setup when no context has been stored yet, as after the no-argument
     * constructor.
     */
    public void initControls() {
        if (m_Context != null) {
            initBilling();
        }
    }

    public void initWrapper(Context context) {
        m_Context = context;

        getScreenSize();
        getDeviceInfo();


        // A key not starting with "MI" is treated as wrapped in an extra Base64 layer and decoded
        // in place; the Config field is overwritten, so later calls see the decoded key and skip
        // this step.
        if (!Config.BASE64_PUBLIC_KEY.substring(0, 2).equals("MI"))
            Config.BASE64_PUBLIC_KEY = Base64.decodeString(Config.BASE64_PUBLIC_KEY);

    }

    /**
     * Keeps the first two characters of the default locale, so "ko_KR" gives "ko"; dialogs compare
     * this static value, which stays "en" until this is called.
     */
    public static String getDeviceLang() {
        device_language = Locale.getDefault().toString().substring(0, 2);
        return device_language;
    }



    /**
     * Returns a value from start to start+end-1, so makeRandom(5, 3) gives 5, 6 or 7; the pair
     * start 0, end 1 is widened to return 0 or 1 instead of always 0.
     */
    public int makeRandom(int start, int end) {

        if (end==1 && start == 0) {

            return (new Random().nextInt(end + 1) + start);
        } else {

            return (new Random().nextInt(end) + start);
        }

    }

    public Context getContext() {
        return m_Context;
    }

    /**
     * Calls Display.getSize through reflection and falls back to getWidth and getHeight when that
     * method cannot be found or invoked.
     */
    private void getScreenSize() {
        Display display = ((Activity) m_Context).getWindowManager().getDefaultDisplay();

        Point size = new Point();
        try {
            Class<Display> c = Display.class;
            Class<?> t = Class.forName("android.graphics.Point");
            Method m = c.getMethod("getSize", new Class[]{t});
            m.invoke(display, size);

        } catch (Exception e) {
            size.x = display.getWidth();
            size.y = display.getHeight();

        }

        screenWidth = size.x;
        screenHeight = size.y;

        // Only exactly 600x1024 is type 1; sides of at least 700 and 1200 give type 2, so 720x1280
        // is type 2 while landscape 1280x720 falls to type 0. Box sizes follow the type.
        if (screenWidth == 600 && screenHeight == 1024) {
            screenType = 1;
            bottomBoxSize = 95;
            notiBoxSize = 45;
        } else if (screenWidth >= 700 && screenHeight >= 1200) {
            screenType = 2;
            bottomBoxSize = 114;
            notiBoxSize = 56;
        } else {
            screenType = 0;
            bottomBoxSize = 76;
            notiBoxSize = 42;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) m_Context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenDensity = metrics.densityDpi;
    }

    public void setWebView(WebView webview) {
        webView = webview;
    }


    /**
     * Fills phone number, device id, MAC and network flags; the device id falls back to
     * Config.UUID when the telephony service returns null or empty.
     */
    private void getDeviceInfo(){
        TelephonyManager telManager = (TelephonyManager)m_Context.getSystemService(Context.TELEPHONY_SERVICE);
        phoneNum = telManager.getLine1Number();
        device_id = telManager.getDeviceId();

        if (device_id == null || device_id.equals("")) {
            device_id = Config.UUID;
        }


        WifiManager wifiManager = (WifiManager)m_Context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Colons are stripped, so 00:11:22:33:44:55 becomes 001122334455; a null address becomes
        // empty.
        mac_udid = wifiInfo.getMacAddress();

        if (mac_udid == null) {
            mac_udid = "";
        } else
            mac_udid = mac_udid.replace(":","");

        if (device_id == null && mac_udid == null){
            showAlert(R.string.dialog_warning, R.string.dialog_3g_message);
        } else {

            if (phoneNum != null && !phoneNum.equals("")) {
                // Non-digits are removed, so "+1-23" becomes "123"; a missing or empty number is
                // stored as "0", which also keeps it out of udevice_id.
                phoneNum = phoneNum.replaceAll("\\D", "");
            } else {
                phoneNum = "0";
            }

            if (!phoneNum.equals("0")) {
                udevice_id = device_id + "_" + phoneNum;
            } else {
                udevice_id = device_id;
            }

            ConnectivityManager manager = (ConnectivityManager)m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);

            //Mobile Network 확인
            try {
                // getNetworkInfo returns null when the device lacks this network type; the catch
                // then leaves isMobile false.
                this.isMobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();


            } catch(Exception e) {

            }


            //WIFI 확인
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if( wifi != null ) { this.isWiFi = wifi.isConnectedOrConnecting(); }

            //WIBRO 확인
            NetworkInfo wibro = manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
            // WiMAX counts only when fully connected, while Wi-Fi also counts while connecting.
            if( wibro != null ) { this.isWibro = wibro.isConnected(); }

        }
    }

    /**
     * Blocks the calling thread; an interruption ends the wait early and is ignored.
     */
    public void sleep(int time) {
        try{
            Thread.sleep(time);
        }catch (InterruptedException e){}
    }

    /**
     * Scans every row, so a later duplicate item name overrides an earlier one. With no match, the
     * SKU is the prefix at index 1 plus the item padded to four digits, so "7" becomes
     * prefix.0007; a non-numeric item makes Integer.parseInt throw.
     */
    public String getPID(String item) {
        String PID = "";

        for (int i=3;i < Config.billingProduct.length ; i=i+3) {

            if (item.equals(Config.billingProduct[i])) {
                PID = Config.billingProduct[i+1];
            }


        }



        if (PID == "" && item != "" && Config.billingProduct[1] != "") {
            PID = Config.billingProduct[1] + "." + String.format("%04d",Integer.parseInt(item));


        }
        return PID;
    }

    public String getAppName() {
        return m_Context.getResources().getString(R.string.app_name);
    }

    public void showToast(String toast) {
        Toast.makeText(m_Context, toast, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int restoast) {
        Toast.makeText(m_Context, m_Context.getResources().getString(restoast), Toast.LENGTH_LONG).show();
    }

    public void showToast(Context context, String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * An empty title is replaced by the app name, and the button label is localized when
     * device_language is "ko"; the dialog is built on the shared context.
     */
    public void showDialogOK(String title, String message) {

        String btnOK = "OK";


        if (title.equals("")) {
            title = getAppName();
        }

        if (device_language.equals("ko")) {
            btnOK = "확인";
        }


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(m_Context);


        alertDialog.setPositiveButton(btnOK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.show();
    }

    public void showDialogOK(String message) {
        showDialogOK("", message);
    }

    /**
     * Same title and language rules as showDialogOK, with caller-supplied listeners for each
     * button; a null listener just closes the dialog.
     */
    public void showDialogYesNo(String title, String message, DialogInterface.OnClickListener listenerYes, DialogInterface.OnClickListener listenerNo) {

        String btnOK = "Yes";
        String btnCancel = "No";

        if (title.equals("")) {
            title = getAppName();
        }

        if (device_language.equals("ko")) {
            btnOK = "예";
            btnCancel = "아니오";
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(m_Context);


        alertDialog.setPositiveButton(btnOK, listenerYes);
        alertDialog.setNegativeButton(btnCancel, listenerNo);

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.show();
    }

    public void showDialogYesNo(String message, DialogInterface.OnClickListener listenerYes, DialogInterface.OnClickListener listenerNo) {
        showDialogYesNo("", message, listenerYes, listenerNo);
    }

    /**
     * Unlike showDialogOK, an empty title is shown as it is.
     */
    public void showAlert(String title, String message) {
        String btnOK = "OK";

        if ("ko".equals(device_language)) {
            btnOK = "확인";
        }


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(m_Context);


        alertDialog.setPositiveButton(btnOK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.show();
    }

    /**
     * OK dismisses the dialog and finishes the given activity, which may differ from the shared
     * context hosting the dialog.
     */
    public void showAlertAndExit(final Activity activity, String title, String message) {
        String btnOK = "OK";

        if ("ko".equals(device_language)) {
            btnOK = "확인";
        }


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(m_Context);


        alertDialog.setPositiveButton(btnOK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.show();
    }

    public void showAlertAndExit(final Activity activity, int restitle, int resmessage) {
        String title = m_Context.getResources().getString(restitle);
        String message = m_Context.getResources().getString(resmessage);

        showAlertAndExit(activity, title, message);
    }


    public void showAlert(int restitle, int resmessage) {
        String title = m_Context.getResources().getString(restitle);
        String message = m_Context.getResources().getString(resmessage);

        showAlert(title, message);
    }

    /**
     * Finds "param=" anywhere in the url and returns the text up to the next & or the end,
     * URL-decoded as UTF-8; getParam("a?x=1&y=b%20c", "y") gives "b c", and an absent parameter
     * gives "".
     */
    public String getParam(String url, String param) {
        String data = "";
        param += "=";

        int startPos = url.indexOf(param);
        if(startPos >= 0) {
            startPos += param.length();
            int endPos = url.indexOf("&", startPos);
            if (endPos < 0) {
                endPos = url.length();
            }
            data = url.substring(startPos, endPos);
            try {
                data = URLDecoder.decode(data, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Replaces the shared context, opens the app's own package file as a zip and returns the
     * CRC-32 of one named entry in hex, also caching it in the checksum field.
     */
    public String getChecksum(Context context) {

        m_Context = context;

        ZipEntry ze = null;
        ZipFile zf = null;

        try {
            zf = new ZipFile(m_Context.getPackageCodePath());

        } catch (IOException e) {
            e.printStackTrace();
        }

        ze = zf.getEntry( Base64.decodeString("Y2xhc3Nlcy5kZXg=") );
        checksum = Long.toHexString(ze.getCrc());

        return checksum;
    }

    /**
     * Releases the shared billing helper; initBilling must run again before any purchase or
     * consume call.
     */
    public void cleanUp() {
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }
}
