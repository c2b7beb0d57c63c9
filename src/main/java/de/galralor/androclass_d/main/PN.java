/*
 * Shows the app's settings as a header list of preference panes, with panes hidden when the add-on
 * or app they configure is not found, and some list choices filled from locales or the database.
 * onBuildHeaders runs the add-on checks first, then loads the headers and drops the ones whose
 * flag is false. Several fragments read the same static flags again and leave themselves empty
 * when the flag is false. The activity also takes part in the password lock: onPause writes
 * "exittime" and "pwstatus" to the default shared preferences, and onResume compares the stored
 * time with the lock timeout to decide whether to force a lock.
 */
package de.galralor.androclass_d.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.EditText;

import de.galralor.androclass.base.PasswordLockActivity;

import group.pals.android.lib.ui.filechooser.FileChooserActivity;
import group.pals.android.lib.ui.filechooser.io.localfile.LocalFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AddonDetector;
import unnamed.DbRecordLoader;
import unnamed.AxisConfig;
import unnamed.ValuePair;
import unnamed.Database;
import unnamed.StorageUtil;
import unnamed.SeatPlanUtils;
import unnamed.ResourceKeys;

public class PN extends PreferenceActivity {
	/**
	 * Holds the "CF" extra. A non-empty value skips the lock check in onResume, and onPause resets
	 * it to empty, so the skip lasts only until the activity is next paused.
	 */
	protected String filter="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle b = getIntent().getExtras();
		// When the extras or the key are missing, filter stays empty, so the lock check in
		// onResume applies.
		if (b!=null && b.containsKey("CF")) {
			filter = b.getString("CF");
		}
		else {
			filter="";
		}
	}

	@Override
	public void onBuildHeaders(List<Header> target) {	
		// The removal loop below reads SeatPlanUtils.foundApp and the AddonDetector flags, so
		// these checks run before the headers are filtered.
		SeatPlanUtils.checkForApp(this);
		AddonDetector.detectYear(this);
		
		//ExwI
		AddonDetector.checkExwi(this);

		//ElasticPresenter2
		AddonDetector.checkEp2(this);

		//ElasticPresenter3
		AddonDetector.checkEp3(this);

		//LearnNames

		AddonDetector.checkLearnNames(this);
		
		loadHeadersFromResource(R.xml.preference_headers, target);
		
		//Kürzen
		List<Header> toRemove = new ArrayList<Header>();
		// Headers are collected here and removed in a second loop, because removing from target
		// inside this for-each would throw ConcurrentModificationException. Each header is matched
		// by its fragment class name. For example, when EP3 is absent, both EP3 headers are
		// dropped.
		for(Header h : target) {
			if(h.fragment.equals(PN.EP3LoadSavePrefsFragment.class.getName()))
				if(!AddonDetector.hasEp3Installed)
					toRemove.add(h);

			if(h.fragment.equals(PN.EP3Fragment.class.getName()))
				if(!AddonDetector.hasEp3Installed)
					toRemove.add(h);

			if(h.fragment.equals(PN.EP2Fragment.class.getName()))
				if(!AddonDetector.hasEp2Installed)
					toRemove.add(h);

			if(h.fragment.equals(PN.EP1Fragment.class.getName()))
				if(!SeatPlanUtils.foundApp)
					toRemove.add(h);

			if(h.fragment.equals(PN.WLANFragment.class.getName()))
				if(!AddonDetector.hasExwiInstalled)
					toRemove.add(h);

		}

		for(Header h : toRemove)
			target.remove(h);
		
	}

	@Override
	protected void onPause() {
		filter="";
		// When forceLock is already set, lockApp is skipped, so the older "exittime" stays stored
		// and "pwstatus" is not written again.
		if(!PasswordLockActivity.forceLock){
			lockApp();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Times are whole seconds. For example, with exittime 1000 and a lockTimeoutSeconds of 60,
		// the lock fires only when now is above 1062. A missing "exittime" defaults to 0, so any
		// current time exceeds it.
		long now = System.currentTimeMillis()/1000;
		long oldTime = PreferenceManager.getDefaultSharedPreferences(this).getLong("exittime",0);
		super.onResume();
		// Locks only when no filter was given and USEPASSWORD is on. forceLock is set before
		// backing out, so the onPause that follows skips lockApp.
		if(filter.equals("") && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("USEPASSWORD", false) && now>oldTime+PasswordLockActivity.lockTimeoutSeconds+2){
			PasswordLockActivity.forceLock = true;
			onBackPressed();
			onBackPressed();
		}
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	    // Stored under the same "CF" key that onCreate reads from the intent extras.
	    outState.putString("CF", filter);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		filter = (savedInstanceState!=null) ? savedInstanceState.getString("CF") : "";	
	}

	/**
	 * Uses two separate commits: the exit time is written on its own first, then "pwstatus" is set
	 * to 1. onResume compares this stored time with the lock timeout.
	 */
	protected void lockApp() {
		long now = System.currentTimeMillis()/1000;

    	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
    	editor.putLong("exittime", now);
    	editor.commit();
    	editor.putLong("pwstatus", 1);
    	editor.commit();	
	}
	
	/**
	 * Enables the "AB_SP" and "AB_SC" switches only when their add-on flags are true, and fills
	 * the language list.
	 */
	public static class GeneralFragment extends PreferenceFragment {
		EditTextPreference pathPreference;
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	        // With readAgain false, the XML defaults are written only if defaults have not been
	        // applied before, so values the user chose are kept.
	        PreferenceManager.setDefaultValues(getActivity(), R.xml.prefs_general, false);
			addPreferencesFromResource(R.xml.prefs_general);
			
			PreferenceScreen prefs = this.getPreferenceScreen();
				
			Preference pref = prefs.findPreference("AB_SP");
		    if (SeatPlanUtils.foundApp) {
		    	pref.setEnabled(true);
		    	pref.setDefaultValue(true);
		    } else {
		    	pref.setEnabled(false);
		    	pref.setDefaultValue(false);
		    }
		    
			pref = prefs.findPreference("AB_SC");
		    if (AddonDetector.hasEp2Installed)
		    {
		    	pref.setEnabled(true);
		    	pref.setDefaultValue(true);
		    }
		    else
		    {
		    	pref.setEnabled(false);
		    	pref.setDefaultValue(false);
		    }
		    
			// The language list has six fixed codes, each labelled with its name in the current UI
			// locale. For example, "en" appears as "Englisch" under a German UI. Any exception is
			// logged under "CLP L", and the list keeps whatever the XML gave it.
			try {
				ListPreference defaultLanguage = (ListPreference) this.findPreference("b.d.c");
				
				List<CharSequence> entries = new ArrayList<CharSequence>();
	            List<CharSequence> entryValues = new ArrayList<CharSequence>();   
	            
	            Configuration config = getResources().getConfiguration();
	            
	            entries.add(new Locale("en").getDisplayLanguage(config.locale));
	            entryValues.add("en");
	            
	            entries.add(new Locale("de").getDisplayLanguage(config.locale));
	            entryValues.add("de");
	            
	            entries.add(new Locale("es").getDisplayLanguage(config.locale));
	            entryValues.add("es");
	            
	            entries.add(new Locale("fr").getDisplayLanguage(config.locale));
	            entryValues.add("fr");
	            
	            entries.add(new Locale("it").getDisplayLanguage(config.locale));
	            entryValues.add("it");
	            
	            entries.add(new Locale("pt").getDisplayLanguage(config.locale));
	            entryValues.add("pt");


	        	
	            // entries and entryValues are built in step, so index i of one matches index i of
	            // the other, as ListPreference requires.
	            CharSequence[] entriesA = entries.toArray(new CharSequence[entries.size()]);
	            CharSequence[] entryValuesA = entryValues.toArray(new CharSequence[entryValues.size()]);

	            
	            defaultLanguage.setEntries(entriesA);
	            defaultLanguage.setEntryValues(entryValuesA);
        	
			} catch (Exception e) {
				StorageUtil.logException("CLP L", e);
			}
		}
		
		
		  @Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
	        if (data != null) {
	            @SuppressWarnings("unchecked")
				final List<LocalFile> files = (List<LocalFile>) data
	                    .getSerializableExtra(FileChooserActivity._Results);
	            final String path = files.get(0).getAbsolutePath();
	            switch (requestCode) {
				case 42:					
					((EditText)pathPreference.getDialog().getCurrentFocus()).setText(path);
	                
					break;
	
				default:
					break;
				}
	        }
		}
	}
		
	/**
	 * Fills the attendance default list from database options.
	 */
	public static class StudentsFragment extends PreferenceFragment {
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	        PreferenceManager.setDefaultValues(getActivity(), R.xml.prefs_students, false);
			addPreferencesFromResource(R.xml.prefs_students);
	
			PreferenceScreen prefs = this.getPreferenceScreen();

			try {
				ListPreference defaultAttendance = (ListPreference) this.findPreference(ResourceKeys.getString(ResourceKeys.idAPath));
				
				List<CharSequence> entries = new ArrayList<CharSequence>();
	            List<CharSequence> entryValues = new ArrayList<CharSequence>();   
	            
		        Database db = new Database(Database.context);
				db.open();

	        	List<AxisConfig> opts = DbRecordLoader.listOptionsByLeft(db, 2);
	        	
	        	// The first choice is R.string.n with value -1. After it come only the options
	        	// whose sign is 0. For example, options 5 (sign 0) and 7 (sign 1) give the values
	        	// [-1, 5].
	        	entries.add(getText(R.string.n).toString());
	            entryValues.add(Long.toString(-1));        	
	        	
	        	for (AxisConfig c : opts) {
	        		if(c.getSign()==0) {
	        			entries.add(c.getText());
	        			entryValues.add(Long.toString(c.getId()));
	        		}
	        	}

	            CharSequence[] entriesA = entries.toArray(new CharSequence[entries.size()]);
	            CharSequence[] entryValuesA = entryValues.toArray(new CharSequence[entryValues.size()]);

	            
	            defaultAttendance.setEntries(entriesA);
	            defaultAttendance.setEntryValues(entryValuesA);
        	
			} catch (Exception e) {
				StorageUtil.logException("CLP LOS", e);
			}
		}
	}
	
	public static class ClasslistsFragment extends PreferenceFragment {
		/**
		 * Fragments need a public no-argument constructor because the framework recreates them by
		 * reflection.
		 */
		public ClasslistsFragment(){
			
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	        PreferenceManager.setDefaultValues(getActivity(), R.xml.prefs_classlists, false);
			addPreferencesFromResource(R.xml.prefs_classlists);
		}
	}
	
	public static class MarkingFragment extends PreferenceFragment {
		public MarkingFragment(){
			
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	        PreferenceManager.setDefaultValues(getActivity(), R.xml.prefs_marking, false);
			addPreferencesFromResource(R.xml.prefs_marking);
		}
	}
	
	public static class SecurityFragment extends PreferenceFragment {
		public SecurityFragment(){
			
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			PreferenceManager.setDefaultValues(getActivity(), R.xml.prefs_security, false);
			addPreferencesFromResource(R.xml.prefs_security);
		}
	}
	
	public static class ImportExportFragment extends PreferenceFragment {
		public ImportExportFragment(){
			
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			PreferenceManager.setDefaultValues(getActivity(), R.xml.prefs_impexp, false);
			addPreferencesFromResource(R.xml.prefs_impexp);
		}
	}
	
	public static class EP1Fragment extends PreferenceFragment {
		public EP1Fragment(){
			
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Without the seat plan app, the pane stays empty. onBuildHeaders also removes its
			// header in that case.
			if(!SeatPlanUtils.foundApp)
				return;
			
			PreferenceManager.setDefaultValues(getActivity(), R.xml.prefs_denkniveau, false);
			addPreferencesFromResource(R.xml.prefs_denkniveau);

			try {
				
				ListPreference ecCode = (ListPreference) this.findPreference(ResourceKeys.getString(ResourceKeys.idEcCode));
				
				List<CharSequence> entries = new ArrayList<CharSequence>();
	            List<CharSequence> entryValues = new ArrayList<CharSequence>();   
	            
		        Database db = new Database(Database.context);
				db.open();

	        	List<ValuePair> codes = DbRecordLoader.loadSubjectsInto(db, -1L, null);
	        	
	        	// The list begins with R.string.n mapped to -1, followed by one choice per loaded
	        	// subject.
	        	entries.add(getText(R.string.n).toString());
	        	entryValues.add(Long.toString(-1));
	        	
	        	for (ValuePair ref : codes) {
	        		entries.add(ref.getText());
	        		// The stored value is the end tick when it is non-zero, else the start tick.
	        		// For example, start 12 and end 0 give "12", while start 12 and end 30 give
	        		// "30".
	        		entryValues.add(Long.toString((ref.getEndTick()!=0)?ref.getEndTick():ref.getStartTick()));
	        	}
	
	            CharSequence[] entriesA = entries.toArray(new CharSequence[entries.size()]);
	            CharSequence[] entryValuesA = entryValues.toArray(new CharSequence[entryValues.size()]);

	            
	            ecCode.setEntries(entriesA);
	            ecCode.setEntryValues(entryValuesA);

	        	db.close();
	        	
			} catch (Exception e) {
				StorageUtil.logException("CLP LOS", e);
			}
		}
	}
	
	public static class EP2Fragment extends PreferenceFragment {
		public EP2Fragment(){
			
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// The preferences are added only when EP2 is installed. The summary set-up below runs
			// either way.
			if (AddonDetector.hasEp2Installed) {
				PreferenceManager.setDefaultValues(getActivity(), R.xml.prefs_elasticpresenter, false);
				addPreferencesFromResource(R.xml.prefs_elasticpresenter);
			}

			try {
	
				final EditTextPreference c1 = (EditTextPreference) this.findPreference("c.udc1");
				// The summary mirrors the stored text only when it is non-empty, so an empty value
				// keeps the XML summary.
				if (c1.getText().length() > 0) {
					c1.setSummary(c1.getText());
				}
				
				c1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) 
					{
						// Returning true lets the new value be stored. The summary is updated
						// first so it shows the value just entered.
						c1.setSummary(newValue.toString());
						return true;
					}
				});
				
				final EditTextPreference c2 = (EditTextPreference) this.findPreference("c.udc2");
				if (c2.getText().length() > 0) {
					c2.setSummary(c2.getText());
				}
				
				c2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) 
					{
						c2.setSummary(newValue.toString());
						return true;
					}
				});
				
				final EditTextPreference c3 = (EditTextPreference) this.findPreference("c.udc3");
				if (c3.getText().length() > 0) {
					c3.setSummary(c3.getText());
				}
				
				c3.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) 
					{
						c3.setSummary(newValue.toString());
						return true;
					}
				});
				
	        	
			} catch (Error e) {
				StorageUtil.logPlain("PN Error: " + e.getMessage());
			}
		}
	}
	
	public static class EP3Fragment extends PreferenceFragment {
		public EP3Fragment(){
			
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// Without EP3, the pane stays empty. Its header is also removed in onBuildHeaders.
			if (!AddonDetector.hasEp3Installed)
				return;
			
			PreferenceManager.setDefaultValues(getActivity(), R.xml.prefs_elasticpresenter3, false);
			addPreferencesFromResource(R.xml.prefs_elasticpresenter3);
	        	
		}
	}
	
	public static class EP3LoadSavePrefsFragment extends PreferenceFragment{
		public EP3LoadSavePrefsFragment(){
			
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			if (AddonDetector.hasEp3Installed) {
				PreferenceManager.setDefaultValues(getActivity(), R.xml.prefs_elasticpresenter3_load_save, false);
				addPreferencesFromResource(R.xml.prefs_elasticpresenter3_load_save);
			}
	        	
			try {
				final EditTextPreference loadSavePref = (EditTextPreference) this.findPreference("p.sl.n");
				// The stored name becomes the summary unless it is empty or equals the literal
				// "TAPUCATE". In either of those cases, the XML summary stays.
				if (loadSavePref.getText().length() > 0
						&& !loadSavePref.getText().equals("TAPUCATE")) {
					loadSavePref.setSummary(loadSavePref.getText());
				}

				loadSavePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) 
					{
							// Every new value becomes the summary, including the literal that is
							// skipped above.
							loadSavePref.setSummary(newValue.toString());
						return true;
					}
				});
			} catch (Error e) {
				StorageUtil.logPlain("PN Error: " + e.getMessage());
			}
		}
	}
	
	public static class WLANFragment extends PreferenceFragment {
		public WLANFragment(){
			
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Without Exwi, the pane stays empty, matching the header removal in onBuildHeaders.
			if(!AddonDetector.hasExwiInstalled)
				return;
			
			PreferenceManager.setDefaultValues(getActivity(), R.xml.prefs_wlan, false);
			addPreferencesFromResource(R.xml.prefs_wlan);
		}		
	}
}
