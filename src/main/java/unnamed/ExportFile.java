package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class ExportFile {

	protected String fileName = "";
	protected String folderName = "";

	protected File outputFile;
	boolean externalMounted = false;
	boolean externalWritable = false;

	public ExportFile( String folder, String name) {
		fileName = name;
	    folderName = folder;
	}
	
	/**
	 * Creates the output file in the given folder below the storage root.
	 */
	public void createOutputFile() throws IOException {
		try {
			// folderName is appended to the root path as plain text, so it must begin with a
			// separator: "/exports" gives <root>/exports.
			File outDirectory = new File( StorageUtil.getStorageRoot().getAbsolutePath() + folderName);
			outDirectory.mkdirs();			

			outputFile = new File( outDirectory, fileName);
			
			// createNewFile leaves an existing file in place, and mkdirs above does nothing if the
			// folder exists. Any failure is rethrown unchecked.
			outputFile.createNewFile();
		} catch( Throwable e) {
			throw sneakyThrow( e);
		}
	}

	/**
	 * Opens a writer on the output file in the export charset.
	 * @return
	 * @throws FileNotFoundException
	 * @throws UnsupportedEncodingException
	 */
	public OutputStreamWriter openWriter() throws FileNotFoundException, UnsupportedEncodingException {
		// createOutputFile must run first, since outputFile is null until then. FileOutputStream
		// truncates an existing file.
		return( new OutputStreamWriter( new FileOutputStream( outputFile), StorageUtil2.exportCharset));
	}

	public FileOutputStream openStream() {
		try {
			return new FileOutputStream( outputFile);
		} catch( Throwable e) {
			throw sneakyThrow( e);
		}
	}

	public boolean isExternalStorageReady() {
		// Returns true only for a read-write mount. A read-only mount sets externalMounted but
		// still returns false.
		boolean result = false;
		String state = Environment.getExternalStorageState();
		if( Environment.MEDIA_MOUNTED.equals( state)) {
			// We can read and write the media
			externalMounted = externalWritable = true;
			result = true;
		} else if( Environment.MEDIA_MOUNTED_READ_ONLY.equals( state)) {
			// We can only read the media
			externalMounted = true;
			externalWritable = false;
		} else {
			// We can neither read nor write
			externalMounted = false;
			externalWritable = false;
		}
		return result;
	}

	/**
	 * Rethrows any exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown) throws T {
		// Never returns normally. The RuntimeException return type only lets callers write "throw
		// sneakyThrow(e)". Checked exceptions pass through unwrapped.
		throw (T) thrown;
	}

}
