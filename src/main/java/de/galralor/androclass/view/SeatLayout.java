/*
 * A seat tile on a zoomable plan that can be dragged, rotated and made to blink. ACTION_DOWN
 * records the raw touch point and, in the lower fifth with sp.showGrid set, switches to rotate
 * mode. ACTION_MOVE, only while sp.isDragging() is true, either sets a snapped angle or moves this
 * seat or all selected seats, clamped by sp, and stores positions in dp in the Event. ACTION_UP
 * saves through sp, clears the selection and ends dragging. setSp and setSeatData must be called
 * before any touch, and the grandparent view must be an XYScrollView.
 */
package de.galralor.androclass.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import de.galralor.androclass.layout.XYScrollView;
import de.galralor.androclass_d.main.CLOV;

import unnamed.UiUtils;
import unnamed.Event;

public class SeatLayout extends RelativeLayout  {
	private DisplayMetrics displayMetrics;
	/**
	 * Decided on ACTION_DOWN and read on each following ACTION_MOVE.
	 */
	private boolean rotating = false;
	/**
	 * Angle of the down touch around the pivot, normalized to 0..359.
	 */
	private int angle = 0;
	/**
	 * Set to half the width and height on the first rotate touch and kept after that, even if the
	 * view is later resized.
	 */
	private int pivotX = 0;
	private int pivotY = 0;
	private float centerX = 0;
	private float centerY = 0;
	/**
	 * Created on the first startBlinking call and restarted after that, so its repeat count stays
	 * the one given the first time.
	 */
	private Animator blinkAnimator = null;

	public SeatLayout(Context context) {
		super(context);
		initView(context);
	}

