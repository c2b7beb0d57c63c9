package unnamed;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * A loader that opens a cursor in the background (openCursor), keeps it, hands it to the
 * callbacks and closes the one it replaces.
 */
public abstract class CursorTaskLoader extends AsyncTaskLoader<Cursor> {

	private Cursor cursor;

	public CursorTaskLoader(Context context) {
		super(context);
	}

	/** Runs on the loader's background thread. */
	protected abstract Cursor openCursor();

	@Override
	public Cursor loadInBackground() {
		Cursor result = openCursor();
		if (result != null) {
			// fills the window now, off the main thread
			result.getCount();
		}
		return result;
	}

	@Override
	public void deliverResult(Cursor newCursor) {
		if (isReset()) {
			if (newCursor != null)
				newCursor.close();
			return;
		}
		Cursor old = cursor;
		cursor = newCursor;
		if (isStarted())
			super.deliverResult(newCursor);
		if (old != null && old != newCursor && !old.isClosed())
			old.close();
	}

	@Override
	protected void onStartLoading() {
		if (cursor != null)
			deliverResult(cursor);
		if (takeContentChanged() || cursor == null)
			forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor canceled) {
		if (canceled != null && !canceled.isClosed())
			canceled.close();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		cursor = null;
	}

	@Override
	public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
		super.dump(prefix, fd, writer, args);
		writer.print(prefix); writer.print("cursor="); writer.println(cursor);
	}
}
