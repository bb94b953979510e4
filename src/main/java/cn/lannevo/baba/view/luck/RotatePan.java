/*
 * Draws a wheel of eight 45-degree slots and spins it on the UI thread. onDraw paints every slot
 * on a canvas rotated by angle. It then turns the canvas once more per slot to lay that prize's
 * name and image along the slot's centre line. startRotate posts spinFrame every FRAME_MS, and
 * each frame adds elapsed time times SPIN_SPEED to angle through setAngle, which redraws. The loop
 * runs until stopRotate is called or the view is detached from the window.
 */
package cn.lannevo.baba.view.luck;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.lannevo.baba.network.result.game.GameBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The wheel: 8 slots, each with a prize's name and image. Prize i (0-based in the list given to
 * setData) is drawn centred at 90 + 45*i degrees (clockwise from the right), so the first prize
 * sits at the bottom when the wheel is at rest, and the slot under the top pointer holds prize 5.
 * LuckPanLayout counts positions 1..8 clockwise from that top slot. startRotate spins the wheel
 * until stopRotate.
 */
public class RotatePan extends View {

    static final int SLOTS = 8;
    private static final float SLOT_ANGLE = 360f / SLOTS;
    /** Degrees per second while spinning freely. */
    private static final float SPIN_SPEED = 720f;
    private static final long FRAME_MS = 16;

    private final Paint slotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF oval = new RectF();
    private final RectF imageBox = new RectF();
    private final float textSize;
    private List<GameBean> games = new ArrayList<>();

    private float angle;
    private boolean spinning;
    private long lastFrameTime;

    private final Runnable spinFrame = new Runnable() {
        @Override
        public void run() {
            if (!spinning) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            // The step comes from measured time, so late frames don't slow the wheel: a 16 ms gap
            // adds 720 * 16 / 1000 = 11.52 degrees, and a 40 ms gap adds 28.8.
            setAngle(angle + SPIN_SPEED * (now - lastFrameTime) / 1000f);
            lastFrameTime = now;
            postDelayed(this, FRAME_MS);
        }
    };

    public RotatePan(Context context) {
        this(context, null);
    }

    public RotatePan(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.parseColor("#B33A00"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    }

    /**
     * The prizes to draw, in slot order; redraws, so it may be called again as images arrive.
     */
    public void setData(List<GameBean> games) {
        this.games = games == null ? new ArrayList<GameBean>() : games;
        invalidate();
    }

    public void startRotate() {
        // Without this guard a second call would start a second spinFrame chain and double the
        // speed.
        if (spinning) {
            return;
        }
        spinning = true;
        lastFrameTime = SystemClock.uptimeMillis();
        postDelayed(spinFrame, FRAME_MS);
    }

    public void stopRotate() {
        spinning = false;
        removeCallbacks(spinFrame);
    }

    float getAngle() {
        return angle;
    }

    void setAngle(float angle) {
        // Java's remainder keeps the sign: 370 becomes 10, while -30 stays -30.
        this.angle = angle % 360f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRotate();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (radius <= 0) {
            return;
        }
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.save();
        canvas.rotate(angle, cx, cy);
        for (int i = 0; i < SLOTS; i++) {
            // Canvas angles run clockwise from the positive x axis, so slot 0 centres at 90
            // (bottom) and slot 4 at 270 (top).
            float centre = 90 + i * SLOT_ANGLE;
            slotPaint.setColor(i % 2 == 0 ? Color.parseColor("#FFE9A8") : Color.parseColor("#FFB74D"));
            canvas.drawArc(oval, centre - SLOT_ANGLE / 2, SLOT_ANGLE, true, slotPaint);

            // Slots past the end of the list are painted empty, and prizes after the eighth are
            // never drawn.
            GameBean game = i < games.size() ? games.get(i) : null;
            if (game == null) {
                continue;
            }
            // Turn the slot to point straight up, then draw its name near the rim and its image
            // below the name.
            canvas.save();
            // Turning by centre + 90 maps local straight-up onto the slot's centre line; for slot
            // 0 the turn is 180 degrees.
            canvas.rotate(centre + 90, cx, cy);
            if (game.couponName != null) {
                // Shrink a long name to the slot's width at that height.
                float room = 2 * radius * 0.78f * (float) Math.sin(Math.toRadians(SLOT_ANGLE / 2)) * 0.9f;
                // The size is reset for each slot so that a shrunken size doesn't carry over; a
                // 200 px name is then drawn at 161 / 200 ≈ 0.81 of the base size.
                textPaint.setTextSize(textSize);
                float width = textPaint.measureText(game.couponName);
                if (width > room) {
                    textPaint.setTextSize(textSize * room / width);
                }
                canvas.drawText(game.couponName, cx, cy - radius * 0.78f, textPaint);
            }
            Bitmap bitmap = game.bitmap;
            // Drawing a recycled bitmap throws, and a zero side would divide by zero in the scale
            // below.
            if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                // Fits the image in a square of 30% of the radius, keeping its aspect: radius 300
                // and a 200 x 100 bitmap give scale 0.45, a 90 x 45 image whose top is 210 px
                // above the centre.
                float box = radius * 0.3f;
                float scale = Math.min(box / bitmap.getWidth(), box / bitmap.getHeight());
                float w = bitmap.getWidth() * scale;
                float h = bitmap.getHeight() * scale;
                float top = cy - radius * 0.7f;
                imageBox.set(cx - w / 2, top, cx + w / 2, top + h);
                canvas.drawBitmap(bitmap, null, imageBox, bitmapPaint);
            }
            canvas.restore();
        }
        canvas.restore();
    }
}
