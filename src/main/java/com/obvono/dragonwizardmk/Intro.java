/*
 * Forwards at once to Main and finishes, so this launch screen leaves nothing of its own behind.
 */
package com.obvono.dragonwizardmk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Intro extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, Main.class));
		finish();
	}
}
