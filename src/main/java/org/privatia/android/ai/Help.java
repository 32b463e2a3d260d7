/*
 * Shows the help layout; it keeps no state and handles no input.
 */
package org.privatia.android.ai;

import android.app.Activity;
import android.os.Bundle;

/**
 * The rules of Pente.
 */
public class Help extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
