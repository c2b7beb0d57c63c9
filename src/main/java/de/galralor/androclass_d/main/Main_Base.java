package de.galralor.androclass_d.main;

import android.app.Activity;
import android.os.Bundle;

import de.galralor.androclass_d.R;

/**
 * The launcher: the main screen with the classes and the selections that the other screens read.
 */
public class Main_Base extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}
}
