package unnamed;

/**
 * What an editor hands over to its next instance across a configuration change
 * (onRetainNonConfigurationInstance / getLastNonConfigurationInstance). Each editor uses the
 * fields it needs and casts them back.
 */
public class RetainedState {

	/** The record being edited (a class or a pupil). */
	public Object item;
	public Object pupil;
	/** Contact persons of the record. */
	public Object contact;
	public Object secondContact;
	public Object slot0;
	public Object slot1;
	public Object slot2;
	/** The list of checkable choices (ItemFilterDialog) with their ticks. */
	public Object filter;
	/** The rows of a list editor. */
	public Object data;
	public Object entries;
	/** Selected position of the reminder spinner. */
	public int reminderIndex;
}
