/*
 * Binds a RecyclerView, a SwipeRefreshLayout, a bottom loading view and a tap-to-refresh text
 * found inside one host view, and coordinates pull-to-refresh with load-more at the end of the
 * list. The caller supplies a layout manager, an adapter and listeners. Refresh starts from a
 * swipe, from startRefresh or from a tap on click_Refresh. Load-more fires from a scroll listener
 * once scrolling stops on the last item. The isRefresh and isLoadMore flags keep the two from
 * overlapping, so the caller must end each with stopRefresh, stopLoadMore or stopNet, or later
 * load-more calls stay blocked.
 */
package com.example.sjkd.ui.listview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.sjkd.R;

/**
 * 下拉刷新布局控制类
 * 上拉加载更多，下拉刷新
 */

public class MDListLayout implements AdapterView.OnItemClickListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout bottom;
    private TextView click_Refresh;

    private View view;
    private Context context;
    private LinearLayoutManager mLinearManager;
    private GridLayoutManager mGridManager;

    private boolean isRefresh = false;//是否正在刷新
    private boolean isLoadMore = false;//是否正在加载更多
    /**
     * Cleared through setCanLoadMore(false) when there is nothing more to fetch. The scroll
     * listener then never calls loadMore.
     */
    private boolean canLoadMore = true;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    /**
     * 构造函数，需要在实例化类时候调用
     *
     * @param context
     * @param view //下拉区域控制的视图,通过这个视图去找控件
     */
    public MDListLayout(Context context, View view) {
        init(context, view);
    }

    public void init(Context context, View view) {
        this.context = context;
        this.view = view;
        // The host view must contain recycler_view, id_swipe_ly, bottom_view and click_refresh.
        // findViewById returns null for a missing one, and the later calls on it throw
        // NullPointerException.
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.id_swipe_ly);
        bottom = (RelativeLayout) view.findViewById(R.id.bottom_view);
        click_Refresh = (TextView) view.findViewById(R.id.click_refresh);

        click_Refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a refresh listener the tap does nothing, not even showing the spinner.
                if (refreshListener != null) {
                    swipeRefreshLayout.setRefreshing(true);
                    refreshListener.onRefresh();
                    isRefresh = true;
                }
            }
        });
    }


    /**
     * 设置线性布局管理器
     *
     * @param layoutManager
     */
    public void setLayoutManager(LinearLayoutManager layoutManager) {
        mLinearManager = layoutManager;
        // The manager is kept so the scroll listener can ask it for the last fully visible item.
        // onScrolled checks the linear manager first, so it wins if both setters were called.
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * 设置网格布局管理器
     *
     * @param layoutManager
     */
    public void setLayoutManager(GridLayoutManager layoutManager) {
        mGridManager = layoutManager;
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * 设置适配器
     *
     * @param adapter
     */
    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * 开始下拉刷新
     */
    public void startRefresh() {
        if (refreshListener != null) {
            swipeRefreshLayout.setRefreshing(true);
            refreshListener.onRefresh();
            isRefresh = true;
        }
    }

    public interface OnRefreshListener {
        public void onRefresh();
    }

    /**
     * 设置下拉刷新投监听
     *
     * @param listener
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        if (refreshListener != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The swipe gesture already shows the spinner itself, so unlike startRefresh
                    // only the flag and the callback are needed here.
                    isRefresh = true;
                    refreshListener.onRefresh();
                }
            });
        }
    }
    /** 关闭下拉刷新提示 */

    public void stopRefresh() {
        isRefresh = false;
        swipeRefreshLayout.setRefreshing(false);

    }

    /** 上拉加载投监听 */
    public interface OnLoadMoreListener {
        public void loadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        // The scroll listener is added rather than set, so it runs alongside any other scroll
        // listeners on the RecyclerView.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findLastCompletelyVisibleItemPosition returns -1 (NO_POSITION) when no item is
                // fully visible. lastVisibleItem + 1 is then 0, which matches only an empty
                // adapter.
                if (mLinearManager != null) { lastVisibleItem =mLinearManager.findLastCompletelyVisibleItemPosition();
                } else if (mGridManager != null) { lastVisibleItem = mGridManager.findLastCompletelyVisibleItemPosition();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more triggers only when scrolling has come to rest on the adapter's final
                // item. With 20 items, lastVisibleItem must be 19, so 19 + 1 == 20. It also needs
                // canLoadMore to be true and no load-more or refresh already running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == getAdapterCount()
                        && canLoadMore && !isLoadMore && !isRefresh) { loadMoreListener.loadMore();
                    bottom.setVisibility(View.VISIBLE);
                    isLoadMore = true;
                }
            }
        });
    }

    /** 关闭上拉加载 */
    public void stopLoadMore() {
        isLoadMore = false;
        bottom.setVisibility(View.GONE);
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /** 根据当前状态，关闭下拉刷新或上拉加载 */
    public void stopNet() {
        // Closes whichever action is active, so one shared network callback can end the request
        // without knowing which gesture started it.
        if (isRefresh) stopRefresh();
        if (isLoadMore) stopLoadMore();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    /**
     * 展示无数据的view
     * @param num
     * @return
     */
    public boolean shouNoData(int num) {
        // Returns false and shows click_Refresh only when the latest page count num is 0 and the
        // adapter is also empty. With num 0 and 5 items already listed it returns true and hides
        // the text, since earlier data remains. The adapter must be an MDBaseRecyclerAdapter or
        // the cast throws ClassCastException.
        if (num == 0 && getAdapterCount() == 0) {
            ((MDBaseRecyclerAdapter) recyclerView.getAdapter()).refresh();
            click_Refresh.setVisibility(View.VISIBLE);
            return false;
        }
        click_Refresh.setVisibility(View.GONE);
        return true;
    }

    /**
     * 获取适配器的个数
     * @return
     */
    public int getAdapterCount(){
        // RecyclerView.getAdapter returns null before setAdapter, so this and the scroll check
        // above need an adapter set first.
        return recyclerView.getAdapter().getItemCount();
    }
}
