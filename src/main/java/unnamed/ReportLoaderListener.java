/*
 * Receives a report's begin, data-ready, transaction and end callbacks from ReportLoader.
 */
package unnamed;

public interface ReportLoaderListener {
	public void onTransaction(Reminder3 transaction);

	public void onBegin();
	public void onDataReady();
	public void onEnd();
}
