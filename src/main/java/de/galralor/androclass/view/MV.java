/*
 * A text view, through SV, that also carries an int markkind and a long markSubkind, which callers
 * set and read; it adds no drawing or touch behavior.
 */
package de.galralor.androclass.view;

import android.content.Context;
import android.util.AttributeSet;

public class MV extends SV {

	private int markkind;
	private long markSubkind;

	public MV(Context context) {
		super(context);
	}
	
	public MV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	public MV(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public int getMarkkind() {
		return markkind;
	}

	public void setMarkkind(int markkind) {
		this.markkind = markkind;
	}
	
	public long getMarkSubKind() {
		return markSubkind;
	}

	public void setMarkSubKind(long markSubKind) {
		this.markSubkind = markSubKind;
	}
}
