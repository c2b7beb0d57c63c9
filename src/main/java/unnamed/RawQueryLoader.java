package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Arrays;

/**
 * Loads the results of a raw SQL query as a cursor.
 * @see unnamed.CursorTaskLoader
 */
public class RawQueryLoader extends CursorTaskLoader {

  SQLiteOpenHelper helper = null;
  String query = null;
  String[] args= null;
  
  /** 
   * Creates an instance of the RawQueryLoader class.
   *
   * @param helper database helper used to open a readable database
   * @param query SQL statement to run
   * @param args selection arguments for the statement
   */  
  public RawQueryLoader(Context context, SQLiteOpenHelper helper, String query, String[] args) {
    super(context);
    this.helper = helper;
    this.query = query;
    this.args= args;
  }
  
  /** 
   * Method opens a readable database and runs the query as a raw SQL statement.
   * @see unnamed.CursorTaskLoader
   */
  @Override
  protected Cursor openCursor() {
    // A readable database is requested on each load. The args fill the ? placeholders in order and
    // may be null when the query has none.
    return helper.getReadableDatabase().rawQuery(query, args);
  }

  /**
   * Method writes the query and its arguments to the writer, after the superclass state.
   */  
  @Override
  public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    super.dump(prefix, fd, writer, args);
    writer.print(prefix); writer.print("rawQuery="); writer.println(query);
    // this.args is the loader's query arguments, not the dump parameter of the same name that
    // shadows it. A null array prints as "null".
    writer.print(prefix); writer.print("args=");     writer.println(Arrays.toString(this.args));
  }

}
