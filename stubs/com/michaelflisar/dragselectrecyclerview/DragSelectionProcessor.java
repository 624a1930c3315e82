// Stand-in for DragSelectRecyclerView's selection processor (not served): the members this app calls, written from its callers.
package com.michaelflisar.dragselectrecyclerview;

import java.util.HashSet;

/**
 * Turns the drag ranges of DragSelectTouchListener into calls on the app's selection handler.
 * Simple mode selects the rows the drag covers and deselects the rows it leaves.
 */
public class DragSelectionProcessor implements DragSelectTouchListener.OnDragSelectListener {

    public enum Mode {
        Simple
    }

    public interface ISelectionHandler {
        HashSet<Integer> getSelection();

        boolean isSelected(int index);

        void updateSelection(int start, int end, boolean isSelected, boolean calledFromOnStart);
    }

    private final ISelectionHandler selectionHandler;
    private Mode mode = Mode.Simple;

    public DragSelectionProcessor(ISelectionHandler selectionHandler) {
        this.selectionHandler = selectionHandler;
    }

    public DragSelectionProcessor withMode(Mode mode) {
        this.mode = mode;
        return this;
    }

    @Override
    public void onSelectionStarted(int start) {
        selectionHandler.updateSelection(start, start, true, true);
    }

    @Override
    public void onSelectChange(int start, int end, boolean isSelected) {
        selectionHandler.updateSelection(start, end, isSelected, false);
    }

    @Override
    public void onSelectionFinished(int end) {
    }
}
