/*
 * RecyclerView that scrolls until an item's top sits a given offset from the list's top, and that
 * swaps in an empty view while the adapter has no items. Each scroll first brings the position
 * into view, then a posted runnable measures the item's top and scrolls by what remains. The plain
 * scrollToPosition and smoothScrollToPosition calls pass through here with offset 0. An observer
 * moved along with each adapter keeps the two views' visibility in step.
 */
package com.solnevik.musicrecognize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class FixRecyclerView extends RecyclerView {

    public FixRecyclerView(@NonNull Context context) {
        super(context);
    }


    public FixRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FixRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns early when the item is already placed. If the item's top is 120 and the offset is
     * 20, the correction is scrollBy(0, 100), which leaves the top at 20.
     */
    public void scrollToPositionWithOffset(final int position, final int offset) {
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        if (holder != null && holder.itemView.getTop() - offset == 0) {
            return;
        }
        // Calls super because this class's own scrollToPosition leads back into this method and
        // would loop.
        super.scrollToPosition(position);
        // Posted so the jump's layout has run and the holder exists; if the item is still not laid
        // out, no correction is made.
        post(new Runnable() {
            @Override
            public void run() {
                ViewHolder holder = findViewHolderForAdapterPosition(position);
                if (holder == null) {
                    return;
                }
                int top = holder.itemView.getTop();
                int target = top - offset;
                if (target != 0) {
                    scrollBy(0, target);
                }
            }
        });

    }

    public void smoothScrollToPositionWithOffset(final int position, final int offset) {
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        if (holder != null && holder.itemView.getTop() - offset == 0) {
            return;
        }
        // Calls super for the same reason as the instant version; the offset is corrected with a
        // second smooth scroll.
        super.smoothScrollToPosition(position);
        post(new Runnable() {
            @Override
            public void run() {
                ViewHolder holder = findViewHolderForAdapterPosition(position);
                if (holder == null) {
                    return;
                }
                int top = holder.itemView.getTop();
                int target = top - offset;
                if (target != 0) {
                    smoothScrollBy(0, target);
                }
            }
        });
    }

    @Override
    public void scrollToPosition(int position) {
        scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        smoothScrollToPositionWithOffset(position, 0);
    }

    /**
     * Shown in place of the list when the adapter is empty; setEmptyView adds it to the list's
     * parent, which must be a ViewGroup.
     */
    private @Nullable
    View emptyView;

    public void setEmptyView(View view) {
        emptyView = view;
        ((ViewGroup)getParent()).addView(emptyView);
    }

    /**
     * Every kind of change leads to the same full check against getItemCount, and nothing is done
     * until an empty view is set.
     */
    private AdapterDataObserver adapterDataObserver = new AdapterDataObserver(){
        @Override
        public void onChanged() {
            Adapter adapter = getAdapter();
            if(emptyView == null)
                return;
            if(adapter.getItemCount() == 0){
                emptyView.setVisibility(VISIBLE);
                setVisibility(GONE);
            }else{
                emptyView.setVisibility(GONE);
                setVisibility(VISIBLE);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    };
    /**
     * The observer runs once right away so the first visibility matches the adapter's contents.
     * It moves from the previous adapter to the new one; a null adapter gets none.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter is unregistered first, or it would keep toggling visibility after it is
        // replaced.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(adapterDataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
            adapterDataObserver.onChanged();
        }
    }
}
