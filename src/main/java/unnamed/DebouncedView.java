/*
 * A View subclass whose clickLocked flag a subclass can set, then clear 300 ms later through
 * scheduleUnlock.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.View;

public class DebouncedView extends View {
    protected boolean clickLocked=false;

    public DebouncedView(Context context) {
        super(context);
    }

    // releases the click lock after a short delay
    protected void scheduleUnlock(){
        // new Handler() binds to the calling thread's looper, so this must run on a thread with a
        // looper, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked=false;
            }
        },300);
    }
}
