package unnamed;

/**
 * Told when the user has picked another term or subject for the screen.
 */
public interface SelectionListener {

	void onSelectionChanged();
}
