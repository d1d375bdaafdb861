package com.zalrevo.app.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A RecyclerView for paged lists: pulling its SwipeRefreshLayout calls onRefresh, and a scroll
 * that stops on the last row calls onUpLoad for the next page. The caller ends a page load with
 * completeLoad(), or with completeAllLoad() when no more pages come. Its adapter, a
 * SwipeRecyclerViewAdapter, is told whether the rows fill the screen (isFullScreen) so that the
 * last row shows the loading footer.
 */
public class SwipeRecyclerView extends RecyclerView {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private OnRefreshAndLoadListener mListener;
    // True from onUpLoad until completeLoad/completeAllLoad or the next refresh.
    private boolean isLoading = false;

    public SwipeRecyclerView(@NonNull Context context) {
        super(context);
    }

    public SwipeRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshAndLoadListener(SwipeRefreshLayout swipeRefreshLayout, OnRefreshAndLoadListener listener) {
        mSwipeRefreshLayout = swipeRefreshLayout;
        mListener = listener;
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoading = false;
                SwipeRecyclerViewAdapter adapter = getSwipeAdapter();
                if (adapter != null) {
                    adapter.isComplete = false;
                }
                if (mListener != null) {
                    mListener.onRefresh();
                }
            }
        });
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    loadMoreIfAtEnd();
                }
            }
        });
    }

    /**
     * A page came in and more may follow.
     */
    public void completeLoad() {
        isLoading = false;
    }

    /**
     * The last page came in: no more onUpLoad calls, and the footer spinner stops and hides.
     * msg is not shown (callers pass "").
     */
    public void completeAllLoad(String msg) {
        isLoading = false;
        SwipeRecyclerViewAdapter adapter = getSwipeAdapter();
        if (adapter != null) {
            adapter.isComplete = true;
            if (adapter.footerHolder != null && adapter.footerHolder.footerRiv != null) {
                adapter.footerHolder.footerRiv.stopRotate();
                adapter.footerHolder.footerRiv.setVisibility(View.GONE);
            }
        }
    }

    private void loadMoreIfAtEnd() {
        SwipeRecyclerViewAdapter adapter = getSwipeAdapter();
        if (mListener == null || adapter == null || isLoading || adapter.isComplete || !adapter.isFullScreen) {
            return;
        }
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (lastVisible == adapter.getItemCount() - 1) {
            isLoading = true;
            mListener.onUpLoad();
        }
    }

    /**
     * After each layout, tells the adapter whether its rows are taller than the list. When that
     * changes, the last row is redrawn (footer or empty row).
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final SwipeRecyclerViewAdapter adapter = getSwipeAdapter();
        if (adapter == null) {
            return;
        }
        boolean fullScreen = canScrollVertically(1) || canScrollVertically(-1);
        if (adapter.isFullScreen != fullScreen) {
            adapter.isFullScreen = fullScreen;
            post(new Runnable() {
                @Override
                public void run() {
                    if (getAdapter() == adapter) {
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    }
                }
            });
        }
    }

    private SwipeRecyclerViewAdapter getSwipeAdapter() {
        Adapter adapter = getAdapter();
        if (adapter instanceof SwipeRecyclerViewAdapter) {
            return (SwipeRecyclerViewAdapter) adapter;
        }
        return null;
    }

    public interface OnRefreshAndLoadListener {
        void onRefresh();

        void onUpLoad();
    }
}
