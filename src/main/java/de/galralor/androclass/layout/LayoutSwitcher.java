/*
 * Shows one child per screen in a horizontal strip and lets the user drag between them, settling
 * on a screen when the finger lifts. Moves scroll the view directly. On release, a fast fling
 * moves one screen and a slow release snaps to the nearest screen, both through a Scroller
 * animation. computeScroll drives that animation and, once it ends, makes targetScreen current and
 * notifies the listener. Every child is measured to the view's exact size, so screen n starts at n
 * times the width.
 */
package de.galralor.androclass.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * This class permits to "slide" between its children and make
 * sure a view is aligned with the border of the screen
 */
public class LayoutSwitcher extends ViewGroup {
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * Holds TOUCH_STATE_REST until a move passes touchSlop, then TOUCH_STATE_SCROLLING until up or
     * cancel.
     */
    private int touchState = 0;
    /**
     * X of the last applied drag position. While at rest it stays at the down point, so the slop
     * test measures the whole distance moved.
     */
    private float lastX;
    private int touchSlop;
    private int maxFlingVelocity;
    
    /**
     * Screen of a running animation, or -1 when none is pending; computeScroll resets it after
     * committing.
     */
    private int targetScreen = -1;
    
    private int currentScreen;
    private OnScreenSwitchListener screenSwitchListener;
    
    /**
     * The width is unknown before the first measure, so the scroll to currentScreen waits until
     * then.
     */
    private boolean needsInitialScroll = true;

    /**
     * Defers to superclass, then sets up scrolling.
     */
    public LayoutSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);      
        init();
    }
    
    private void init() {
        scroller = new Scroller(getContext());
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();        
    }
    
    /**
     * Measures each child with the supplied width and height measure specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int width = MeasureSpec.getSize(widthMeasureSpec);
        
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");
        }

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");
        }   
        
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Each child gets the parent's exact specs, making every child one screen wide and
            // tall.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        
        if (needsInitialScroll) {
        	scrollTo(currentScreen * width, 0);
        	needsInitialScroll = false;
        }
    }

    /**
     * Lays out the visible children side by side.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int x = 0;
        
        for (int i = 0; i < count; i++) {
        	View child = getChildAt(i);
        	if (child.getVisibility() != View.GONE) {
	            final int childWidth = child.getMeasuredWidth();
	            child.layout(x, 0, x+childWidth, child.getMeasuredHeight());
	            x += childWidth;
        	}
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        
        final int action = event.getAction();
        final float x = event.getX();
        
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            lastX = x;
            touchState = !scroller.isFinished() ?
                    TOUCH_STATE_SCROLLING : TOUCH_STATE_REST;
            break;
        case MotionEvent.ACTION_MOVE:
            final boolean xMoved = (int) Math.abs(x - lastX) > touchSlop;
            
            if (xMoved) {
                touchState = TOUCH_STATE_SCROLLING;  
            }
                        
            if (touchState == TOUCH_STATE_SCROLLING) {
                // Positive when the finger moves left, which scrolls toward later screens.
                final int deltaX = (int) (lastX - x);
                lastX = x;
                    
                int scrollx = getScrollX();
                if (deltaX < 0 && scrollx > 0) {
                	// Keeps scrollX from going below 0; for example, scrollX 10 with deltaX -25
                	// gives dx -10.
                	int dx = Math.max(-scrollx, deltaX);
                	scrollBy(dx, 0);
                } else if (deltaX > 0) {
                    // Room left before the last child's right edge meets the view's right edge.
                    // With three 480-wide children and scrollX 900, this is 1440 - 900 - 480 = 60,
                    // so a delta of 100 scrolls only 60. At least one child is needed.
                    int availableToScroll = getChildAt(getChildCount() - 1).getRight() -
                         scrollx - getWidth();
                        
                    if(availableToScroll > 0) {
                    	int dx = Math.min(availableToScroll, deltaX);
                        scrollBy(dx, 0);
                    }
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            if (touchState == TOUCH_STATE_SCROLLING) {
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Gives pixels per second, capped at the system maximum; positive means the finger
                // moved right.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);                    
                final int velocityX = (int) velocityTracker.getXVelocity();
                
                // Above 1000 px/s the view moves one screen in the fling's direction unless it is
                // already at the first or last screen. Anything slower snaps to the nearest
                // screen.
                if (velocityX > 1000 && currentScreen > 0) {
                    // Fling hard enough to move left
                    scrollToScreen(currentScreen - 1);
                } else if (velocityX < -1000 && currentScreen < getChildCount() - 1) {
                    // Fling hard enough to move right
                    scrollToScreen(currentScreen + 1);
                } else {
                	snapToScreen();   
                }
                
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
            }
            
            touchState = TOUCH_STATE_REST;
            
            break;
        case MotionEvent.ACTION_CANCEL:
            touchState = TOUCH_STATE_REST;
            break;
        }
        
        return true;
    }
    
    /**
     * Figure out which screen should be return to, and snap to that screen
     */
    private void snapToScreen() {
        final int screenWidth = getWidth();
        // Rounds to the nearest screen. With width 480, scrollX 700 gives 940 / 480 = 1, and
        // scrollX 730 gives 970 / 480 = 2.
        int whichScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;
        
        scrollToScreen(whichScreen);
    }
       
    /**
     * Scrolls to the requested screen
     * @param whichScreen The screen to scroll to
     */
    private void scrollToScreen(int whichScreen) {        
        // Ignored while an animation is still running. The duration is 2 ms per pixel, so a full
        // 480-pixel screen takes 960 ms. invalidate() starts the computeScroll cycle.
        if (scroller.isFinished()) {
            whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
            this.targetScreen = whichScreen;

            final int delta = targetScreen * getWidth() - getScrollX();
            scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta)*2);
            invalidate();
        }
    }
    
    /**
     * Recomputes the scroll
     */
    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame applies its offset and asks for another frame. The
        // first call after it ends commits targetScreen once.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (targetScreen != -1) {
            currentScreen = Math.max(0, Math.min(targetScreen, getChildCount() - 1));
            if (screenSwitchListener != null) {
            	screenSwitchListener.onScreenSwitched(currentScreen);
            }
            targetScreen = -1;
        }
    }
    
    public int getCurrentScreen() {
        return currentScreen;
    }
    
    /**
     * Set the current screen
     * @param screen The current screen count
     */
    public void setCurrentScreen(int screen) {
        // Jumps without animation and without calling the listener. Before the first layout
        // getWidth() is 0, and onMeasure later scrolls to this screen.
        currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));                
        scrollTo(currentScreen * getWidth(), 0);
        invalidate();
    }
    
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    
    public void setOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener) {
    	this.screenSwitchListener = onScreenSwitchListener;
    }
    
    /**
     * Callback interface when the screen changed
     */
    public interface OnScreenSwitchListener {
    	/**
    	 * Receives the new screen index, already clamped to the child range.
    	 */
    	public void onScreenSwitched(int screen);
    }
}
