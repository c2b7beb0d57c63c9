/*
 * Starts the SI activity for a Track. onEntryOpened and launchEditorFor build the same intent from
 * the stored category and start it for a result, and onListReady does nothing. The category may be
 * null, in which case folder id -1 and the mode are still sent.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import de.galralor.androclass_d.main.COV;
import de.galralor.androclass_d.main.SI;

public class SessionOpener extends CoverCallback {

	/**
	 * Holds "CF", the same key both launches write as a literal.
	 */
	protected final String modeKey = "CF";
	private Track category = null;

	public SessionOpener(final Track category) {
		this.category = category;
		position = R.layout.category_sessions_panel;
	}

	@Override
	public void onEntryOpened(COV context, Database database) {
		final Intent i = new Intent(context, SI.class);
		// Falls back to -1 when there is no category or the category has no folder.
		long folderId = category != null && category.getFolder() != null ? category.getFolder().getId() : -1;

		// Both launches send mode "M", the folder id and, when there is a category, the category id with request code 18;
		// launchEditorFor also sends the record id.
		i.putExtra("CF", "M");
		i.putExtra("stId", folderId);
		if (category != null)
			i.putExtra("class", category.getId());
		context.startActivityForResult(i, 18);
	}

	@Override
	public void onListReady(COV context, Database database, ListView list)
	{
	}

	/**
	 * Same launch as onEntryOpened, plus the record id under "_id", started from any Activity.
	 */
	public void launchEditorFor(Activity context, long id) {
		final Intent i = new Intent(context, SI.class);
		long folderId = category != null && category.getFolder() != null ? category.getFolder().getId() : -1;

		i.putExtra("_id", id);
		i.putExtra("CF", "M");
		i.putExtra("stId", folderId);
		if (category != null)
			i.putExtra("class", category.getId());
		context.startActivityForResult(i, 18);
	}

}
