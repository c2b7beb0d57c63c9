package unnamed;

/**
 * Keys of the app's hidden texts (folder and file names, preference keys, messages). The texts
 * themselves are not held here: getString gives back a neutral placeholder built from the key
 * alone, the same for the same key on every call, so the code that uses them runs.
 */
public class ResourceKeys {

	public static final int idAPath = 101;
	public static final int idAcLog = 102;
	public static final int idAnonymize = 103;
	public static final int idArchiveDir = 104;
	public static final int idBackupDir = 105;
	public static final int idDLog = 106;
	public static final int idDefaultBackupDir = 107;
	public static final int idDocsDir = 108;
	public static final int idDumpEntries = 109;
	public static final int idDumpGrades = 110;
	public static final int idDumpLog = 111;
	public static final int idDumpSi = 112;
	public static final int idDumpStudents = 113;
	public static final int idDumpTimeperiods = 114;
	public static final int idEcCode = 115;
	/** Key of the type id extra that EE returns; PO reads it under idIndex, so both are one key. */
	public static final int idEeetc = 116;
	public static final int idIndex = idEeetc;
	public static final int idEmLog = 117;
	public static final int idEntryLog = 118;
	public static final int idExportDir = 119;
	public static final int idFPath = 120;
	public static final int idImageImportDir = 121;
	public static final int idImagesDir = 122;
	public static final int idImportDir = 123;
	public static final int idLegacyDir = 124;
	public static final int idLegacyDirOld = 125;
	public static final int idLogsDir = 126;
	public static final int idMediaDir = 127;
	public static final int idScriptLog = 128;
	public static final int idScriptsDir = 129;
	public static final int idSecret = 130;
	public static final int idSecureStart = 131;
	public static final int idSecureStartLog = 132;
	public static final int idSqlException = 133;
	public static final int idSuccessMessage = 134;
	public static final int idTempDir = 135;
	public static final int idTransferDir = 136;
	public static final int idWlanDir = 137;

	/** A placeholder that stands for the key's text without holding it. */
	public static String getString(int id) {
		return "res" + id;
	}
}
