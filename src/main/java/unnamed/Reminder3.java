package unnamed;

/**
 * An entries row as DbRecordLoader reads and stores it; the fields and both sets of names are in
 * EntryRecord.
 */
public class Reminder3 extends EntryRecord {
}
