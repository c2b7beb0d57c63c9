/*
 * A smoke test: Main, built through its full setup, shows Grade book as its main title.
 */
package de.galralor.androclass_d.main;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import de.galralor.androclass_d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void launcherShowsMainScreen() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals("Grade book", ((TextView) main.findViewById(R.id.main_title)).getText().toString());
	}
}
