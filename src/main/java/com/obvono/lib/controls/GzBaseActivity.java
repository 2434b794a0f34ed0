/*
 * An Activity subclass that adds no behaviour of its own.
 */
package com.obvono.lib.controls;

import android.app.Activity;

public class GzBaseActivity extends Activity {
}
