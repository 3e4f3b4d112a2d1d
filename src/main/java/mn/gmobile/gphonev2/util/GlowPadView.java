/*
 * All sizes derive from one density-scaled radius, and the pad's state is two fields: grabbed and
 * handleOffset. onTouchEvent changes them and onDraw renders them. A press near the centre grabs
 * the handle, moves shift it along X within maxOffset, and the release maps the final offset to a
 * target through triggerOffset. release then calls the listener in a fixed order: onReleased,
 * onTrigger (only when a target was hit), onGrabbedStateChange with NO_HANDLE, and
 * onFinishFinalAnimation (again only on a hit). A cancelled gesture releases with no target.
 */
package mn.gmobile.gphonev2.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Incoming-call pad: a round handle in the centre that the user drags sideways. Released far
 * enough to the right it triggers target 0 (answer); far enough to the left, target 2 (decline).
 * Released anywhere else it goes back to the centre without triggering.
 */
public class GlowPadView extends View {

    /**
     * NO_HANDLE and CENTER_HANDLE are the only handle values passed to these callbacks. A grab
     * sends onGrabbed and then onGrabbedStateChange(CENTER_HANDLE).
     */
    public interface OnTriggerListener {
        int NO_HANDLE = 0;
        int CENTER_HANDLE = 1;

        void onGrabbed(View v, int handle);

        void onReleased(View v, int handle);

        void onTrigger(View v, int target);

        void onGrabbedStateChange(View v, int handle);

        void onFinishFinalAnimation();
    }

    public static final int TARGET_ANSWER = 0;
    public static final int TARGET_DECLINE = 2;

    private OnTriggerListener onTriggerListener;

    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handleRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint answerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint declinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * This is 32 dp in pixels, so density 2 gives 64 px. The ring stroke is then 8 px and the
     * target strokes are about 5.3 px.
     */
    private final float handleRadius;
    /**
     * Horizontal offset of the handle from the centre while it is dragged.
     */
    private float handleOffset = 0f;
    private boolean grabbed = false;

    public GlowPadView(Context context) {
        this(context, null);
    }

    public GlowPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleRadius = 32 * getResources().getDisplayMetrics().density;

        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(Color.WHITE);
        handleRingPaint.setStyle(Paint.Style.STROKE);
        handleRingPaint.setStrokeWidth(handleRadius / 8);
        handleRingPaint.setColor(Color.parseColor("#4fd963"));
        answerPaint.setStyle(Paint.Style.STROKE);
        answerPaint.setStrokeWidth(handleRadius / 12);
        answerPaint.setColor(Color.parseColor("#4fd963"));
        declinePaint.setStyle(Paint.Style.STROKE);
        declinePaint.setStrokeWidth(handleRadius / 12);
        declinePaint.setColor(Color.parseColor("#ff3b30"));
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        this.onTriggerListener = listener;
    }

    /**
     * Puts the handle back in the centre, released. The change is immediate whether or not
     * animate is set.
     */
    public void reset(boolean animate) {
        grabbed = false;
        handleOffset = 0f;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for eight radii of width and three of height plus padding, so 512 by 192 px at 64
        // px radius. resolveSize lets the parent's limits win.
        int desiredWidth = (int) (handleRadius * 8) + getPaddingLeft() + getPaddingRight();
        int desiredHeight = (int) (handleRadius * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    /**
     * How far the handle may travel from the centre.
     */
    private float maxOffset() {
        // With a 512 px content width and a 64 px radius, this is 256 − 64 = 192, so the handle's
        // edge stops at the padding. The floor of one radius keeps narrow views draggable.
        return Math.max(handleRadius, (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f - handleRadius);
    }

    /**
     * How far from the centre the handle must be released to trigger a target.
     */
    private float triggerOffset() {
        // Using the example above, 0.6 × 192 = 115.2 px. A view too narrow for that falls back to
        // one radius.
        return Math.max(handleRadius, maxOffset() * 0.6f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = centerX();
        float cy = centerY();
        // The target rings appear only during a drag and sit exactly at the trigger distance, so
        // they show where a release will count.
        if (grabbed) {
            float reach = triggerOffset();
            canvas.drawCircle(cx + reach, cy, handleRadius, answerPaint);
            canvas.drawCircle(cx - reach, cy, handleRadius, declinePaint);
        }
        // The fill is drawn first so that the ring stays visible on top of it.
        canvas.drawCircle(cx + handleOffset, cy, handleRadius, handlePaint);
        canvas.drawCircle(cx + handleOffset, cy, handleRadius, handleRingPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float dx = event.getX() - centerX();
                float dy = event.getY() - centerY();
                // Only a touch on the handle (with some slack) grabs it.
                float slop = handleRadius * 1.5f;
                // The slack is 1.5 radii, which is 96 px at a 64 px radius. A press farther away
                // is refused, grabbed stays false, and the MOVE and UP events that follow are
                // ignored.
                if (dx * dx + dy * dy > slop * slop) {
                    return false;
                }
                grabbed = true;
                handleOffset = 0f;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture during a sideways
                    // drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (onTriggerListener != null) {
                    onTriggerListener.onGrabbed(this, OnTriggerListener.CENTER_HANDLE);
                    onTriggerListener.onGrabbedStateChange(this, OnTriggerListener.CENTER_HANDLE);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!grabbed) {
                    return false;
                }
                // Only X is used, so vertical movement never changes the handle's position.
                handleOffset = clamp(event.getX() - centerX());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!grabbed) {
                    return false;
                }
                handleOffset = clamp(event.getX() - centerX());
                // The offset is taken from the up event itself. For example, +130 against a reach
                // of 115.2 answers, while +100 gives -1 and the handle snaps back.
                release(targetAt(handleOffset));
                // Runs on every release, whether or not a target was hit, so accessibility click
                // handling still sees the gesture.
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!grabbed) {
                    return false;
                }
                // No target is triggered, but the listener still gets onReleased and the NO_HANDLE
                // state change.
                release(-1);
                return true;
            default:
                // Any other action, such as a second pointer, is consumed only while the handle is
                // held.
                return grabbed;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private float clamp(float offset) {
        float max = maxOffset();
        // For example, with a max of 192 an offset of 300 becomes 192 and −250 becomes −192.
        return Math.max(-max, Math.min(max, offset));
    }

    /**
     * The target the handle is over at this offset, or -1 for none.
     */
    private int targetAt(float offset) {
        float reach = triggerOffset();
        // Both bounds are inclusive, so a release exactly at the reach distance still triggers.
        if (offset >= reach) {
            return TARGET_ANSWER;
        }
        if (offset <= -reach) {
            return TARGET_DECLINE;
        }
        return -1;
    }

    private void release(int target) {
        // A local copy keeps the remaining callbacks going to the same listener even if onTrigger
        // replaces or clears it.
        OnTriggerListener listener = onTriggerListener;
        if (listener != null) {
            listener.onReleased(this, OnTriggerListener.CENTER_HANDLE);
        }
        if (target >= 0 && listener != null) {
            listener.onTrigger(this, target);
        }
        // The listener may already have reset the pad from onTrigger; resetting again is harmless.
        reset(false);
        if (listener != null) {
            listener.onGrabbedStateChange(this, OnTriggerListener.NO_HANDLE);
            if (target >= 0) {
                // This is sent right away, because reset moves the handle back without animating.
                listener.onFinishFinalAnimation();
            }
        }
    }
}