	public SeatLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		
	}

	public SeatLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private float lastTouchX;
	private float lastTouchY;
	private int groupOffsetX = 0;
	private int groupOffsetY = 0;
	private Event seatData;
	private CLOV sp;
	private boolean emptySeat = false;
	
	public boolean isEmptySeat() {
    	return emptySeat ;
    }
    
    public void setIsEmptySeat(boolean empty) {
    	emptySeat = empty;
    }
    
   

	
	
	private void initView(Context c) {
		setClickable(true);
		displayMetrics = c.getResources().getDisplayMetrics();
	}
	
	public void stopBlinkingAndReset() {
		stopBlinking();
	}
	
	/**
	 * Does nothing while already blinking. The alpha swings between its current value and 0.3 in
	 * 30 ms steps, reversing each time; repeat values of 0 or less blink until stopped, and full
	 * opacity returns when the animation ends.
	 */
	public void startBlinking(int repeat) {
		if (blinkAnimator == null || !blinkAnimator.isRunning()) {
			if (blinkAnimator != null) {
				blinkAnimator.start();
			} else {
				ObjectAnimator anim = ObjectAnimator.ofFloat( this, "alpha", 0.3f);
			    anim.setDuration(30);
				anim.setRepeatMode(ValueAnimator.REVERSE); 
				anim.setRepeatCount(repeat > 0 ? repeat : ValueAnimator.INFINITE);
			    anim.addListener(new Animator.AnimatorListener() {
			        
			        @Override
			        public void onAnimationStart(Animator animation) {
			        }

			        @Override
			        public void onAnimationRepeat(Animator animation) {
			        }

			        @Override
			        public void onAnimationEnd(Animator animation) {
			            SeatLayout.this.setAlpha(1);
			        }

			        @Override
			        public void onAnimationCancel(Animator animation) {
			        }
			    });

				anim.start();
				blinkAnimator = anim;

				
			}
		}
	}
	
	/**
	 * Also resets alpha directly, so the seat is opaque even if no animator was running.
	 */
	public void stopBlinking() {
		if (blinkAnimator != null) {
			blinkAnimator.cancel();
			SeatLayout.this.setAlpha(1);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		// Turns screen-pixel movement into layout pixels at the scroll view's zoom: a scale factor
		// of 2 gives 0.5 + 0.01 = 0.51.
		final float factor =  ((1.0f / ((XYScrollView)this.getParent().getParent()).getScaleFactor()) + 0.01f);
		final float startY = event.getY();
		event.getX();
		final float startRawY = event.getRawY();
		final float startRawX = event.getRawX();
		int shiftX = 0;
		int shiftY = 0;
		
		
		
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
            lastTouchX = startRawX;
            lastTouchY = startRawY;
            // a touch in the lower fifth of the seat rotates it when the grid is shown
            if (startY > (getHeight() * 80 / 100) && sp.showGrid) {
	            // The pivot is computed only once, on the first rotate touch.
	            if (pivotX == 0) {
	            	pivotX = getWidth() / 2;
	            	pivotY = getHeight() / 2;
	            }

	            int[] location = new int[]{0,0};
	            this.getLocationOnScreen(location);
	            centerX = location[0] + pivotX;
	            centerY = location[1] + pivotY;
	
	            // Adding 90 puts 0 degrees directly below the centre: a touch straight below gives
	            // atan2(negative, 0) = -90, plus 90 = 0, and a touch straight to the left gives 0
	            // + 90 = 90.
	            angle = (int) Math.toDegrees(Math.atan2(centerY - lastTouchY, centerX - lastTouchX)) + 90;
	            if (angle < 0) {
	            	angle +=360;
	            }
	            angle %=360;
	        	rotating = true;
            } else {
            	rotating = false;
            }
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			if (sp.isDragging()) { 
	            // Shift is the previous raw position minus the current one, scaled by factor;
	            // dragging 10 px right at factor 1.01 gives shiftX -10 after truncation, and
	            // subtracting it moves the seat right.
	            shiftX = (int) ((lastTouchX - startRawX) * factor);
	            shiftY = (int) ((lastTouchY - startRawY) * factor);
	
	            lastTouchX = startRawX;
	            lastTouchY = startRawY;
	
	            if (rotating) {
	                int touchAngle = (int) Math.toDegrees( Math.atan2(centerY - lastTouchY, centerX - lastTouchX)) + 90;
	                
	                int seatDataAngle =  0;
	                // Snaps to multiples of sp.gridSize, which must not be 0: a remainder above 2
	                // rounds up, otherwise down. With gridSize 15, 47 gives 45 and 48 gives 45 +
	                // 15 = 60.
	                int modVal = (touchAngle  % sp.gridSize);
	                if (modVal > 2) {
	                	modVal = sp.gridSize;
	                	seatDataAngle = touchAngle / sp.gridSize * sp.gridSize + modVal;	
	                
	                } else {
	                	seatDataAngle = touchAngle / sp.gridSize * sp.gridSize;
	                }
	               

	                
	                if (angle < 0)
	                	angle += 360;
	                angle %= 360;

	            	
	                // With a selection, every selected seat gets the same angle; otherwise only
	                // this seat turns.
	                if (sp.getSelectedSeats().size() > 0) {
			            for (View seatView : sp.getSelectedSeats()) {
			                Event cData = ((SeatLayout) seatView).getSeatData();
			                cData.setRetries(seatDataAngle);
		                	seatView.setRotation(cData.getRetries());
		                	seatView.setVisibility(View.GONE);
		                	seatView.setVisibility(View.VISIBLE);
		                	seatView.invalidate();
			            }
	                } else {
		                seatData.setRetries(seatDataAngle);
	                	this.setRotation(seatData.getRetries());
	                	this.setVisibility(View.GONE);
	                	this.setVisibility(View.VISIBLE);
	                	this.invalidate();

	                }
	            } else {
	            	

	                if (sp.getSelectedSeats().size() > 0) {
	
	    	            // First pass: if any selected seat would leave the valid range on an axis,
	    	            // no seat moves on that axis, so the group keeps its relative layout.
	    	            boolean moveX = true;
	    	            boolean moveY = true;
	
	                	for (View v : sp.getSelectedSeats()) {
	
	                		int xRel = (int) v.getX();
	                		int yRel = (int) v.getY();
	    	                Event seatData = ((SeatLayout) v).getSeatData();
	
	    	                xRel -= shiftX;
	    	                yRel -= shiftY;
	    	                if (!sp.isValidX(xRel)) {
	    	                    moveX = false;
	    	                }
	    	                if (!sp.isValidY(yRel)) {
	    	                    moveY = false;
	    	                }
	                	}
		
		                // Second pass: each seat is clamped and, on the axes allowed above, gets
		                // its dp position stored and its view position set.
		                for (SeatLayout v : sp.getSelectedSeats()) {
		                    Event seatData = v.getSeatData();
		                    int   xRel       = (int) v.getX() - shiftX;
		                    int   yRel       = (int) v.getY() - shiftY;
		
		                    xRel = sp.clampX(xRel);
		                    yRel = sp.clampY(yRel);
		
		    	
		
		                    if (moveX) {
		                    	seatData.setColorIndex(UiUtils.pxToDp(xRel, displayMetrics));
		                    }
		                    if (moveY) {
		                    	seatData.setPriority(UiUtils.pxToDp(yRel, displayMetrics));
		                    }
		                    if (moveX) {
		                    	v.setX(xRel);
		                    }
		                    if (moveY) {
		                    	v.setY(yRel);
		                    }
		                    
		                    v.invalidate();
		                }
	                } else {
	                	
	                    // The single-seat path starts from the stored dp position converted to
	                    // pixels, not from the view's current X and Y.
	                    int x = UiUtils.dpToPx(seatData.getColorIndex(), displayMetrics);
	                    int y = UiUtils.dpToPx(seatData.getPriority(), displayMetrics);
	
	                    x = sp.clampX(x - shiftX);
	                    y = sp.clampY(y - shiftY);
	
	                    seatData.setColorIndex(UiUtils.pxToDp(x, displayMetrics));
	                    seatData.setPriority(UiUtils.pxToDp(y, displayMetrics));
	                    
	                    
	                    this.setY(y);
	                    this.setX(x);
	                    this.invalidate();
	                }
	            }
	
				}
            break;
        }

		case MotionEvent.ACTION_UP: {
			
			// Saving and clearing the selection happen only for a drag; the scroll view is told to
			// stop moving its child on every release.
			if (sp.isDragging()) {
				if (sp.getSelectedSeats().size() > 0) {
		            for (SeatLayout v : sp.getSelectedSeats()) {
		            	v.stopBlinking();
		            	v.setAlpha(1);
		                sp.saveSeatData(v.getSeatData());
		            }
		            sp.getSelectedSeats().clear();
				} else {
					this.stopBlinking();
					this.setAlpha(1);
					sp.saveSeatData(this.seatData);
				}
            
				sp.setDragging(false);
			}
			
			XYScrollView sv = (XYScrollView) this.getParent().getParent();
			sv.setMoveChild(false);
			break;
		}
		default:
			break;
		}
		
		return super.onTouchEvent(event);
	}

	public Event getSeatData() {
		return seatData;
	}
	public void setSeatData(Event seatData) {
		this.seatData = seatData;
	}

	public CLOV getSp() {
		return sp;
	}

	public void setSp(CLOV sp) {
		this.sp = sp;
	}

	/**
	 * The group offsets are only stored and returned here; this class does not use them itself.
	 */
	public int getxRelativToGroupLeader() {
		return groupOffsetX;
	}

	public void setxRelativToGroupLeader(int xRelativToGroupleader) {
		this.groupOffsetX = xRelativToGroupleader;
	}

	public int getyRelativToGroupLeader() {
		return groupOffsetY;
	}

	public void setyRelativToGroupLeader(int yRelativToGroupleader) {
		this.groupOffsetY = yRelativToGroupleader;
	}

}
