/*
 * A TextView that holds a long subjectId next to its text, set and read by callers, with no
 * behavior of its own.
 */
package de.galralor.androclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SV extends TextView {

	private long subjectId;

	public SV(Context context) {
		super(context);
	}

	public SV(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public long getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(long subjectId) {
		this.subjectId = subjectId;
	}
}
