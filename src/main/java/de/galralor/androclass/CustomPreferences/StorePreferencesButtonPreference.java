/*
 * A preference row whose layout holds three buttons for saving, loading and deleting named
 * preference profiles. Each click opens a new Database built from Database.context. Save stores
 * the whole default SharedPreferences under the name at key "p.sl.n" and reports the result in a
 * toast. Load passes the database, the preferences and the EditTextPreference for that same key to
 * PreferenceSettings.chooseProfileDialog. Delete passes the database to
 * PreferenceSettings.chooseProfile.
 */
package de.galralor.androclass.CustomPreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.util.Date;

import unnamed.Database;
import unnamed.PreferenceSettings;

public class StorePreferencesButtonPreference extends Preference {
	/**
	 * Kept from whichever constructor ran; the click handlers use it for the default preferences
	 * and toasts, while inflation uses getContext().
	 */
	Context context;
	/**
	 * Holds the most recently inflated row and is replaced each time onCreateView runs.
	 */
	View rootView = null;
	/**
	 * Each of the three constructors mirrors a Preference constructor and stores the context.
	 */
	public StorePreferencesButtonPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public StorePreferencesButtonPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public StorePreferencesButtonPreference(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with attachToRoot false because the Preference framework attaches the
			// returned view itself.
			rootView = inflater.inflate(R.layout.store_preferences_button_preference_dfg, parent, false);

			final Button buttonSaveProfile = (Button) rootView
					.findViewById(R.id.buttonPreferenceSave);
			buttonSaveProfile.setOnClickListener(new View.OnClickListener()  {
						public void onClick(View v) {
                            // Built from the database's own static context rather than this
                            // preference's, and opened before any call.
                            Database db = new Database(Database.context);
                            db.open();
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
							Date now = new Date();
                            String profileName="";
							// "TAPUCATE" is used only when no profile name has been stored yet.
							profileName = prefs.getString("p.sl.n", "TAPUCATE");
							// The full preference set and the current time go to the database;
							// true selects the success toast, anything else the error toast.
							if (db.savePreferenceSet(profileName, now, prefs) == true) {

								Toast.makeText(
										context,
										R.string.s_saveok,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										context,
										R.string.saveProfileError,
										Toast.LENGTH_SHORT).show();
							}
                            // Reached on both branches, after the toast is shown.
                            db.close();
						}
					});
			
			Button buttonLoadProfile = (Button) rootView.findViewById(R.id.buttonPreferenceLoad);
			buttonLoadProfile.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    Database db = new Database(Database.context);
                    db.open();
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					// Same key the save handler reads; the preference object itself is handed to
					// the dialog along with the preferences.
					EditTextPreference profileNamePreferenceText = 
							(EditTextPreference) getPreferenceManager().findPreference("p.sl.n");
					// The database is passed in already open.
					PreferenceSettings.chooseProfileDialog(db, context, prefs, profileNamePreferenceText);
				}
			});
			
			Button buttonDeleteProfile = (Button) rootView.findViewById(R.id.buttonPreferenceDelete);
			buttonDeleteProfile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    Database db = new Database(Database.context);
                    db.open();

					// Receives the opened database and the preference's context.
					PreferenceSettings.chooseProfile(db, context);

				}
			});
        // Each call returns a freshly inflated row with its own listeners.
        return rootView;
	}
	
	
	
	
}
