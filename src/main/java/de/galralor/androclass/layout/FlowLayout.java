/*
 * Places children left to right and wraps them into a new row when the next one would pass the
 * width limit. onMeasure and onLayout run the same wrapping rule over the measured child sizes, so
 * onLayout relies on the sizes from the latest measure pass. Gone children take no space, and both
 * spacing constants are zero.
 */
package de.galralor.androclass.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {
        static final int horiz_spacing = 0, vert_spacing = 0;

        public FlowLayout(Context context) {
                super(context);
        }

        public FlowLayout(Context context, AttributeSet attrs) {
                super(context, attrs);
        }

        @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int widthMode = MeasureSpec.getMode(widthMeasureSpec);
                // Rows need a width bound; this check only runs when Java assertions are enabled.
                assert widthMode != MeasureSpec.UNSPECIFIED;

                int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

					int maxHeight =
						MeasureSpec.getSize(heightMeasureSpec) -
						getPaddingTop() - getPaddingBottom();
					
					int count = getChildCount();
					int lineHeight = 0;
					int xPos = getPaddingLeft(), yPos = getPaddingTop();
					
					// Under an AT_MOST height a child may be at most the free height; otherwise
					// its height is left unbounded.
					int childHeightMeasureSpec;
					if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
						childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
					} else {
						childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
					}
					
					for(int i = 0; i < count; i++) {
						View child = getChildAt(i);
						if (child.getVisibility() != GONE) {
							child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), childHeightMeasureSpec);
							int childw = child.getMeasuredWidth();

							// Take maxWidth 100 with no padding, child widths 40, 50, 30 and
							// heights 20, 30, 10. The first two share a row (x reaches 90, row
							// height 30). The third wraps to y 30, giving a total height of 40.
							if (xPos + childw > maxWidth) {
								xPos = getPaddingLeft();
								yPos += lineHeight;
								lineHeight = child.getMeasuredHeight() + vert_spacing;
							}
							lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + vert_spacing);

							xPos += childw + horiz_spacing;
						}
					}
					
					int height = yPos + lineHeight;
					
					// UNSPECIFIED keeps the content height. AT_MOST keeps it only while it is
					// below maxHeight. EXACTLY, or content that reaches the limit, takes
					// maxHeight.
					if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
						height = yPos + lineHeight;
					} else {
						if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST && (yPos + lineHeight) < maxHeight) { 
							height = yPos + lineHeight;
						} else {
							height = maxHeight;
						} 
					}

					// The measured width is always the spec width less horizontal padding,
					// whatever the children need.
					setMeasuredDimension(maxWidth, height);
        }

        @Override protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
                return new ViewGroup.LayoutParams(0, 0);
        }

        @Override protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
                // Any non-null params pass, since every LayoutParams type extends
                // ViewGroup.LayoutParams.
                return p instanceof ViewGroup.LayoutParams;
        }

        @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                int count = getChildCount();
                int width = right - left;

                int fromLeft = getPaddingLeft(), fromTop = getPaddingTop();
                int lineHeight = 0;

                for (int i = 0; i < count; i++) {
                        View child = getChildAt(i);
                        
                        if (child.getVisibility() != GONE) {
                        	int childw = child.getMeasuredWidth(), childh = child.getMeasuredHeight();
	                        ViewGroup.LayoutParams lp = child.getLayoutParams();
	
	                        // Uses the same wrap test as onMeasure, but against the laid-out
	                        // width, so the rows are rebuilt from the measured sizes.
	                        if (fromLeft + childw > width) {
	                                fromLeft = getPaddingLeft();
	                                fromTop += lineHeight;
	                                lineHeight = childh + vert_spacing;
	                        }
	                        lineHeight = Math.max(lineHeight, childh + vert_spacing);
	
	                        child.layout(fromLeft, fromTop,
	                                     fromLeft + childw,
	                                     fromTop + childh);
	
	                        fromLeft += childw + horiz_spacing;
                        }
                }
        }
}
