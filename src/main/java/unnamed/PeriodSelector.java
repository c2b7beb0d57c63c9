/*
 * Adds a start and end time to SelectorBase; both are -1 when unset, and an endTime of -1 means no
 * period.
 */
package unnamed;

import android.app.Activity;

public class PeriodSelector extends SelectorBase 
{
	protected long startTime = -1;
	protected long endTime = -1;
	
	public PeriodSelector(Activity hostActivity, Database qry, long min, long max)
	{	super(hostActivity, qry);
		init(hostActivity, qry, -1);
		startTime = min;
		endTime = max;
	}

	public void setPeriod(long min, long max)
	{	startTime = min;
		endTime = max;
	}
}
