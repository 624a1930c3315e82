// Stand-in for DragSelectRecyclerView's touch listener (not served): the members this app calls, written from its callers.
package com.michaelflisar.dragselectrecyclerview;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * After startDragSelection(position) it takes the touch stream of the RecyclerView and reports
 * each change of the range between that position and the row under the finger.
 */
public class DragSelectTouchListener implements RecyclerView.OnItemTouchListener {

    public interface OnDragSelectListener {
        void onSelectionStarted(int start);

        void onSelectChange(int start, int end, boolean isSelected);

        void onSelectionFinished(int end);
    }

    private OnDragSelectListener selectListener;
    private boolean active;
    private int start = RecyclerView.NO_POSITION;
    private int end = RecyclerView.NO_POSITION;

    public DragSelectTouchListener withSelectListener(OnDragSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    public void startDragSelection(int position) {
        active = true;
        start = end = position;
        if (selectListener != null) {
            selectListener.onSelectionStarted(position);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (!active || rv.getAdapter() == null || rv.getAdapter().getItemCount() == 0) {
            return false;
        }
        onTouchEvent(rv, e);
        return true;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (!active) {
            return;
        }
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            // Only the row under the finger counts. This stub never scrolls the list when the
            // finger nears an edge, unlike the library's listener, which scrolls on its own there.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            int position = child == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && position != end) {
                moveTo(position);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            active = false;
            if (selectListener != null) {
                selectListener.onSelectionFinished(end);
            }
        }
    }

    /** Selects the rows the range gains and deselects the rows it loses. */
    private void moveTo(int position) {
        int oldEnd = end;
        end = position;
        if (selectListener == null) {
            return;
        }
        if (oldEnd >= start && position > oldEnd) {
            selectListener.onSelectChange(oldEnd + 1, position, true);
        } else if (oldEnd <= start && position < oldEnd) {
            selectListener.onSelectChange(position, oldEnd - 1, true);
        } else if (oldEnd > start && position < oldEnd) {
            selectListener.onSelectChange(Math.max(position, start) + 1, oldEnd, false);
            if (position < start) {
                selectListener.onSelectChange(position, start - 1, true);
            }
        } else if (oldEnd < start && position > oldEnd) {
            selectListener.onSelectChange(oldEnd, Math.min(position, start) - 1, false);
            if (position > start) {
                selectListener.onSelectChange(start + 1, position, true);
            }
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
