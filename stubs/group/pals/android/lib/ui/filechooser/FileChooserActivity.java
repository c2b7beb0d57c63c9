package group.pals.android.lib.ui.filechooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import group.pals.android.lib.ui.filechooser.io.localfile.LocalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the FileChooserActivity of the android-filechooser library (not served); written
 * from this app's callers. Lists the folders and the files whose names match the regex
 * (_RegexFilenameFilter) in the folder given as _Rootpath (a LocalFile); a folder opens, ".."
 * goes up, and a picked file ends the screen with RESULT_OK and _Results, an ArrayList holding
 * that file as LocalFile. Back ends it with RESULT_CANCELED and no data.
 */
public class FileChooserActivity extends Activity {

	public static final String _Rootpath = "filechooser.rootpath";
	public static final String _RegexFilenameFilter = "filechooser.regex_filename_filter";
	public static final String _Results = "filechooser.results";

	private static final String UP = "..";

	private File current;
	private String regex;
	private final List<File> shown = new ArrayList<File>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Parcelable root = intent.getParcelableExtra(_Rootpath);
		current = root instanceof File ? (File) root : new File("/");
		regex = intent.getStringExtra(_RegexFilenameFilter);
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pick(position);
			}
		});
		setContentView(list);
		show(current);
	}

	private void show(File dir) {
		current = dir;
		shown.clear();
		adapter.clear();
		if (dir.getParentFile() != null) {
			shown.add(dir.getParentFile());
			adapter.add(UP);
		}
		File[] files = dir.listFiles();
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		for (File f : files) {
			if (f.isDirectory() || regex == null || f.getName().matches(regex)) {
				shown.add(f);
				adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
			}
		}
		setTitle(dir.getAbsolutePath());
		adapter.notifyDataSetChanged();
	}

	/** Opens the folder at position, or returns the file there as the result. */
	private void pick(int position) {
		File f = shown.get(position);
		if (f.isDirectory()) {
			show(f);
			return;
		}
		ArrayList<LocalFile> results = new ArrayList<LocalFile>();
		results.add(new LocalFile(f));
		Intent data = new Intent();
		data.putExtra(_Results, results);
		setResult(RESULT_OK, data);
		finish();
	}
}
