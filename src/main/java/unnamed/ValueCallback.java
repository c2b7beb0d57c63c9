/*
 * Single-method callback that passes an int mode and a long id.
 */
package unnamed;

public interface ValueCallback {
	public void onEvent(final int mode, final long newId);
}
