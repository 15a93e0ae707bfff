/*
 * Draws the items along one row and scrolls them with a single pixel offset, so that offset
 * divided by itemWidth gives the centred item. Touch moves the offset and reports each new centred
 * index through onWheelItemChanged. Release, or a call to selectIndex, snaps the offset to a whole
 * item and reports onWheelItemSelected. onDraw only reads offset and selectedIndex, so every
 * change to them is followed by invalidate.
 */
package cz.galdato.flashlight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal wheel of text items. The centred item is the selected one. Dragging moves the
 * items and reports each item that reaches the centre; letting go settles on the nearest item and
 * selects it.
 */
public class WheelView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Distance between neighbouring item centres: 48 dp in pixels, so 96 px at density 2.
     */
    private final float itemWidth;
    private List<String> items = new ArrayList<>();
    private OnWheelItemSelectedListener listener;
    private int selectedIndex;
    /**
     * Scroll in pixels: offset = index * itemWidth puts that item at the centre, and dragging
     * keeps it within 0 to (items.size() - 1) * itemWidth.
     */
    private float offset;
    private float lastX;
    private boolean dragged;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemWidth = 48 * density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(22 * density);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelView);
        selectedIndex = a.getInt(R.styleable.WheelView_selectedIndex, 0);
        a.recycle();
        // Starts with the item from the layout attribute already centred; setItems later changes
        // neither this offset nor selectedIndex.
        offset = selectedIndex * itemWidth;
    }

    public void setItems(List<String> items) {
        this.items = items;
        invalidate();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Centres the item at index and reports it as selected at once.
     */
    public void selectIndex(int index) {
        // Fires onWheelItemSelected even when index equals the current selection, which is how a
        // release after a drag reports its item.
        selectedIndex = index;
        offset = index * itemWidth;
        invalidate();
        if (listener != null) {
            listener.onWheelItemSelected(this, index);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // ascent is negative, so this puts the baseline where the text's height is centred
        // vertically in the view.
        float y = (getHeight() - paint.ascent() - paint.descent()) / 2;
        for (int i = 0; i < items.size(); i++) {
            paint.setColor(i == selectedIndex ? Color.YELLOW : Color.GRAY);
            // Item i is drawn i item widths right of centre, shifted left by offset; with offset
            // 96 and itemWidth 48, item 2 lands at getWidth() / 2.
            canvas.drawText(items.get(i), getWidth() / 2f + i * itemWidth - offset, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                dragged = false;
                // Returning true on DOWN is what makes the view receive the MOVE and UP events
                // that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                dragged |= event.getX() != lastX;
                // A finger moving left raises the offset: from 0, lastX 200 and x 152 give offset
                // 48. With an empty list the upper bound is negative, and max makes the offset 0.
                offset = Math.max(0, Math.min((items.size() - 1) * itemWidth, offset + lastX - event.getX()));
                lastX = event.getX();
                // Rounds to the nearest item: offset 70 with itemWidth 48 gives 1.46, so item 1. A
                // move that jumps several items reports only the last.
                int centred = Math.round(offset / itemWidth);
                if (centred != selectedIndex) {
                    selectedIndex = centred;
                    if (listener != null) {
                        listener.onWheelItemChanged(this, centred);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap that moved nothing selects nothing.
                if (dragged) {
                    // Snaps the offset to the item reached during the drag and reports it as
                    // selected.
                    selectIndex(selectedIndex);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnWheelItemSelectedListener {
        void onWheelItemChanged(WheelView wheelView, int position);

        void onWheelItemSelected(WheelView wheelView, int position);
    }
}
