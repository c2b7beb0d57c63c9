package unnamed;

/**
 * A marks row as DbRecordLoader reads and stores it; the fields and both sets of names are in
 * Assessment.
 */
public class Reading extends Assessment {
}
