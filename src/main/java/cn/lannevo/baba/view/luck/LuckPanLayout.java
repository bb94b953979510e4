/*
 * Finds its RotatePan child by type on every use instead of keeping a reference to it. rotateTo
 * drives the pan's angle through one ValueAnimator; a new call cancels the running one, and only a
 * run that is not cancelled calls the listener. Drawing is split: onDraw paints the rim and lights
 * under the children and dispatchDraw paints the pointer over them, both sized from the same pan
 * circle.
 */
package cn.lannevo.baba.view.luck;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

/**
 * Frame of the wheel: holds a RotatePan (and the go button), draws a rim with lights around the
 * pan and a pointer at its top. rotateTo turns the pan until the slot at the given position
 * (1..8, clockwise from the top slot at rest) is under the pointer, then tells the listener.
 */
public class LuckPanLayout extends RelativeLayout {

    public interface AnimationEndListener {
        void onAnimationEnd(int index);
    }

    /**
     * Number of lights spaced evenly on the rim, 22.5 degrees apart.
     */
    private static final int LIGHTS = 16;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path pointer = new Path();
    /**
     * Rim thickness of 12 dp in pixels; it also sizes the lights and the pointer.
     */
    private final float rimWidth;
    private AnimationEndListener animationEndListener;
    /**
     * Kept so a later rotateTo can cancel a running spin before starting its own.
     */
    private ValueAnimator rotateAnimator;

    public LuckPanLayout(Context context) {
        this(context, null);
    }

    public LuckPanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips its own onDraw by default, and without this the rim and lights would
        // never be painted.
        setWillNotDraw(false);
        rimWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        rimPaint.setColor(Color.parseColor("#D8302F"));
        pointerPaint.setColor(Color.parseColor("#7A0C0C"));
    }

    public void setAnimationEndListener(AnimationEndListener listener) {
        animationEndListener = listener;
    }

    /**
     * Turns the pan forward (one full turn plus the way to the slot) over durationMs and slows to a
     * stop with slot position under the pointer.
     */
    public void rotateTo(final int position, int durationMs) {
        final RotatePan pan = findPan();
        // With no pan child there is nothing to turn, and the listener is never called.
        if (pan == null) {
            return;
        }
        pan.stopRotate();
        if (rotateAnimator != null) {
            // Cancelling sets that run's cancelled flag, so it stays silent.
            rotateAnimator.cancel();
        }
        float from = pan.getAngle();
        // Angle that brings the slot under the pointer, one slot back per position, e.g. with
        // SLOTS = 8 position 3 gives -2 * 45 = -90.
        float target = -(position - 1) * (360f / RotatePan.SLOTS);
        // Forward distance from the current angle to the target, folded into 0..360; Java's %
        // keeps the sign of its left side, hence the +360 and the second %, e.g. from 30 to -90
        // gives (-120 % 360 + 360) % 360 = 240.
        float delta = ((target - from) % 360f + 360f) % 360f;
        // One extra full turn, so even a zero distance still spins; e.g. 30 runs to 30 + 240 + 360
        // = 630, which is the same as -90.
        rotateAnimator = ValueAnimator.ofFloat(from, from + delta + 360f);
        rotateAnimator.setDuration(durationMs);
        // Starts fast and eases to a stop on the slot.
        rotateAnimator.setInterpolator(new DecelerateInterpolator());
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pan.setAngle((Float) animation.getAnimatedValue());
            }
        });
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            // Per-run flag: Animator calls onAnimationEnd after onAnimationCancel too, so this
            // keeps a replaced spin from reporting a result.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && animationEndListener != null) {
                    // Reports the requested position, not one read back from the angle.
                    animationEndListener.onAnimationEnd(position);
                }
            }
        });
        rotateAnimator.start();
    }

    /**
     * First RotatePan among the direct children, or null when there is none.
     */
    private RotatePan findPan() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RotatePan) {
                return (RotatePan) child;
            }
        }
        return null;
    }

    /**
     * Centre and radius of the pan, or of this layout less the rim when there is no pan.
     */
    private float[] panCircle() {
        RotatePan pan = findPan();
        // Uses the pan once it is laid out: the radius is half its smaller padded side, centred on
        // its bounds in this layout's coordinates.
        if (pan != null && pan.getWidth() > 0) {
            float r = Math.min(pan.getWidth() - pan.getPaddingLeft() - pan.getPaddingRight(),
                    pan.getHeight() - pan.getPaddingTop() - pan.getPaddingBottom()) / 2f;
            return new float[]{pan.getLeft() + pan.getWidth() / 2f, pan.getTop() + pan.getHeight() / 2f, r};
        }
        // Before layout or without a pan, the circle fits this view less one rim width, which can
        // be zero or negative.
        return new float[]{getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f - rimWidth};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] circle = panCircle();
        float cx = circle[0];
        float cy = circle[1];
        float r = circle[2];
        // Nothing is drawn without room, e.g. a view no wider than two rim widths.
        if (r <= 0) {
            return;
        }
        // A filled disc of radius r + rimWidth; the children, drawn after it, sit over its middle.
        canvas.drawCircle(cx, cy, r + rimWidth, rimPaint);
        float lightRadius = rimWidth / 4;
        for (int i = 0; i < LIGHTS; i++) {
            // Light 0 is on the right, and since canvas y grows downward the lights run clockwise,
            // alternating yellow and white.
            double a = Math.toRadians(i * 360.0 / LIGHTS);
            lightPaint.setColor(i % 2 == 0 ? Color.parseColor("#FFF59D") : Color.WHITE);
            // Each light sits mid-rim, r + rimWidth / 2 from the centre, with radius rimWidth / 4.
            canvas.drawCircle(cx + (float) Math.cos(a) * (r + rimWidth / 2),
                    cy + (float) Math.sin(a) * (r + rimWidth / 2), lightRadius, lightPaint);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The pointer at the top of the pan, drawn over it.
        float[] circle = panCircle();
        float cx = circle[0];
        // The pan's upper edge, cy - r.
        float top = circle[1] - circle[2];
        if (circle[2] <= 0) {
            return;
        }
        // The path is reused, so reset clears the last frame's triangle.
        pointer.reset();
        pointer.moveTo(cx - rimWidth, top - rimWidth / 2);
        pointer.lineTo(cx + rimWidth, top - rimWidth / 2);
        // The triangle is 2 * rimWidth wide, with its base half a rim above the pan edge and its
        // tip 1.5 rims below it, e.g. with a 36 px rim the base is at top - 18 and the tip at top
        // + 54.
        pointer.lineTo(cx, top + rimWidth * 1.5f);
        pointer.close();
        canvas.drawPath(pointer, pointerPaint);
    }
}
