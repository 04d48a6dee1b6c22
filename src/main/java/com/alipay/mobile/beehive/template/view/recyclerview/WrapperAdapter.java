/*
 * Computes every position from counts read live off the owning BosomPullRefreshRecyclerView, so
 * header and footer changes there show up on the next layout. Header and footer views get their
 * own negative view types, remembered in two maps so onCreateViewHolder can find the view again.
 * Item types and holders come from the wrapped adapter.
 */
package com.alipay.mobile.beehive.template.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter a BosomPullRefreshRecyclerView really shows: its header views (the pull-refresh
 * header first), the wrapped adapter's items, its footer views, and last the load-more row, which
 * collapses while load-more is off. Headers, footers and the load-more row take a whole line in
 * grids. Items are bound by the wrapped adapter, whose changes are passed on shifted past the
 * headers; binding any row lets the list load more near its end.
 */
public class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The view types here are far below zero; header and footer types count up from
     * TYPE_FIXED_VIEW and stay below these two until about 268 million views.
     */
    private static final int TYPE_LOAD_MORE = -0x10000000;
    /** The load-more row before a LoadMoreView is set: an empty view. */
    private static final int TYPE_NO_LOAD_MORE = -0x10000001;
    private static final int TYPE_FIXED_VIEW = -0x20000000;

    private final BosomPullRefreshRecyclerView recyclerView;
    private RecyclerView.Adapter wrappedAdapter;
    /**
     * The two maps hold the same pairs both ways and are never cleared, so a view keeps its type
     * for the adapter's life.
     */
    private final Map<View, Integer> fixedViewTypes = new HashMap<View, Integer>();
    private final SparseArray<View> fixedViews = new SparseArray<View>();
    /**
     * The load-more row's layout height, saved when its holder is made and restored when the row
     * shows again after being collapsed to 0.
     */
    private int loadMoreHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    private final RecyclerView.AdapterDataObserver wrappedObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Wrapped positions are shifted past the headers counted at the time of the event.
            notifyItemRangeChanged(positionStart + headers(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + headers(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + headers(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + headers(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A single move maps to notifyItemMoved; a multi-item move has no matching call, so
            // the whole list is refreshed.
            if (itemCount == 1) {
                notifyItemMoved(fromPosition + headers(), toPosition + headers());
            } else {
                notifyDataSetChanged();
            }
        }
    };

    public WrapperAdapter(Context context, BosomPullRefreshRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    private int headers() {
        return recyclerView.getHeaderView().size();
    }

    private boolean isWrappedItem(int position) {
        // Example: with 2 headers and 5 items, positions 2 to 6 are wrapped items.
        return position >= headers() && position < headers() + getWrappedItemCount();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup itemSpans = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Wrapped items keep the span the original lookup gives for their unshifted
                    // position; headers, footers and the load-more row take the full span count.
                    return isWrappedItem(position) ? itemSpans.getSpanSize(position - headers()) : grid.getSpanCount();
                }
            });
        }
    }

    public void setWrappedAdapter(RecyclerView.Adapter adapter) {
        // The old adapter is unregistered first, so its changes stop reaching this adapter.
        if (wrappedAdapter != null) {
            wrappedAdapter.unregisterAdapterDataObserver(wrappedObserver);
        }
        wrappedAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(wrappedObserver);
        }
    }

    public RecyclerView.Adapter getWrappedAdapter() {
        return wrappedAdapter;
    }

    public int getWrappedItemCount() {
        return wrappedAdapter == null ? 0 : wrappedAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        // The trailing 1 is the load-more row, counted even while load-more is off and it is
        // collapsed. Example: 2 headers, 5 items and 1 footer give 9, with the load-more row at
        // position 8.
        return headers() + getWrappedItemCount() + recyclerView.getFooterViews().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int items = headers() + getWrappedItemCount();
        if (position < headers()) {
            return fixedViewType(recyclerView.getHeaderView().get(position));
        } else if (position < items) {
            return wrappedAdapter.getItemViewType(position - headers());
        } else if (position < items + recyclerView.getFooterViews().size()) {
            return fixedViewType(recyclerView.getFooterViews().get(position - items));
        }
        // Continuing the example, position 7 is footer 0, and position 8 falls through to here.
        return recyclerView.mLoadMoreFooter == null ? TYPE_NO_LOAD_MORE : TYPE_LOAD_MORE;
    }

    /** Each header or footer view keeps a view type of its own, as it is its only holder's view. */
    private int fixedViewType(View view) {
        Integer type = fixedViewTypes.get(view);
        if (type == null) {
            // The first view seen gets TYPE_FIXED_VIEW, the second TYPE_FIXED_VIEW + 1, and so on.
            type = TYPE_FIXED_VIEW + fixedViewTypes.size();
            fixedViewTypes.put(view, type);
            fixedViews.put(type, view);
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE || viewType == TYPE_NO_LOAD_MORE) {
            // Both load-more types use the same holder from the list view.
            RecyclerView.ViewHolder holder = recyclerView.getFooterLoadingViewHolder(parent);
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params != null) {
                loadMoreHeight = params.height;
            }
            return holder;
        }
        View fixedView = fixedViews.get(viewType);
        if (fixedView != null) {
            // A view can have only one parent, so it is taken out of any earlier parent before a
            // new holder wraps it.
            if (fixedView.getParent() instanceof ViewGroup) {
                ((ViewGroup) fixedView.getParent()).removeView(fixedView);
            }
            ViewGroup.LayoutParams params = fixedView.getLayoutParams();
            // Full width, keeping the view's own height, or wrap_content when it had no layout
            // params.
            fixedView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height));
            return new BosomPullRefreshRecyclerView.BaseViewHolder(fixedView);
        }
        // Any type not made here belongs to the wrapped adapter.
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind(holder, position, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        bind(holder, position, payloads);
    }

    @SuppressWarnings("unchecked")
    private void bind(final RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (recyclerView.mLoadMoreFooter != null) {
            // autoLoadMore gets every bound position, headers and footers included, before the row
            // itself is bound.
            recyclerView.autoLoadMore(position);
        }
        // Chosen by the holder's view type, not the position, so both load-more types go here.
        if (holder.getItemViewType() == TYPE_LOAD_MORE || holder.getItemViewType() == TYPE_NO_LOAD_MORE) {
            bindLoadMore(holder);
        } else if (isWrappedItem(position)) {
            if (payloads == null) {
                wrappedAdapter.onBindViewHolder(holder, position - headers());
            } else {
                wrappedAdapter.onBindViewHolder(holder, position - headers(), payloads);
            }
            final BosomPullRefreshRecyclerView.OnItemClickListener click = recyclerView.getOnItemClickListener();
            final BosomPullRefreshRecyclerView.OnItemLongClickListener longClick =
                    recyclerView.getOnItemLongClickListener();
            // Listeners are set again on each bind, or cleared when none is registered. The
            // position is read at click time and shifted past the headers, so it stays right after
            // inserts and removals above.
            holder.itemView.setOnClickListener(click == null ? null
                    : v -> click.onItemClick(v, holder.getAdapterPosition() - headers()));
            holder.itemView.setOnLongClickListener(longClick == null ? null
                    : v -> longClick.onItemLongClick(v, holder.getAdapterPosition() - headers()));
        }
    }

    /** The row shows while load-more is on and its status is not gone; else it takes no room. */
    private void bindLoadMore(RecyclerView.ViewHolder holder) {
        LoadMoreView footer = recyclerView.mLoadMoreFooter;
        // A count of 0 from getLoadMoreViewCount, or status STATUS_GONE, hides the row even when a
        // LoadMoreView is set.
        boolean shown = footer != null && recyclerView.getLoadMoreViewCount() != 0
                && footer.getLoadMoreStatus() != LoadMoreView.STATUS_GONE;
        if (shown) {
            footer.convert(holder.itemView);
        }
        holder.itemView.setVisibility(shown ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params != null) {
            // Height 0 together with GONE makes the row take no room; loadMoreHeight puts the
            // height back when it shows again.
            params.height = shown ? loadMoreHeight : 0;
            holder.itemView.setLayoutParams(params);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // In a staggered grid every row except wrapped items spans all columns; the check uses the
        // holder's layout position.
        if (params instanceof StaggeredGridLayoutManager.LayoutParams && !isWrappedItem(holder.getLayoutPosition())) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
        }
    }
}
