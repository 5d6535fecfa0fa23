// Stand-in for the sticky-layoutmanager library's StickyHeadersGridLayoutManager (com.jay.widget),
// which no Maven registry serves: a vertical androidx GridLayoutManager that keeps the header of
// the section at the top of the list drawn over the list's top edge, pushed up by the next header
// as that one arrives.
// The sticky copy is an extra child bound to the header's position, added last (so drawn on top)
// and set aside from RecyclerView's bookkeeping (ignoreView); it is detached while the grid lays
// out or scrolls its own children, and rebuilt on every layout pass so it follows data changes.
package com.jay.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StickyHeadersGridLayoutManager<T extends RecyclerView.Adapter<?> & StickyHeaders>
        extends GridLayoutManager {

    private StickyHeaders headers;
    private View sticky;
    private int stickyPosition = RecyclerView.NO_POSITION;

    public StickyHeadersGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        // Prefetch looks at the last child, which is the sticky copy.
        setItemPrefetchEnabled(false);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        setAdapter(view.getAdapter());
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        // RecyclerView recycles all other children itself when the adapter changes.
        if (sticky != null) {
            stopIgnoringView(sticky);
            removeView(sticky);
            sticky = null;
        }
        setAdapter(newAdapter);
    }

    private void setAdapter(RecyclerView.Adapter<?> adapter) {
        headers = adapter instanceof StickyHeaders ? (StickyHeaders) adapter : null;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        removeSticky(recycler);
        super.onLayoutChildren(recycler, state);
        if (!state.isPreLayout()) {
            updateSticky(recycler);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (sticky != null) {
            detachView(sticky);
        }
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        if (sticky != null) {
            attachView(sticky);
        }
        updateSticky(recycler);
        return scrolled;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return withoutSticky(() -> super.computeVerticalScrollOffset(state));
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return withoutSticky(() -> super.computeVerticalScrollExtent(state));
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return withoutSticky(() -> super.computeVerticalScrollRange(state));
    }

    private int withoutSticky(java.util.function.IntSupplier compute) {
        if (sticky == null) {
            return compute.getAsInt();
        }
        detachView(sticky);
        int result = compute.getAsInt();
        attachView(sticky);
        return result;
    }

    /** Shows, moves or removes the sticky copy for the children as they are now laid out. */
    private void updateSticky(RecyclerView.Recycler recycler) {
        int top = getPaddingTop();
        View first = null;
        for (int i = 0; i < getChildCount() && first == null; i++) {
            View child = getChildAt(i);
            if (child != sticky && getDecoratedBottom(child) > top) {
                first = child;
            }
        }
        int headerPosition = RecyclerView.NO_POSITION;
        if (first != null && headers != null) {
            for (int p = getPosition(first); p >= 0; p--) {
                if (headers.isStickyHeader(p)) {
                    headerPosition = p;
                    break;
                }
            }
        }
        // The header itself at or below the top edge needs no copy; a later header pushes it up.
        View header = null;
        View next = null;
        for (int i = 0; i < getChildCount() && headerPosition != RecyclerView.NO_POSITION; i++) {
            View child = getChildAt(i);
            if (child == sticky) {
                continue;
            }
            int position = getPosition(child);
            if (position == headerPosition) {
                header = child;
            } else if (next == null && position > headerPosition && headers.isStickyHeader(position)) {
                next = child;
            }
        }
        if (headerPosition == RecyclerView.NO_POSITION || (header != null && getDecoratedTop(header) >= top)) {
            removeSticky(recycler);
            return;
        }
        if (sticky != null && stickyPosition != headerPosition) {
            removeSticky(recycler);
        }
        if (sticky == null) {
            sticky = recycler.getViewForPosition(headerPosition);
            stickyPosition = headerPosition;
            addView(sticky);
            measureChildWithMargins(sticky, 0, 0);
            ignoreView(sticky);
        }
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) sticky.getLayoutParams();
        int width = getDecoratedMeasuredWidth(sticky) + params.leftMargin + params.rightMargin;
        int height = getDecoratedMeasuredHeight(sticky) + params.topMargin + params.bottomMargin;
        int stickyTop = next != null ? Math.min(top, getDecoratedTop(next) - height) : top;
        int left = getPaddingLeft();
        layoutDecoratedWithMargins(sticky, left, stickyTop, left + width, stickyTop + height);
    }

    private void removeSticky(RecyclerView.Recycler recycler) {
        if (sticky != null) {
            stopIgnoringView(sticky);
            removeAndRecycleView(sticky, recycler);
            sticky = null;
            stickyPosition = RecyclerView.NO_POSITION;
        }
    }
}
