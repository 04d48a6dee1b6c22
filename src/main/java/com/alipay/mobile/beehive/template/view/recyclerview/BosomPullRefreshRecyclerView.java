/*
 * Turns a RecyclerView into a pull-to-refresh list with extra header rows, footer rows and an
 * automatic load-more row, all served through one WrapperAdapter that sits around the caller's
 * adapter. Touch handling moves a loading view inside a header container, added as header 0 at
 * construction: releasing it past the refresh distance animates it to the refresh position and
 * calls RefreshListener.onRefresh, and refreshFinished later animates it back, waiting if needed
 * until the loading view's first cycle has shown. Load-more status changes (complete, no more
 * data, fail) and header or footer edits apply at once on the main thread. Otherwise they are
 * queued and retried every 16 ms while another thread, a layout pass or a refresh stands in the
 * way. A refresh hides the load-more row and gives it back once the header has gone back, and a
 * page being loaded blocks starting a refresh. Leaving the window disables load-more and drops the
 * handler's pending callbacks.
 */
package com.alipay.mobile.beehive.template.view.recyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.LayoutManager;
import android.support.v7.widget.RecyclerView.LayoutParams;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.alipay.mobile.antui.basic.AUFrameLayout;
import com.alipay.mobile.antui.load.AbsLoadingView;
import com.alipay.mobile.beehive.R;
import com.alipay.mobile.beehive.template.TemplateCacheHelper;
import com.alipay.mobile.beehive.template.view.AntLoadingView;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.multimedia.sound.APSoundEffectService;
import com.alipay.multimedia.sound.SoundEffect;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public final class BosomPullRefreshRecyclerView extends RecyclerView {

    private static final String TAG = "BosomPullRefreshRecycleView";

    /**
     * How many rows before the last one auto load-more already starts; read by autoLoadMore(int)
     * and set by setPreLoadNumber, which only takes values above 1.
     */
    private int mPreLoadNumber = 0;

    /**
     * Pull distance, already halved, carried over from pointers lifted mid-gesture;
     * onTouchMoveEvent adds it to the current pull, and reset clears it at each gesture end.
     */
    private int mHeightSum = 0;

    /**
     * Height of the fixed header view, taken at each layout and 0 while there is none. Pull
     * heights are measured from it, and a header container bottom at or above it counts as the
     * list being fully at the top.
     */
    private int mFixedHeaderHeight;

    /**
     * Frame holding the fixed header view and the loading view; added as header 0 in init, so its
     * bottom edge moves as the loading view is pulled down.
     */
    private AUFrameLayout mHeaderContainer;

    /**
     * Loading view whose top margin is the pull state: mLoadingViewTopMargin at rest, that plus
     * mRefreshDistance while refreshing, anything between while dragged. Package-private so the
     * nested listeners and animations can move it.
     */
    AbsLoadingView mHeaderLoadingView;

    /**
     * Types of a queued HeaderFooterOp, matched in PostponeOpRunnable.
     */
    private static final int REMOVE_HEADER = 1;
    private static final int ADD_HEADER = 0;
    private static final int ADD_FOOTER = 2;
    private static final int REMOVE_FOOTER = 3;
    private static final int UPDATE_FOOTER = 4;
    /**
     * Sound keys for soundPlay; a separate set from the op types above, even where the values
     * match.
     */
    private static final int RESET_KEY = 2;
    private static final int TRIGGER_KEY = 1;

    /**
     * Cap on how far below the fixed header the loading view can be pulled, from a dimension
     * resource.
     */
    private int mMaxPullDistance;
    /**
     * Pull past the fixed header needed to trigger a refresh, and also the loading view's drop at
     * the refresh position. Read from resources in init and, if that gives 0, replaced by the
     * loading view's measured height in onLayout.
     */
    int mRefreshDistance;
    /**
     * Rest top margin, the fixed header's height minus the loading view's height, so the loading
     * view's bottom lines up with the fixed header's bottom. Example: a 200 px fixed header and an
     * 80 px loading view give 120.
     */
    int mLoadingViewTopMargin;

    /**
     * Y where the first and second pointer started counting toward the pull; -1 means not recorded
     * yet, and onTouchMoveEvent then takes the current Y.
     */
    private float mFirstMotionY = -1;
    private float mSecondMotionY = -1;

    private View mFixedHeaderView;

    /**
     * Pending retry of notifyLoadMoreToLoading, posted when it was called during a layout pass;
     * removed at each new call so at most one waits.
     */
    private ClickNotifyRunnable mClickNofity;

    /**
     * 是否还可以继续加载下一页
     */
    private boolean mNextLoadEnable = false;

    /**
     * 是否开启列表滚动到底部加载更多功能
     */
    private boolean mLoadMoreEnable  = false;
    /**
     * 是否正在加载
     */
    private boolean mLoading    = false;

    /**
     * Lets a tap on a failed load-more row start loading again; checked by
     * LoadMoreFooterClickListener.
     */
    boolean mEnableLoadMoreFailedClick = false;
    /**
     * 提供加载监听
     */
    BosomPullRefreshRecyclerView.RequestLoadMoreListener mRequestLoadMoreListener;

    BosomPullRefreshRecyclerView.RefreshListener mRefreshListener;

    private OnItemClickListener mOnItemClickListener;

    private OnItemLongClickListener mOnItemLongClickListener;

    private APSoundEffectService mSoundService;

    private SoundEffect mSoundTrigger;

    private SoundEffect mSoundReset;

    /**
     * Latest runnable draining mHeaderFooterPostponeOps; executePostponeOp replaces it and removes
     * the old one's delayed retry first.
     */
    private PostponeOpRunnable executePostponeHeaderFooterOp;

    /**
     * Set when loadMoreOnceCompleteInternal rebinds a visible load-more row; the next autoLoadMore
     * call that reaches the check only clears it instead of asking for a page.
     */
    private boolean mPreventAutoLoad = false;

    /**
     * Created once and reused for the 3-second fallback that forces the header back after
     * refreshFinished.
     */
    private RefreshDelayRunnable mDelayRunnable = null;

    /**
     * Style name passed to the loading view's initAnimation at each pull move and at startRefresh;
     * changed only by setLoadingView with a non-empty, different style.
     */
    private String currentStyle = "_BLUE";

    /**
     * Without a user id isPlaySound returns false, so no sound plays; it is also the seed of the
     * sound behaviour log.
     */
    private String mUserId;

    /**
     * Header views in adapter order; mHeaderCount mirrors the size and is updated right after each
     * change, the same as the footers below.
     */
    private List<View> mHeaderViews = new LinkedList();

    private List<View> mFooterViews = new LinkedList();

    private int mHeaderCount = 0;

    private int mFooterCount = 0;

    /**
     * One pending load-more status change shared by the complete, no-more-data and fail paths;
     * each new call removes the pending one, so only the latest status gets applied.
     */
    private Runnable mLoadStatusSwitch;

    /**
     * Main-thread handler for deferred status changes, click retries and postponed header or
     * footer ops; cleared in onDetachedFromWindow.
     */
    Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Header and footer changes asked for during a layout pass, run in arrival order by
     * PostponeOpRunnable.
     */
    final Queue<HeaderFooterOp> mHeaderFooterPostponeOps = new LinkedList();

    /**
     * Set by notifyLoadMoreToLoading so the next autoLoadMore asks for a page even when the
     * wrapped adapter has no items; cleared as soon as it does.
     */
    private boolean mNotifyToLoadMore = false;

    /**
     * The adapter RecyclerView really holds; it lays out headers, wrapped items, footers and the
     * load-more row.
     */
    WrapperAdapter mParentAdapter;

    LoadMoreView mLoadMoreFooter;

    private Map<String, String> extInfo = new HashMap();

    /**
     * True from a down or move, while the list was at the top or a pull was under way, until up or
     * cancel; onLayout does not snap the loading view back to rest during it.
     */
    boolean mIsTouching;
    /**
     * True from the refresh trigger until refreshFinishLayoutAction; touches then go straight to
     * RecyclerView, and load-more status changes wait.
     */
    private boolean mIsRefreshing;
    /**
     * Set once the caller finished the refresh; HeaderLoadingListener uses it to end a refresh
     * whose release waited for the first loading cycle.
     */
    boolean mRefreshFinished;
    /**
     * Marks that a refresh hid the load-more row, so RefreshFinishListener calls recoverLoadMore
     * once the header is back.
     */
    boolean isMutualLoadMore = false;

    private Animation.AnimationListener releaseToRefreshAnimListener = new ReleaseToRefreshListener(this);
    private RefreshFinishListener mRefreshFinishAnimationListener;

    private SelectionListener mSelectionListener;

    /**
     * Each constructor runs init, which adds the header container as header 0 and thereby creates
     * a LinearLayoutManager, if none is set yet, and the WrapperAdapter.
     */
    public BosomPullRefreshRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public BosomPullRefreshRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BosomPullRefreshRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The style takes effect at the next initAnimation, on a pull move or startRefresh. An empty
     * or equal style keeps the current one, and a color of 0 leaves the background as it is.
     */
    public final void setLoadingView(@ColorInt int backgroundColor, String style) {
        if ((!TextUtils.equals(style, this.currentStyle)) && (!TextUtils.isEmpty(style))) {
            this.currentStyle = style;
        }

        if (backgroundColor != 0) {
            mHeaderContainer.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Swaps in another loading view: the old one leaves the container, the new one gets the header
     * listener and is added centered horizontally. Its top margin is set at the next layout that
     * finds it neither touched nor refreshing.
     */
    public final void setLoadingView(@ColorInt int backgroundColor, AbsLoadingView loadingView) {
        if (loadingView != null) {
            mHeaderContainer.removeView(mHeaderLoadingView);
            FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            progressLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            mHeaderLoadingView = loadingView;
            initLoadingListener();
            mHeaderContainer.addView(mHeaderLoadingView, progressLayoutParams);
        }
        if (backgroundColor != 0) {
            mHeaderContainer.setBackgroundColor(backgroundColor);
        }
    }

    public final AbsLoadingView getLoadingView() {
        return mHeaderLoadingView;
    }

    public final void setLoadingText(String loadingText) {
        mHeaderLoadingView.setLoadingText(loadingText);
    }

    /**
     * Has to run for each loading view put in the header, since a refresh finished before the
     * first loading cycle is released only through onLoadingAppeared.
     */
    private void initLoadingListener() {
        mHeaderLoadingView.setLoadingListener(new HeaderLoadingListener(this));
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // An IllegalArgumentException from RecyclerView's own interception is logged, and the
        // touch is then not intercepted.
        boolean result = false;
        try {
            result = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException exception) {
            LoggerFactory.getTraceLogger().error(TAG, exception);
        }
        return result;
    }

    @Override
    protected final void onDetachedFromWindow() {
        // Hides the load-more row and drops every callback on mUiHandler: deferred status changes,
        // click retries and postponed header or footer ops. Runnables posted on the view itself,
        // the 3-second refresh fallback and the load-more request, go through View.post instead.
        super.onDetachedFromWindow();
        setEnableLoadMore(false);
        mUiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Counts down past zero-height header rows above the first visible one, so a list whose only
     * rows above are collapsed headers still counts as at the top. Example: first visible 2, with
     * headers at 0 and 1 both laid out 0 px high, gives 0. Rows the layout manager has not laid
     * out are not counted down.
     */
    private int getRealFirstVisiblePosition() {
        int firstVisiblePosition = getFirstVisiblePosition();
        // 不计入首个可见项之前高度为0的头部视图
        if (firstVisiblePosition <= getHeaderCount()) {
            int position = firstVisiblePosition;
            LayoutManager lp = getLayoutManager();
            if (lp != null) {
                for (int i = firstVisiblePosition - 1; i >= 0; i--) {
                    View child = lp.findViewByPosition(i);
                    if (child != null && child.getHeight() == 0) {
                        position--;
                    }
                }
            }
            firstVisiblePosition = position;
        }
        return firstVisiblePosition;
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            super.onLayout(changed, l, t, r, b);
            // A refresh distance of 0 falls back to the loading view's measured height.
            if (mRefreshDistance == 0) {
                mRefreshDistance = mHeaderLoadingView.getMeasuredHeight();
            }
            // Kept to tell whether the fixed header's height changed in this layout.
            int previousFixedHeaderHeight = mFixedHeaderHeight;
            if (mFixedHeaderView != null) {
                mFixedHeaderHeight = mFixedHeaderView.getHeight();
            }

            // Before the loading view has a height its rest margin cannot be computed.
            if (mHeaderLoadingView == null || mHeaderLoadingView.getHeight() <= 0) {
                return;
            }
            mLoadingViewTopMargin = mFixedHeaderHeight - mHeaderLoadingView.getHeight();
            MarginLayoutParams marginLayoutParams =
                    (MarginLayoutParams) mHeaderLoadingView.getLayoutParams();
            // With no touch and no refresh the loading view snaps to its rest margin.
            if (marginLayoutParams != null && !mIsTouching && !mIsRefreshing
                    && marginLayoutParams.topMargin != mLoadingViewTopMargin) {
                marginLayoutParams.topMargin = mLoadingViewTopMargin;
                mHeaderLoadingView.setLayoutParams(marginLayoutParams);
            } else if (marginLayoutParams != null && previousFixedHeaderHeight != 0
                    && previousFixedHeaderHeight != mFixedHeaderHeight) {
                // During a pull or refresh, a change of the fixed header's height moves the
                // loading view by the same amount, keeping the pulled distance. Example: the
                // header going from 200 to 240 px moves a margin of 170 to 210.
                marginLayoutParams.topMargin =
                        marginLayoutParams.topMargin + (this.mFixedHeaderHeight - previousFixedHeaderHeight);
                mHeaderLoadingView.setLayoutParams(marginLayoutParams);
            } else {
                // Reached while refreshing only when the fixed header had no height before, so the
                // loading view is put straight at the refresh position.
                if (marginLayoutParams != null && mIsRefreshing
                        && previousFixedHeaderHeight != mFixedHeaderHeight) {
                    marginLayoutParams.topMargin = mLoadingViewTopMargin + mRefreshDistance;
                    mHeaderLoadingView.setLayoutParams(marginLayoutParams);
                }
            }
        } catch (Throwable e) {
            // Any failure in layout is logged and reported to the monitor with its message instead
            // of being thrown; extInfo is reused, so it is cleared first.
            LoggerFactory.getTraceLogger().error(TAG, e);
            extInfo.clear();
            extInfo.put("exception", e.getMessage());
            LoggerFactory.getMonitorLogger().mtBizReport("BIZ_BEEHIVE", TAG, "500", extInfo);
        }

    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean result;
        // Pull handling applies only when the list is at its top or a pull is already under way;
        // otherwise RecyclerView handles the gesture alone.
        if (mIsTouching || getRealFirstVisiblePosition() <= 0) {
            // ACTION_UP and ACTION_CANCEL end the gesture and clear the recorded pointer origins
            // before the switch below reads them.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mIsTouching = false;
                reset();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                mIsTouching = true;
                // A return animation still running is cancelled so the drag goes on from where the
                // loading view is now; during a refresh it is left alone.
                Animation animation = mHeaderLoadingView.getAnimation();
                if (!mIsRefreshing && animation instanceof LoadingViewAnimation) {
                    ((LoadingViewAnimation) animation).cancel();
                    mHeaderLoadingView.setAnimation(null);
                }
            }
            // While refreshing, events only update the touching flag above and then scroll the
            // list normally.
            if (mIsRefreshing) {
                result = super.onTouchEvent(event);
            } else {
                // Masking yields the action without the pointer index, which pointer-down and
                // pointer-up events carry in their upper bits.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // A down is recorded only while the whole fixed header is on screen, that is,
                    // the container's bottom is at least the fixed header's height.
                    if (mHeaderContainer.getBottom() >= mFixedHeaderHeight) {
                        mFirstMotionY = event.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Clears the pointer origins, then upToRefresh starts the refresh, animates a
                    // short pull back, or resets an unpulled header.
                    reset();
                    upToRefresh();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move used by onTouchMoveEvent for the pull returns here without reaching
                    // RecyclerView; one it declines scrolls the list.
                    if (mHeaderContainer.getBottom() >= mFixedHeaderHeight) {
                        result = true;
                        if (!onTouchMoveEvent(event)) {
                            result = super.onTouchEvent(event);
                        }
                        return result;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    int index = event.getActionIndex();
                    onSecondaryPointerDown(event, index);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Falls through to the default, and the event also reaches RecyclerView below.
                    onSecondaryPointerUp(event);
                default:
                }
                result = super.onTouchEvent(event);
            }
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }



    /**
     * 非包装适配器会被放入包装适配器中，以便显示头部、底部及加载更多视图
     */
    @Override
    public final void setAdapter(RecyclerView.Adapter adapter) {
        // The first call installs the wrapper: the given WrapperAdapter, or a new one built on
        // this view. Later calls with a WrapperAdapter replace the wrapper but carry over its
        // wrapped adapter; later calls with any other adapter become the wrapped adapter and
        // refresh the wrapper. Since init already creates a wrapper, calls made after construction
        // take one of the later branches.
        if (mParentAdapter == null) {
            if (adapter instanceof WrapperAdapter) {
                mParentAdapter = (WrapperAdapter) adapter;
                super.setAdapter(adapter);
            } else {
                mParentAdapter = new WrapperAdapter(this.getContext(), this);
                super.setAdapter(mParentAdapter);
            }
            // The wrapper also gets the layout manager.
            LayoutManager layoutManager = getLayoutManager();
            if (layoutManager != null) {
                mParentAdapter.setLayoutManager(layoutManager);
            }
        } else if (adapter instanceof WrapperAdapter) {
            WrapperAdapter former = mParentAdapter;
            mParentAdapter = (WrapperAdapter) adapter;
            mParentAdapter.setWrappedAdapter(former.getWrappedAdapter());
            super.setAdapter(adapter);
        } else {
            mParentAdapter.setWrappedAdapter(adapter);
            mParentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final RecyclerView.Adapter getAdapter() {
        // Returns the caller's wrapped adapter, not the wrapper RecyclerView holds; null before
        // any wrapper exists.
        return mParentAdapter == null ? null : mParentAdapter.getWrappedAdapter();
    }

    @Override
    public final void setLayoutManager(LayoutManager layout) {
        // Forwards the manager to the wrapper as well, which may not exist yet when this runs
        // during construction.
        super.setLayoutManager(layout);
        if (mParentAdapter != null) {
            mParentAdapter.setLayoutManager(layout);
        }
    }

    public final void addOnScrollListenerEx(BosomPullRefreshRecyclerView.OnScrollListenerEx onScrollListener) {
        // Each call adds a new wrapper, so adding the same listener twice delivers each scroll
        // event to it twice.
        addOnScrollListener(new ScrollListenerWrapper(this, onScrollListener));
    }

    final List<View> getHeaderView() {
        return mHeaderViews;
    }

    final List<View> getFooterViews() {
        return mFooterViews;
    }

    final boolean hasHeader() {
        return mHeaderViews.isEmpty();
    }

    final boolean hasFooter() {
        return mFooterViews.isEmpty();
    }

    public final int getHeaderCount() {
        return mHeaderCount;
    }

    public final int getFooterCount() {
        return mFooterCount;
    }

    /**
     * Creates a LinearLayoutManager and a WrapperAdapter if none exist, ignores a view that is
     * already a header, and during a layout pass queues the insert instead of touching the
     * adapter. Ops queued before are run first in both branches, so changes keep their call order.
     */
    public final void addHeaderView(int insertPosition, View headerView) {
        if (mParentAdapter == null) {
            if (getLayoutManager() == null) {
                setLayoutManager(new LinearLayoutManager(getContext()));
            }
            setAdapter(new WrapperAdapter(getContext(), this));
        }
        if (mHeaderViews.indexOf(headerView) < 0) {
            if (isComputingLayout()) {
                HeaderFooterOp op = new HeaderFooterOp(this, (byte) 0);
                op.type = ADD_HEADER;
                op.position = insertPosition;
                op.view = headerView;
                mHeaderFooterPostponeOps.offer(op);
                // Tries the queue now; if the layout pass is still running the runnable retries
                // every 16 ms.
                executePostponeOp();
            } else {
                executePostponeOp();
                addHeaderInternal(insertPosition, headerView);
            }
        }
    }

    /**
     * Positions outside 0 to size are dropped without effect. The wrapped adapter is notified of a
     * full change as well as the wrapper getting the insert.
     */
    final void addHeaderInternal(int insertPosition, View headerView) {
        if ((insertPosition >= 0) && (insertPosition <= mHeaderViews.size())) {
            mHeaderViews.add(insertPosition, headerView);
            mHeaderCount = mHeaderViews.size();
            if (mParentAdapter != null) {
                if (mParentAdapter.getWrappedAdapter() != null) {
                    mParentAdapter.getWrappedAdapter().notifyDataSetChanged();
                }
                // A header's index is its adapter position, since headers come first.
                mParentAdapter.notifyItemInserted(insertPosition);
            }
        }
    }

    public final void addHeaderView(View headerView) {
        this.addHeaderView(getHeaderCount(), headerView);
    }

    public final void addFooterView(View footerView) {
        this.addFooterView(getFooterCount(), footerView);
    }

    /**
     * Same flow as addHeaderView, with footers.
     */
    public final void addFooterView(int insertPosition, View footerView) {
        if (mParentAdapter == null) {
            if (getLayoutManager() == null) {
                setLayoutManager(new LinearLayoutManager(getContext()));
            }
            setAdapter(new WrapperAdapter(getContext(), this));
        }
        if (this.mFooterViews.indexOf(footerView) < 0) {
            if (isComputingLayout()) {
                HeaderFooterOp op = new HeaderFooterOp(this, (byte) 0);
                op.type = ADD_FOOTER;
                op.position = insertPosition;
                op.view = footerView;
                this.mHeaderFooterPostponeOps.offer(op);
                executePostponeOp();
            } else {
                executePostponeOp();
                addFooterInternal(insertPosition, footerView);
            }
        }
    }

    /**
     * Footers sit after the headers and wrapped items. Example: 2 headers, 10 items and
     * insertPosition 0 notify position 12.
     */
    final void addFooterInternal(int insertPosition, View footerView) {
        if ((insertPosition >= 0) && (insertPosition <= mFooterViews.size())) {
            mFooterViews.add(insertPosition, footerView);
            mFooterCount = mFooterViews.size();
            if (mParentAdapter != null) {
                if (mParentAdapter.getWrappedAdapter() != null) {
                    mParentAdapter.getWrappedAdapter().notifyDataSetChanged();
                }
                int position =
                        getHeaderCount() + mParentAdapter.getWrappedItemCount() + insertPosition;
                mParentAdapter.notifyItemInserted(position);
            }
        }
    }

    public final void removeHeaderView(View headerView) {
        if (isComputingLayout()) {
            HeaderFooterOp op = new HeaderFooterOp(this, (byte) 0);
            op.type = REMOVE_HEADER;
            op.view = headerView;
            this.mHeaderFooterPostponeOps.offer(op);
            executePostponeOp();
        } else {
            executePostponeOp();
            removeHeaderInternal(headerView);
        }
    }

    /**
     * The header list only changes when the wrapper exists, because the && stops before remove
     * otherwise.
     */
    private void removeHeaderInternal(View headerView) {
        int position = mHeaderViews.indexOf(headerView);
        if ((position >= 0) && (mParentAdapter != null) && mHeaderViews.remove(headerView)) {
            mHeaderCount = mHeaderViews.size();
            mParentAdapter.notifyItemRemoved(position);
        }
    }

    public final void removeFooterView(View footerView) {
        if (isComputingLayout()) {
            HeaderFooterOp op = new HeaderFooterOp(this, (byte) 0);
            op.type = REMOVE_FOOTER;
            op.view = footerView;
            this.mHeaderFooterPostponeOps.offer(op);
            executePostponeOp();
        } else {
            executePostponeOp();
            removeFooterInternal(footerView);
        }
    }

    private void removeFooterInternal(View footerView) {
        int position = this.mFooterViews.indexOf(footerView);
        if ((position >= 0) && (mParentAdapter != null) && this.mFooterViews.remove(footerView)) {
            mFooterCount = mFooterViews.size();
            // The footer's old position: headers, then wrapped items, then its index among the
            // footers.
            int removePosition =
                    getHeaderCount() + this.mParentAdapter.getWrappedItemCount() + position;
            mParentAdapter.notifyItemRemoved(removePosition);
        }
    }

    public final void updateFooterView(View footerView) {
        if (isComputingLayout()) {
            HeaderFooterOp op = new HeaderFooterOp(this, (byte) 0);
            op.type = UPDATE_FOOTER;
            op.view = footerView;
            this.mHeaderFooterPostponeOps.offer(op);
            executePostponeOp();
        } else {
            executePostponeOp();
            updateFooterViewInternal(footerView);
        }
    }

    /**
     * The payload object asks for a partial rebind of that one row instead of a full change.
     */
    private void updateFooterViewInternal(View footerView) {
        int position = this.mFooterViews.indexOf(footerView);
        if ((position >= 0) && (mParentAdapter != null)) {
            int updatePosition =
                    getHeaderCount() + this.mParentAdapter.getWrappedItemCount() + position;
            mParentAdapter.notifyItemRangeChanged(updatePosition, 1, new Object());
        }
    }

    /**
     * For a staggered grid the smallest valid position over all spans is taken; any other layout
     * manager, or none, gives -1.
     */
    public final int getFirstVisiblePosition() {
        LayoutManager manager = getLayoutManager();
        int findFirstVisibleItemPosition;
        if ((manager instanceof LinearLayoutManager)) {
            findFirstVisibleItemPosition =
                    ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        } else if ((manager instanceof StaggeredGridLayoutManager)) {
            StaggeredGridLayoutManager staggeredGridLayoutManager =
                    (StaggeredGridLayoutManager) manager;
            int[] positions = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findFirstVisibleItemPositions(positions);
            findFirstVisibleItemPosition = getTheSmallestNumber(positions);
        } else {
            findFirstVisibleItemPosition = -1;
        }
        return findFirstVisibleItemPosition;
    }

    /**
     * For a staggered grid the largest position over the spans is taken; any other layout manager,
     * or none, gives -1.
     */
    public final int getLastVisiblePosition() {
        LayoutManager manager = getLayoutManager();
        int findLastVisibleItemPosition;
        if ((manager instanceof LinearLayoutManager)) {
            findLastVisibleItemPosition =
                    ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if ((manager instanceof StaggeredGridLayoutManager)) {
            StaggeredGridLayoutManager staggeredGridLayoutManager =
                    (StaggeredGridLayoutManager) manager;
            int[] positions = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findLastVisibleItemPositions(positions);
            findLastVisibleItemPosition = getTheBiggestNumber(positions);
        } else {
            findLastVisibleItemPosition = -1;
        }
        return findLastVisibleItemPosition;
    }

    /**
     * Adds 1 for the load-more row whether or not it is shown. Example: 2 headers, 10 items and 1
     * footer give 14; 0 while there is no wrapper.
     */
    public final int getItemCount() {
        int count = 0;
        if (mParentAdapter != null) {
            count = mParentAdapter.getWrappedItemCount() + getHeaderCount() + getFooterCount() + 1;
        }
        return count;
    }

    /**
     * Assumes visible positions are contiguous. Example: first 3 and last 8 give 6.
     */
    public final int getVisibleItemCount() {
        return getLastVisiblePosition() - getFirstVisiblePosition() + 1;
    }

    public final boolean isLoadMoreEnable() {
        return mLoadMoreEnable;
    }

    public final boolean isLoading() {
        return this.mLoading;
    }

    public final void enableLoadMoreFailedClick(boolean enable) {
        this.mEnableLoadMoreFailedClick = enable;
    }

    /**
     * Turns load-more on and allows the next page; no notify is sent here, so the row shows up at
     * the next bind.
     */
    private void openLoadMore(BosomPullRefreshRecyclerView.RequestLoadMoreListener requestLoadMoreListener) {
        this.mRequestLoadMoreListener = requestLoadMoreListener;
        this.mNextLoadEnable = true;
        this.mLoadMoreEnable = true;
        this.mLoading = false;
    }

    /**
     * Needs both a listener and a footer. Shows the load-more row in its default state again and
     * allows the next page, rebinding it only outside a layout pass.
     */
    public final void recoverLoadMore() {
        if ((mRequestLoadMoreListener != null) && (mLoadMoreFooter != null)) {
            mLoading = false;
            this.mNextLoadEnable = true;
            mLoadMoreFooter.setLoadMoreEndGone(false);
            mLoadMoreFooter.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
            if ((getLoadMoreViewPosition() < this.getItemCount()) && !isComputingLayout() &&
                    mParentAdapter != null) {
                this.mParentAdapter.notifyItemChanged(getLoadMoreViewPosition(), new Object());
            }
        }
    }

    /**
     * 1 when the row is part of the adapter: a listener set, load-more on, and then either the
     * next page allowed, no footer object, or a footer not marked end-gone. So no-more-data with
     * the footer gone gives 0, while no-more-data with the footer shown keeps 1.
     */
    final int getLoadMoreViewCount() {
        return (mRequestLoadMoreListener != null) && mLoadMoreEnable && (mNextLoadEnable
                || (mLoadMoreFooter == null) || !mLoadMoreFooter.isLoadEndMoreGone()) ? 1 : 0;
    }

    /**
     * Index of the load-more row, right after the last footer, which with getItemCount's extra 1
     * is the last position. Example: 2 headers, 10 items and 1 footer give 13.
     */
    private int getLoadMoreViewPosition() {
        int wrappedItemCount = mParentAdapter != null ? mParentAdapter.getWrappedItemCount() : 0;
        return getHeaderCount() + wrappedItemCount + getFooterCount();
    }

    /**
     * Compares the row count before and after the switch; only a change from 1 to 0 or from 0 to 1
     * updates the footer. The row is rebound only if it is the last visible row and no layout pass
     * runs.
     */
    public final void setEnableLoadMore(boolean enable) {
        if ((mParentAdapter != null) && (mLoadMoreFooter != null)) {
            int oldLoadMoreCount = getLoadMoreViewCount();
            this.mLoadMoreEnable = enable;
            int newLoadMoreCount = getLoadMoreViewCount();
            if (oldLoadMoreCount == 1) {
                if (newLoadMoreCount == 0) {
                    mLoadMoreFooter.setLoadMoreEndGone(true);
                    mLoadMoreFooter.setLoadMoreStatus(LoadMoreView.STATUS_GONE);
                    if ((this.getLastVisiblePosition() ==
                            this.getLoadMoreViewPosition()) && !isComputingLayout()) {
                        mParentAdapter.notifyItemChanged(getLoadMoreViewPosition(), new Object());
                    }
                }
            } else if (newLoadMoreCount == 1) {
                mLoadMoreFooter.setLoadMoreEndGone(false);
                mLoadMoreFooter.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
                if ((this.getLastVisiblePosition() ==
                        this.getLoadMoreViewPosition()) && !isComputingLayout()) {
                    mParentAdapter.notifyItemChanged(getLoadMoreViewPosition(), new Object());
                }
            }
        }
    }

    /**
     * Starts loading once the bound position is within mPreLoadNumber of the last position.
     * Example: 14 items and mPreLoadNumber 0 start at position 13; with 3 they start at position
     * 10.
     */
    final void autoLoadMore(int position) {
        if (position >= this.getItemCount() - 1 - this.mPreLoadNumber) {
            this.autoLoadMore();
        }
    }

    /**
     * Needs the row present, its status default and no skip pending, plus wrapped items or a
     * forced notify. The status turns to loading, and the request is posted only if mLoading was
     * false, so one request waits until complete, no-more-data or fail clears mLoading.
     */
    private void autoLoadMore() {
        if (getLoadMoreViewCount() != 0) {
            if ((mLoadMoreFooter.getLoadMoreStatus() == LoadMoreView.STATUS_DEFAULT) && !mPreventAutoLoad) {
                if (((mParentAdapter != null) &&
                        (mParentAdapter.getWrappedItemCount() > 0)) || mNotifyToLoadMore) {
                    mLoadMoreFooter.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
                    this.mNotifyToLoadMore = false;
                    if (!mLoading) {
                        mLoading = true;
                        this.post(new AutoLoadMoreRunnable(this));
                    }
                }
            } else {
                // A status other than default, or a pending skip, clears the skip, so the skip
                // lasts for one call that reaches this check.
                mPreventAutoLoad = false;
            }
        }
    }

    /**
     * Values of 1 or less are ignored and the previous number stays.
     */
    public final void setPreLoadNumber(int preLoadNumber) {
        if (preLoadNumber > 1) {
            this.mPreLoadNumber = preLoadNumber;
        }
    }

    public final void loadMoreNoMoreData() {
        loadMoreNoMoreData(false);
    }

    /**
     * Does nothing while load-more is off. Off the main thread, during a layout pass or during a
     * refresh, the change is posted and retried every 16 ms until it applies; any status change
     * still pending is replaced.
     */
    public final void loadMoreNoMoreData(boolean isFooterGone) {
        if (isLoadMoreEnable()) {
            boolean needPostUI;
            if (Looper.myLooper() != Looper.getMainLooper()) {
                needPostUI = true;
            } else {
                needPostUI = false;
            }
            if (mLoadStatusSwitch != null) {
                mUiHandler.removeCallbacks(mLoadStatusSwitch);
            }
            if (needPostUI || isComputingLayout() || mIsRefreshing) {
                mLoadStatusSwitch = new LoadMoreNoMoreRunnable(this, isFooterGone);
                mUiHandler.post(mLoadStatusSwitch);
            } else {
                loadMoreNoMoreDataInternal(isFooterGone);
            }
        }
    }

    /**
     * Returns false only to ask for a retry; true also when there is nothing to change, such as no
     * wrapper or no load-more row.
     */
    final boolean loadMoreNoMoreDataInternal(boolean isFooterGone) {
        boolean result = true;
        if (isComputingLayout() || mIsRefreshing) {
            result = false;
        } else if ((mParentAdapter != null) && (getLoadMoreViewCount() != 0)) {
            mLoading = false;
            mNextLoadEnable = false;
            // With the footer gone, end-gone together with mNextLoadEnable false makes
            // getLoadMoreViewCount 0, so nothing auto-loads until recoverLoadMore.
            mLoadMoreFooter.setLoadMoreEndGone(isFooterGone);
            if (isFooterGone) {
                mLoadMoreFooter.setLoadMoreStatus(LoadMoreView.STATUS_GONE);
                // The gone row is rebound whether or not it is visible; the shown end row is
                // rebound only when it is the last visible row.
                if (getLoadMoreViewPosition() < getItemCount()) {
                    mParentAdapter.notifyItemChanged(getLoadMoreViewPosition(), new Object());
                }
            } else {
                mLoadMoreFooter.setLoadMoreStatus(LoadMoreView.STATUS_END);
                if (getLastVisiblePosition() == getLoadMoreViewPosition()) {
                    mParentAdapter.notifyItemChanged(getLoadMoreViewPosition(), new Object());
                }
            }
        }
        return result;
    }

    public final void loadMoreOnceComplete() {
        if (isLoadMoreEnable()) {
            boolean needPostUI;
            if (Looper.myLooper() != Looper.getMainLooper()) {
                needPostUI = true;
            } else {
                needPostUI = false;
            }
            if (mLoadStatusSwitch != null) {
                mUiHandler.removeCallbacks(mLoadStatusSwitch);
            }
            if (needPostUI || isComputingLayout() || mIsRefreshing) {
                mLoadStatusSwitch = new LoadMoreCompleteRunnable(this, (byte) 0);
                mUiHandler.post(mLoadStatusSwitch);
            } else {
                loadMoreOnceCompleteInternal();
            }
        }
    }

    /**
     * Allows the next page and puts the row back to default. When the row is on screen it is
     * rebound with a skip set, so that the next autoLoadMore call does not at once ask for another
     * page.
     */
    final boolean loadMoreOnceCompleteInternal() {
        boolean result = true;
        if (isComputingLayout() || mIsRefreshing) {
            result = false;
        } else if ((mParentAdapter != null) && (getLoadMoreViewCount() != 0)) {
            mLoading = false;
            mNextLoadEnable = true;
            mLoadMoreFooter.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
            if ((getLastVisiblePosition() == this.getLoadMoreViewPosition())) {
                mPreventAutoLoad = true;
                mParentAdapter.notifyItemChanged(getLoadMoreViewPosition(), new Object());
            } else {
                mPreventAutoLoad = false;
            }
        }
        return result;
    }

    public final void loadMoreFail() {
        if (isLoadMoreEnable()) {
            boolean needPostUI;
            if (Looper.myLooper() != Looper.getMainLooper()) {
                needPostUI = true;
            } else {
                needPostUI = false;
            }
            if (mLoadStatusSwitch != null) {
                mUiHandler.removeCallbacks(mLoadStatusSwitch);
            }
            if (needPostUI || isComputingLayout() || mIsRefreshing) {
                mLoadStatusSwitch = new LoadMoreFailRunnable(this, (byte) 0);
                mUiHandler.post(mLoadStatusSwitch);
            } else {
                loadMoreFailInternal();
            }
        }
    }

    /**
     * Clears mLoading but keeps mNextLoadEnable, so the row stays; the failed status stops
     * auto-load until notifyLoadMoreToLoading resets it, from the caller or from a tap when
     * enabled.
     */
    final boolean loadMoreFailInternal() {
        boolean result = true;
        if (isComputingLayout() || mIsRefreshing) {
            result = false;
        } else if ((mParentAdapter != null) && (getLoadMoreViewCount() != 0)) {
            mLoading = false;
            mLoadMoreFooter.setLoadMoreStatus(LoadMoreView.STATUS_FAIL);
            if ((getLastVisiblePosition() == this.getLoadMoreViewPosition())) {
                mParentAdapter.notifyItemChanged(this.getLoadMoreViewPosition(), new Object());
            }
        }
        return result;
    }

    /**
     * Puts the row back to default and sets mNotifyToLoadMore, so the next autoLoadMore asks for a
     * page even on an empty list. A row already loading is left as it is.
     */
    public final void notifyLoadMoreToLoading() {
        if (mClickNofity != null) {
            mUiHandler.removeCallbacks(mClickNofity);
        }
        if (!this.isComputingLayout()) {
            // A footer that is already loading is not reset.
            if ((mParentAdapter != null) && (mLoadMoreFooter != null) &&
                    (mLoadMoreFooter.getLoadMoreStatus() != LoadMoreView.STATUS_LOADING)) {
                mLoadMoreFooter.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
                if ((this.getLastVisiblePosition() == this.getLoadMoreViewPosition())) {
                    mParentAdapter.notifyItemChanged(getLoadMoreViewPosition(), new Object());
                }
                mNotifyToLoadMore = true;
            }
        } else if (isLoadMoreEnable()) {
            mClickNofity = new ClickNotifyRunnable(this, (byte) 0);
            mUiHandler.post(mClickNofity);
        }
    }

    /**
     * Largest value; -1 for a null or empty array or when each span reports -1.
     */
    private int getTheBiggestNumber(int[] numbers) {
        int tmp = -1;
        if ((numbers == null) || (numbers.length == 0)) {
            tmp = -1;
        } else {
            for (int num : numbers) {
                if (num > tmp) {
                    tmp = num;
                }
            }
        }
        return tmp;
    }

    /**
     * Smallest non-negative value. Example: spans reporting -1, 4 and 2 give 2; all -1 give -1.
     */
    private int getTheSmallestNumber(int[] numbers) {
        int tmp = -1;
        if ((numbers == null) || (numbers.length == 0)) {
            tmp = -1;
        } else {
            for (int num : numbers) {
                // 忽略无效位置(-1)，取最小的有效位置
                if (num >= 0 && (tmp < 0 || num < tmp)) {
                    tmp = num;
                }
            }
        }
        return tmp;
    }

    /**
     * Setting the listener is also what turns load-more on.
     */
    public final void setOnLoadMoreListener(BosomPullRefreshRecyclerView.RequestLoadMoreListener requestLoadMoreListener) {
        openLoadMore(requestLoadMoreListener);
    }

    public final void setSelectionListener(BosomPullRefreshRecyclerView.SelectionListener listener) {
        mSelectionListener = listener;
    }

    public final void setRefreshListener(BosomPullRefreshRecyclerView.RefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    public final void setOnItemClickListener(@Nullable BosomPullRefreshRecyclerView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public final void setOnItemLongClickListener(BosomPullRefreshRecyclerView.OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public final BosomPullRefreshRecyclerView.OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public final BosomPullRefreshRecyclerView.OnItemLongClickListener getOnItemLongClickListener() {
        return mOnItemLongClickListener;
    }

    /**
     * Tells the selection listener first, then scrolls; the position is in the wrapper's
     * positions, headers included.
     */
    public final void setSelection(int position) {
        if (mSelectionListener != null) {
            mSelectionListener.setSelection(position);
        }
        scrollToPosition(position);
    }

    public final void startRefresh() {
        startRefresh(true);
    }

    /**
     * Does nothing while refreshing, while a page is loading, or without a loading view. The
     * load-more row is hidden before mIsRefreshing is set, so that change applies at once instead
     * of waiting for the refresh to end. A 400 ms animator then brings the loading view to the
     * refresh position and calls onRefresh at its end when callListener is true.
     */
    public final void startRefresh(boolean callListener) {
        LoggerFactory.getTraceLogger()
                .debug(TAG, "startRefresh, isRefreshing : " + this.mIsRefreshing);
        if ((!mIsRefreshing) && (!mLoading) && (mHeaderLoadingView != null)) {
            if ((isLoadMoreEnable()) && (this.mRequestLoadMoreListener != null) && (mLoadMoreFooter != null)) {
                this.loadMoreNoMoreData(true);
                this.isMutualLoadMore = true;
            }
            mHeaderLoadingView.initAnimation(this.currentStyle);
            mHeaderLoadingView.onPullOver(0, 1);
            mRefreshFinished = false;
            mIsRefreshing = true;
            ValueAnimator valueAnimatorSmall = ValueAnimator.ofFloat(0,1f);
            valueAnimatorSmall.setDuration(400);
            RefreshAnimatorListener startAnimationListener = new RefreshAnimatorListener(this, mHeaderLoadingView,
                    mRefreshDistance + mLoadingViewTopMargin, callListener);
            valueAnimatorSmall.addUpdateListener(startAnimationListener);
            valueAnimatorSmall.start();
        }

    }

    public final void finishRefresh() {
        refreshFinished();
    }

    /**
     * Adds the view to the header container at full width; its height becomes mFixedHeaderHeight
     * at the next layout. A null view adds nothing.
     */
    public final void setFixedHeaderView(View headerView) {
        mFixedHeaderView = headerView;
        if (mFixedHeaderView != null) {
            ViewGroup.LayoutParams imageLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mHeaderContainer.addView(headerView, imageLayoutParams);
        }
    }

    public final void setLoadMoreFooter(LoadMoreView loadMoreFooter) {
        mLoadMoreFooter = loadMoreFooter;
    }

    /**
     * Without a LoadMoreView the row is an empty View. Otherwise the footer's layout is inflated,
     * tagged with the LoadMoreView, and given the failed-tap listener.
     */
    final BosomPullRefreshRecyclerView.BaseViewHolder getFooterLoadingViewHolder(ViewGroup parent) {
        BaseViewHolder holder;
        if (mLoadMoreFooter == null) {
            holder = new BaseViewHolder(new View(getContext()));
        } else {
            View loadMoreFooterView =
                    LayoutInflater.from(getContext()).inflate(mLoadMoreFooter.getLoadMoreLayoutId(), parent, false);
            holder = new BaseViewHolder(loadMoreFooterView);
            loadMoreFooterView.setTag(mLoadMoreFooter);
            holder.itemView.setOnClickListener(new LoadMoreFooterClickListener(this));
        }
        return holder;
    }

    public final void setUserId(String userId) {
        mUserId = userId;
    }

    /**
     * 刷新结束
     */
    public final void refreshFinished() {
        // Ignored while a page is loading. Posts a 3-second fallback that forces the header back,
        // then releases at once if the loading view's first cycle has shown; otherwise
        // HeaderLoadingListener releases it when that cycle shows.
        if (!mLoading) {
            if (mDelayRunnable == null) {
                mDelayRunnable = new RefreshDelayRunnable(this, (byte) 0);
            }
            postDelayed(mDelayRunnable, 3000);
            refreshFinished(true);
        }
    }

    /**
     * Adding the header container as header 0 is what creates the layout manager, if none is set,
     * and the wrapper. Both distances come from dimension resources.
     */
    private void init(Context context) {
        mHeaderContainer = new AUFrameLayout(context);
        mHeaderLoadingView = new AntLoadingView(getContext());
        mHeaderLoadingView.setLoadingText(getResources().getString(R.string.bosom_loading_text));
        initLoadingListener();
        FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        progressLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        mHeaderContainer.addView(mHeaderLoadingView, progressLayoutParams);
        ViewGroup.LayoutParams headerLayoutParams = mHeaderContainer.getLayoutParams();
        if (headerLayoutParams == null) {
            headerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        mHeaderContainer.setLayoutParams(headerLayoutParams);
        addHeaderView(0, this.mHeaderContainer);
        mMaxPullDistance = getResources().getDimensionPixelSize(R.dimen.bosom_pull_refresh_max_distance);
        mRefreshDistance = getResources().getDimensionPixelSize(R.dimen.bosom_pull_refresh_refresh_distance);
        TemplateCacheHelper.getInstance();
    }


    /**
     * Ends pull tracking: the carried pull and both pointer origins.
     */
    private void reset() {
        mHeightSum = 0;
        mFirstMotionY = -1;
        mSecondMotionY = -1;
    }

    /**
     * Places the loading view so its bottom sits at height and tells it how far past the fixed
     * header it is pulled, against the refresh distance. Example: height 350, a 200 px fixed
     * header and an 80 px loading view give a pull of 150 and a top margin of 270.
     */
    private void setLoadingViewLoc(int height) {
        if (mHeaderLoadingView != null) {
            mHeaderLoadingView.onPullOver(height - mFixedHeaderHeight, mRefreshDistance);
            MarginLayoutParams loadingLayoutParams =
                    (MarginLayoutParams) mHeaderLoadingView.getLayoutParams();
            loadingLayoutParams.topMargin = height - mHeaderLoadingView.getHeight();
            mHeaderLoadingView.setLayoutParams(loadingLayoutParams);
        }
    }

    /**
     * The height is the carried pull plus half of each pointer's travel since its origin plus the
     * fixed header's height, so the loading view moves at half finger speed. Example: one pointer
     * 300 px below its origin with a 200 px fixed header gives 350. Returns true when it moved the
     * loading view, false to leave the move to RecyclerView.
     */
    private boolean onTouchMoveEvent(MotionEvent event) {
        mHeaderLoadingView.initAnimation(this.currentStyle);
        int height = mHeightSum;
        int pointCount = event.getPointerCount();
        if (pointCount == 1) {
            if (mFirstMotionY == -1) {
                mFirstMotionY = event.getY(0);
            }
            height += (int) ((event.getY(0) - mFirstMotionY) / 2 + mFixedHeaderHeight);
        } else if (pointCount >= 2) {
            if (mFirstMotionY == -1) {
                mFirstMotionY = event.getY(0);
            }
            if (mSecondMotionY == -1) {
                mSecondMotionY = event.getY(1);
            }
            height += (int) ((event.getY(0) - mFirstMotionY) / 2 +
                    (event.getY(1) - mSecondMotionY) / 2 + mFixedHeaderHeight);
        }

        // An upward move still moves the loading view while it is below rest, so it can be pushed
        // back up; once at or above rest the list scrolls instead.
        if (height <= mFixedHeaderHeight) {
            MarginLayoutParams layoutParams =
                    (MarginLayoutParams) mHeaderLoadingView.getLayoutParams();
            if (layoutParams.topMargin <= mLoadingViewTopMargin) {
                return false;
            }
        } else if (height >= mFixedHeaderHeight + mMaxPullDistance) {
            // The pull stops at mMaxPullDistance below the fixed header.
            height = mFixedHeaderHeight + mMaxPullDistance;
        }
        setLoadingViewLoc(height);

        return true;
    }

    /**
     * Three outcomes at release: past the refresh distance with no page loading, the refresh
     * starts; pulled less, the header animates back; not pulled, the layout is reset at once.
     * Example: a 200 px fixed header, refresh distance 100 and container bottom 320 start the
     * refresh. As in startRefresh, load-more is hidden before mIsRefreshing is set.
     */
    private void upToRefresh() {
        if ((mHeaderContainer.getBottom() - mFixedHeaderHeight >= mRefreshDistance) && !this.mLoading) {
            if ((isLoadMoreEnable()) && (this.mRequestLoadMoreListener != null) && (mLoadMoreFooter != null)) {
                loadMoreNoMoreData(true);
                isMutualLoadMore = true;
            }
            releaseToRefreshPosition();
            mRefreshFinished = false;
            mIsRefreshing = true;
            soundPlay(TRIGGER_KEY);
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh();
            }
            LoggerFactory.getTraceLogger().debug(TAG, "onRefresh");
        } else if (mHeaderContainer.getBottom() > mFixedHeaderHeight) {
            // Passing false skips the wait for the first loading cycle.
            refreshFinished(false);
        } else {
            soundPlay(RESET_KEY);
            refreshFinishLayoutAction();
        }
    }

    /**
     * 记录新按下手指的起始Y坐标
     */
    private void onSecondaryPointerDown(MotionEvent event, int index) {
        // A pointer that goes down as index 0 pushes the former first pointer to index 1, so that
        // pointer's origin moves to the second slot. Pointers beyond the second are not tracked.
        if (index == 1) {
            mSecondMotionY = event.getY(1);
        } else if (index == 0) {
            this.mSecondMotionY = this.mFirstMotionY;
            this.mFirstMotionY = event.getY(0);
        }
    }

    /**
     * The lifted pointer's halved travel goes into mHeightSum so the pull does not jump when it
     * leaves. If index 0 lifts, the former second pointer becomes index 0 and keeps its origin.
     * Example: a lift 101 px below its origin adds 50.
     */
    private void onSecondaryPointerUp(MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        if ((pointerIndex == 0) || (pointerIndex == 1)) {
            float motionY;
            if (pointerIndex == 0) {
                motionY = mFirstMotionY;
                mFirstMotionY = mSecondMotionY;
            } else {
                motionY = mSecondMotionY;
                mSecondMotionY = -1;
            }
            mHeightSum += (int) (event.getY(pointerIndex) - motionY) / 2;
        }
    }

    /**
     * Plays only when a user id is set and sounds are on for that user; the service and each
     * effect are created on first use and then reused. A null effect plays nothing.
     */
    final void soundPlay(int key) {
        if (isPlaySound()) {
            initSoundService();
            switch (key) {
            case TRIGGER_KEY:
                if (this.mSoundTrigger == null) {
                    mSoundTrigger = mSoundService.create(getContext(), R.raw.sound_trigger);
                }

                if (mSoundTrigger != null) {
                    mSoundTrigger.play();
                }
                break;
            case RESET_KEY:
                if (this.mSoundReset == null) {
                    mSoundReset = mSoundService.create(getContext(), R.raw.sound_reset);
                }
                if (mSoundReset != null) {
                    mSoundReset.play();
                }
                break;
            default:
                break;
            }
        }
    }


    /**
     * A 100 ms move to the refresh position; ReleaseToRefreshListener then pins the margin there.
     * The loading view's first-appeared flag, which refreshFinished(true) checks, is reset here.
     */
    private void releaseToRefreshPosition() {
        LoadingViewAnimation animation =
                new LoadingViewAnimation(this, mHeaderLoadingView, mLoadingViewTopMargin + mRefreshDistance);
        animation.setDuration(100);
        animation.setAnimationListener(releaseToRefreshAnimListener);
        mHeaderLoadingView.startAnimation(animation);
        mHeaderLoadingView.setFirstLoadingAppeared(false);
    }

    /**
     * Moves the loading view back to rest over 300 ms with deceleration; RefreshFinishListener
     * ends the refresh when the animation stops. onLoadingFinished is called as the animation
     * starts, not at its end.
     */
    private void invokeReleaseAnimation() {
        LoggerFactory.getTraceLogger().debug(TAG, "invokeReleaseAnimation");
        LoadingViewAnimation animation =
                new LoadingViewAnimation(this, mHeaderLoadingView, mLoadingViewTopMargin);
        animation.setDuration(300);
        if (mRefreshFinishAnimationListener == null) {
            LoggerFactory.getTraceLogger()
                    .debug(TAG, "refreshFinishAnimationListener is null ");
            mRefreshFinishAnimationListener = new RefreshFinishListener(this, (byte) 0);
        }
        animation.setAnimationListener(mRefreshFinishAnimationListener);
        animation.setInterpolator(new DecelerateInterpolator());
        mHeaderLoadingView.startAnimation(animation);
        soundPlay(RESET_KEY);
        if (mRefreshListener != null) {
            LoggerFactory.getTraceLogger().debug(TAG, "onLoadingFinished");
            mRefreshListener.onLoadingFinished();
        } else {
            LoggerFactory.getTraceLogger()
                    .debug(TAG, "onLoadingFinished refreshListener is null");
        }
    }

    /**
     * Ends the refresh: cancels the 3-second fallback, clears mIsRefreshing, finishes the loading
     * view, puts it at rest, and lets the container wrap its content again.
     */
    final void refreshFinishLayoutAction() {
        LoggerFactory.getTraceLogger().debug(TAG, "refreshFinishLayoutAction");
        removeDelayInvoke();
        mIsRefreshing = false;
        if (mHeaderLoadingView != null) {
            mHeaderLoadingView.finishLoading();
            MarginLayoutParams
                    layoutParams = (MarginLayoutParams)mHeaderLoadingView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.topMargin = mLoadingViewTopMargin;
                mHeaderLoadingView.setLayoutParams(layoutParams);
            }
        }
        ViewGroup.LayoutParams params = mHeaderContainer.getLayoutParams();
        if (params != null) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mHeaderContainer.setLayoutParams(params);
        }

    }

    private void removeDelayInvoke() {
        if (mDelayRunnable != null) {
            LoggerFactory.getTraceLogger().debug(TAG, "removeDelayInvoke");
            removeCallbacks(mDelayRunnable);
        }
    }

    /**
     * false releases at once; true releases only once the loading view reports its first cycle.
     * mRefreshFinished is set either way, which HeaderLoadingListener checks.
     */
    public final void refreshFinished(boolean afterLoadingAppeared) {
        LoggerFactory.getTraceLogger().debug(TAG,
                        "refreshFinished, afterLoadingAppeared:" + afterLoadingAppeared
                                + ",firstLoadingAppeared:" + mHeaderLoadingView.isFirstLoadingAppeared());
        if ((!afterLoadingAppeared) || (mHeaderLoadingView.isFirstLoadingAppeared())) {
            invokeReleaseAnimation();
        }
        mRefreshFinished = true;
    }

    /**
     * Looks the sound service up once through the framework context and logs a behaviour event at
     * that first lookup.
     */
    private void initSoundService() {
        if (mSoundService == null) {
            MicroApplicationContext microApplicationContext =
                    LauncherApplicationAgent.getInstance().getMicroApplicationContext();
            mSoundService = (APSoundEffectService)
                    microApplicationContext.getExtServiceByInterface(APSoundEffectService.class.getName());
            logEventEngineSyncCard();
        }
    }

    /**
     * Behaviour event for the first sound service lookup, seeded with the user id.
     */
    private void logEventEngineSyncCard() {
        Behavor behavor = new Behavor();
        behavor.setBehaviourPro("BEEHIVEEVENT");
        behavor.setUserCaseID("UC-HomeRefresh_SoundOpen");
        behavor.setSeedID(mUserId);
        behavor.setLoggerLevel(2);
        LoggerFactory.getBehavorLogger().event("event", behavor);
    }

    private boolean isPlaySound() {
        return (mUserId == null) ?
                false :
                TemplateCacheHelper.getInstance().isRefreshSoundOpen(mUserId);
    }

    /**
     * With an empty queue nothing happens. Otherwise the previous runnable's delayed retry is
     * removed and a fresh drain runs now, so only one runnable retries.
     */
    private void executePostponeOp() {
        if (mHeaderFooterPostponeOps.size() > 0) {
            if (executePostponeHeaderFooterOp != null) {
                mUiHandler.removeCallbacks(executePostponeHeaderFooterOp);
            }
            executePostponeHeaderFooterOp = new PostponeOpRunnable(this, (byte) 0);
            executePostponeHeaderFooterOp.run();
        }
    }

    /** Asks for the next page when the list reaches its load-more row. */
    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface RefreshListener {
        /** The user released the header past the refresh distance, or startRefresh reached it. */
        void onRefresh();

        /** The header went back after the refresh finished. */
        void onLoadingFinished();
    }

    /** Scroll events of the list. */
    public interface OnScrollListenerEx {
        void onScrollStateChanged(RecyclerView recyclerView, int newState);

        void onScrolled(RecyclerView recyclerView, int dx, int dy);
    }

    public interface SelectionListener {
        void setSelection(int position);
    }

    /** A tap on an item of the wrapped adapter; the position is the wrapped adapter's. */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** A header or footer change that waits for the layout pass to end. */
    static final class HeaderFooterOp {
        /**
         * One of the op type constants; position is read only by the two add types.
         */
        int type;
        int position;
        View view;

        HeaderFooterOp(BosomPullRefreshRecyclerView recyclerView, byte unused) {
        }
    }

    /** Runs the queued header and footer changes once no layout pass is running. */
    static final class PostponeOpRunnable implements Runnable {
        private final BosomPullRefreshRecyclerView rv;

        PostponeOpRunnable(BosomPullRefreshRecyclerView rv, byte unused) {
            this.rv = rv;
        }

        @Override
        public void run() {
            // Still in layout: try again in 16 ms, leaving the queue untouched.
            if (rv.isComputingLayout()) {
                rv.mUiHandler.postDelayed(this, 16);
                return;
            }
            HeaderFooterOp op;
            // Drains in arrival order, including ops queued by earlier calls.
            while ((op = rv.mHeaderFooterPostponeOps.poll()) != null) {
                switch (op.type) {
                case ADD_HEADER:
                    rv.addHeaderInternal(op.position, op.view);
                    break;
                case REMOVE_HEADER:
                    rv.removeHeaderInternal(op.view);
                    break;
                case ADD_FOOTER:
                    rv.addFooterInternal(op.position, op.view);
                    break;
                case REMOVE_FOOTER:
                    rv.removeFooterInternal(op.view);
                    break;
                case UPDATE_FOOTER:
                    rv.updateFooterViewInternal(op.view);
                    break;
                default:
                    break;
                }
            }
        }
    }

    /** A load-more status change that waits while a layout pass or a refresh runs. */
    static final class LoadMoreNoMoreRunnable implements Runnable {
        private final BosomPullRefreshRecyclerView rv;
        private final boolean isFooterGone;

        LoadMoreNoMoreRunnable(BosomPullRefreshRecyclerView rv, boolean isFooterGone) {
            this.rv = rv;
            this.isFooterGone = isFooterGone;
        }

        @Override
        public void run() {
            // A false result means a layout pass or refresh still blocks the change; it is retried
            // in 16 ms.
            if (!rv.loadMoreNoMoreDataInternal(isFooterGone)) {
                rv.mUiHandler.postDelayed(this, 16);
            }
        }
    }

    /**
     * Retries loadMoreOnceCompleteInternal every 16 ms until it applies.
     */
    static final class LoadMoreCompleteRunnable implements Runnable {
        private final BosomPullRefreshRecyclerView rv;

        LoadMoreCompleteRunnable(BosomPullRefreshRecyclerView rv, byte unused) {
            this.rv = rv;
        }

        @Override
        public void run() {
            if (!rv.loadMoreOnceCompleteInternal()) {
                rv.mUiHandler.postDelayed(this, 16);
            }
        }
    }

    /**
     * Retries loadMoreFailInternal every 16 ms until it applies.
     */
    static final class LoadMoreFailRunnable implements Runnable {
        private final BosomPullRefreshRecyclerView rv;

        LoadMoreFailRunnable(BosomPullRefreshRecyclerView rv, byte unused) {
            this.rv = rv;
        }

        @Override
        public void run() {
            if (!rv.loadMoreFailInternal()) {
                rv.mUiHandler.postDelayed(this, 16);
            }
        }
    }

    /**
     * Repeats notifyLoadMoreToLoading from the handler; that call posts a new one if a layout pass
     * still runs.
     */
    static final class ClickNotifyRunnable implements Runnable {
        private final BosomPullRefreshRecyclerView rv;

        ClickNotifyRunnable(BosomPullRefreshRecyclerView rv, byte unused) {
            this.rv = rv;
        }

        @Override
        public void run() {
            rv.notifyLoadMoreToLoading();
        }
    }

    /**
     * Posted on the view by autoLoadMore, so the request runs later on the main thread rather than
     * inside the call that bound the row. mLoading stays true until the caller reports complete,
     * no more data or fail.
     */
    static final class AutoLoadMoreRunnable implements Runnable {
        private final BosomPullRefreshRecyclerView rv;

        AutoLoadMoreRunnable(BosomPullRefreshRecyclerView rv) {
            this.rv = rv;
        }

        @Override
        public void run() {
            if (rv.mRequestLoadMoreListener != null) {
                rv.mRequestLoadMoreListener.onLoadMoreRequested();
            }
        }
    }

    /** A tap on a failed load-more row loads again, when enabled. */
    static final class LoadMoreFooterClickListener implements View.OnClickListener {
        private final BosomPullRefreshRecyclerView rv;

        LoadMoreFooterClickListener(BosomPullRefreshRecyclerView rv) {
            this.rv = rv;
        }

        @Override
        public void onClick(View view) {
            // Only a row in the failed status reacts, and only when failed-tap is enabled.
            if (rv.mEnableLoadMoreFailedClick && rv.mLoadMoreFooter != null
                    && rv.mLoadMoreFooter.getLoadMoreStatus() == LoadMoreView.STATUS_FAIL) {
                rv.notifyLoadMoreToLoading();
            }
        }
    }

    /** Sends the header back when a finished refresh is still showing after 3 seconds. */
    static final class RefreshDelayRunnable implements Runnable {
        private final BosomPullRefreshRecyclerView rv;

        RefreshDelayRunnable(BosomPullRefreshRecyclerView rv, byte unused) {
            this.rv = rv;
        }

        @Override
        public void run() {
            // Forces the release without waiting for the first loading cycle.
            rv.refreshFinished(false);
        }
    }

    /** Keeps the loading view at the refresh position once the release animation ends. */
    static final class ReleaseToRefreshListener implements Animation.AnimationListener {
        private final BosomPullRefreshRecyclerView rv;

        ReleaseToRefreshListener(BosomPullRefreshRecyclerView rv) {
            this.rv = rv;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            MarginLayoutParams params = (MarginLayoutParams) rv.mHeaderLoadingView.getLayoutParams();
            // Leaves the loading view exactly at the refresh position, the same target the
            // animation moved toward.
            params.topMargin = rv.mLoadingViewTopMargin + rv.mRefreshDistance;
            rv.mHeaderLoadingView.setLayoutParams(params);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /** Lays the header out at rest once it went back, and gives load-more back if a refresh took it. */
    static final class RefreshFinishListener implements Animation.AnimationListener {
        private final BosomPullRefreshRecyclerView rv;

        RefreshFinishListener(BosomPullRefreshRecyclerView rv, byte unused) {
            this.rv = rv;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            rv.refreshFinishLayoutAction();
            // The load-more row that a refresh hid is recovered once, and the flag cleared.
            if (rv.isMutualLoadMore) {
                rv.isMutualLoadMore = false;
                rv.recoverLoadMore();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /** A refresh finished before the loading showed is ended once the first loading cycle showed. */
    static final class HeaderLoadingListener implements AbsLoadingView.LoadingListener {
        private final BosomPullRefreshRecyclerView rv;

        HeaderLoadingListener(BosomPullRefreshRecyclerView rv) {
            this.rv = rv;
        }

        @Override
        public void onLoadingAppeared() {
            // Only a refresh still running that the caller already finished is released here.
            if (rv.mRefreshFinished && rv.mIsRefreshing) {
                rv.refreshFinished(true);
            }
        }
    }

    /** Moves the loading view's top margin from where it is to the target. */
    static final class LoadingViewAnimation extends Animation {
        private final AbsLoadingView view;
        private final int from;
        private final int to;

        LoadingViewAnimation(BosomPullRefreshRecyclerView rv, AbsLoadingView view, int targetTopMargin) {
            this.view = view;
            // The start margin is read when the animation is built, not when it starts.
            this.from = ((MarginLayoutParams) view.getLayoutParams()).topMargin;
            this.to = targetTopMargin;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, android.view.animation.Transformation t) {
            MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
            // Example: from 120 to 220 at an interpolated time of 0.5 gives 170.
            params.topMargin = from + (int) ((to - from) * interpolatedTime);
            view.setLayoutParams(params);
        }
    }

    /**
     * Moves the loading view down to the refresh position as startRefresh's animator runs, telling
     * it how far it is pulled; at the end the refresh listener is called if asked for.
     */
    static final class RefreshAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
        private final BosomPullRefreshRecyclerView rv;
        private final AbsLoadingView view;
        private final int from;
        private final int to;
        private final boolean callListener;
        private boolean called;

        RefreshAnimatorListener(BosomPullRefreshRecyclerView rv, AbsLoadingView view, int targetTopMargin,
                                boolean callListener) {
            this.rv = rv;
            this.view = view;
            // The start margin is read when the listener is built, right before startRefresh
            // starts the animator.
            this.from = ((MarginLayoutParams) view.getLayoutParams()).topMargin;
            this.to = targetTopMargin;
            this.callListener = callListener;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float fraction = animation.getAnimatedFraction();
            MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
            params.topMargin = from + (int) ((to - from) * fraction);
            view.setLayoutParams(params);
            // Reports the pull relative to rest, reaching mRefreshDistance at the end.
            view.onPullOver(params.topMargin - rv.mLoadingViewTopMargin, rv.mRefreshDistance);
            // The flag keeps a second final frame from calling onRefresh again.
            if (fraction >= 1f && !called) {
                called = true;
                if (callListener && rv.mRefreshListener != null) {
                    rv.mRefreshListener.onRefresh();
                }
            }
        }
    }

    /**
     * Forwards both RecyclerView scroll callbacks unchanged to the given listener.
     */
    static final class ScrollListenerWrapper extends RecyclerView.OnScrollListener {
        private final OnScrollListenerEx listener;

        ScrollListenerWrapper(BosomPullRefreshRecyclerView rv, OnScrollListenerEx listener) {
            this.listener = listener;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            listener.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            listener.onScrolled(recyclerView, dx, dy);
        }
    }
}
