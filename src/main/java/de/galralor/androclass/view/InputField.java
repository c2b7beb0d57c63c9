/*
 * An EditText that lets an optional extra touch listener see each touch event first. The
 * listener's return value is ignored, and normal EditText handling always runs afterwards. It also
 * carries a DialogActivity reference that callers set and read.
 */
package de.galralor.androclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import de.galralor.androclass.base.DialogActivity;

public class InputField extends EditText {

	View.OnTouchListener mPrimaryListener = null;
	DialogActivity mEA = null;

	public InputField(Context context) {
		super(context);
	}

	/**
	 * Passes the platform editTextStyle as the default style, as a plain EditText does.
	 */
	public InputField(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.editTextStyle);
	}
	
	public InputField(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DialogActivity getEA() {
		return mEA;
	}
	
	public void setEA(DialogActivity ea) {
		mEA = ea;
	}
	
	public OnTouchListener getPrimaryListener() {
		return mPrimaryListener;
	}
	
	public void setPrimaryListener(OnTouchListener listener) {
        mPrimaryListener = listener;
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The listener cannot consume the event, because super.onTouchEvent still runs and its
		// result is returned.
		if (mPrimaryListener != null)
			mPrimaryListener.onTouch(this, event);
		return super.onTouchEvent(event);
	}

}
