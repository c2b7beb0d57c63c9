/*
 * Animates Android views through ViewPropertyAnimator: sliding a view along one axis, fading it in
 * or out at once or after a delay, and a two-stage floating message. Each animation attaches a
 * listener whose onAnimationEnd completes the state change, such as setting visibility, a final
 * alpha or position, or dropping a hardware layer enabled for the run; the other callbacks are
 * empty. The delayed fades post to the view and then go through runOnUiThread before touching it.
 * showAnimatedMessage reads Main.isTablet to pick offsets and timings, and it needs the activity
 * layout to contain testtxt and testtxt2.
 */
package unnamed;

import android.animation.Animator;
import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import de.galralor.androclass_d.main.Main;

public class ViewAnimations {

    /**
     * A startValue of -1 keeps the current position; any other value jumps there before the
     * animation runs to endValue on y when vertical, else on x.
     */
    public static void moveView(final View view, final int duration, final boolean vertical, int startValue, final int endValue,
                                final boolean applyEnd, final int visibility) {

        // The hardware layer is released in onAnimationEnd.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        DebugLog.logMessage("MoveView startValue: " + startValue + "   endValue: " + endValue);

        if (startValue != -1) {
            if (vertical) {
                view.setY(startValue);
            } else {
                view.setX(startValue);
            }
        }
        Animator.AnimatorListener animListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);

                // INVISIBLE or GONE is applied only after the move, so the view stays visible
                // while it travels; any other visibility value is left alone here.
                if (visibility == View.INVISIBLE || visibility == View.GONE) {
                    view.setVisibility(visibility);
                    view.invalidate();
                }
                if (vertical) {
                    // With applyEnd the end coordinate is written again after the run, e.g. a
                    // vertical endValue of 200 calls setY(200).
                    if (applyEnd) {
                        view.setY(endValue);
                    }
                } else {
                    if (applyEnd) {
                        view.setX(endValue);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
        // VISIBLE is applied before the animation starts, so a hidden view appears at its start
        // position and then moves.
        if (visibility == View.VISIBLE) {
            view.setVisibility(visibility);
        }
        if (vertical) {
            view.animate().setDuration(duration)
                    .y(endValue)
                    .setListener(animListener);
        } else {
            view.animate().setDuration(duration)
                    .x(endValue)
                    .setListener(animListener);
        }
    }

    public static void fadeIn(final View view) {
        // Alpha starts at 0 before the view is shown, so it does not flash at full opacity; the
        // end handler pins it to exactly 1.
        view.setAlpha(0);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public static void fadeOut(final View view) {
        // Fades to 0 over 300 ms and only then sets GONE; alpha is left at 0, so showing the view
        // again needs fadeIn or an explicit alpha reset.
        view.animate().alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

	public static void showAnimatedMessage(Activity c, String message, float amount) {
	
		// Phone values: start x 0, end x 300, fade-in 500 ms, fade-out 1500 ms, amount delay 500
		// ms, and a final scaleX of 0 that squeezes the text to nothing. Tablets use x 50 to 150,
		// 1500 and 500 ms, delay 300 and scaleX 2.
		int scaleX = 0;
		int x1 = 0;
		int x2 = 300;
		int duration = 500;
		int durationout = 1500;
		int delay = 500;
		if (Main.isTablet) {
			scaleX = 2;
			x1 = 50;
			x2 = 150;
			duration = 1500;
			durationout = 500;
			delay = 300;
		}
		// scaleX, x2 and durationout are reassigned in the tablet branch, so the anonymous
		// listeners need these final copies.
		final int fscaleX=scaleX;
		final int fx2=x2;
		final int fdurationout=durationout;
		final TextView v = (TextView) c.findViewById(R.id.testtxt);
		v.setText(message);
		v.setAlpha(0);
		v.setX(x1);
		v.setScaleX(1);
		v.setVisibility(View.VISIBLE);
		v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// Stage one fades the message to 0.6 alpha. Its end handler starts stage two, which moves
		// to fx2, scales to fscaleX and fades to 0, then drops the layer and sets GONE.
		v.animate()
				.setDuration(duration)
				
				.alpha(0.6f).setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						v.animate().setDuration(fdurationout).scaleX(fscaleX)
								.alpha(0).x(fx2).setListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {

							}

							@Override
							public void onAnimationEnd(Animator animation) {
								v.setLayerType(View.LAYER_TYPE_NONE, null);
								v.setVisibility(View.GONE);
							}

							@Override
							public void onAnimationCancel(Animator animation) {

							}

							@Override
							public void onAnimationRepeat(Animator animation) {

							}
						});
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});
		
		final TextView tv2 = (TextView) c.findViewById(R.id.testtxt2);
		// The float is shown through string concatenation, e.g. 12.5f displays as "12.5".
		tv2.setText(""+amount);
		tv2.setAlpha(0);
		tv2.setX(x1);
		tv2.setScaleX(1);
		// Only tablets move the amount line to y 200; on phones its y is left unchanged.
		if (Main.isTablet) {
			tv2.setY(200);
		}
		tv2.setVisibility(View.VISIBLE);
		tv2.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		// The amount line runs the same two stages after a delay of delay ms. Stage two sets the
		// start delay back to 0, because a view's animator keeps its start delay for later
		// animate() calls.
		tv2.animate()
				.setStartDelay(delay)
				.setDuration(duration)
				.alpha(0.6f).setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						tv2.animate().setStartDelay(0).setDuration(fdurationout).scaleX(fscaleX)
								.alpha(0).x(fx2).setListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {

							}

							@Override
							public void onAnimationEnd(Animator animation) {
								tv2.setLayerType(View.LAYER_TYPE_NONE, null);
								tv2.setVisibility(View.GONE);
							}

							@Override
							public void onAnimationCancel(Animator animation) {

							}

							@Override
							public void onAnimationRepeat(Animator animation) {

							}
						});
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});
		c.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
    public static void fadeInDelayed(final Activity context, final View view, final int delay,final int duration) {
        // After delay ms the view is shown at alpha 0.1 and faded to 1 over duration; the end
        // handler posts one more step that sets alpha to exactly 1.
        view.postDelayed(new Runnable() {
            public void run() {
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        view.setAlpha(0.1f);
                        view.animate().setDuration(duration).alpha(1f).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                view.post(new Runnable() {
                                    public void run() {
                                        context.runOnUiThread(new Runnable() {
                                            public void run() {
                                                view.setAlpha(1f);
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }
                });
            }
        }, delay);
    }

    public static void fadeOutDelayed(final Activity context, final View view, final int delay,final int duration) {
        view.postDelayed(new Runnable() {
            public void run() {
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        // Fades only to 0.1, then sets GONE and restores alpha to 1, so a later
                        // plain setVisibility(VISIBLE) shows the view fully opaque.
                        view.animate().setDuration(duration).alpha(0.1f).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                view.post(new Runnable() {
                                    public void run() {
                                        context.runOnUiThread(new Runnable() {
                                            public void run() {
                                                view.setVisibility(View.GONE);
                                                view.setAlpha(1f);
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }
                });
            }
        }, delay);
    }

}
