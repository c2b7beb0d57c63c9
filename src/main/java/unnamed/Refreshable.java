package unnamed;

/**
 * A screen that can reload what it shows, e.g. after a class was deleted (SubjectDialogs).
 */
public interface Refreshable {

	void refresh();
}
