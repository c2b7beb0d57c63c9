/*
 * Callback that tasks invoke on their context with a success flag and a task type number, 1 or 13
 * in the shown tasks.
 */
package unnamed;

public interface TaskCallback {

	public void onTaskFinished(boolean result, int taskType);

}
