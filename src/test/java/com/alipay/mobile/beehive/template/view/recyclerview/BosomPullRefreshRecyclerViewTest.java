/*
 * Exercises the pull-to-refresh recycler view in a plain activity by passing MotionEvents straight
 * to onTouchEvent and draining the main looper after each one. The refresh listener and the
 * load-more listeners append to events, so each test checks the order of callbacks as one string.
 * Items supplies text rows whose count a test can change. Footer builds the load-more row from the
 * platform's two-line layout. Rows are found by adapter position through the layout manager, so
 * headers, footer and the load-more row shift the positions of the items.
 */
package com.alipay.mobile.beehive.template.view.recyclerview;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The beehive list: pull to refresh, header and footer views, and the load-more row. */
@RunWith(RobolectricTestRunner.class)
public class BosomPullRefreshRecyclerViewTest {
    /**
     * A shared, ordered log of callbacks, compared through its toString form.
     */
    private final List<String> events = new ArrayList<>();
    private BosomPullRefreshRecyclerView list;

    /** Items are plain text rows. */
    static class Items extends RecyclerView.Adapter<BosomPullRefreshRecyclerView.BaseViewHolder> {
        /**
         * Not final, so a test can grow the list and then call notifyItemInserted.
         */
        int count;

        Items(int count) {
            this.count = count;
        }

        @Override
        public BosomPullRefreshRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BosomPullRefreshRecyclerView.BaseViewHolder(new TextView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(BosomPullRefreshRecyclerView.BaseViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("item " + position);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    /** A load-more row from the platform's two-line item: text1 loading, text2 failed. */
    static class Footer extends LoadMoreView {
        @Override
        public int getLoadMoreLayoutId() {
            return android.R.layout.simple_list_item_2;
        }

        @Override
        protected int getLoadingViewId() {
            return android.R.id.text1;
        }

        @Override
        protected int getLoadFailViewId() {
            return android.R.id.text2;
        }

        @Override
        protected int getLoadEndViewId() {
            // Gives no view for the end state. After loadMoreNoMoreData the tests check that the
            // row has zero height instead.
            return 0;
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new BosomPullRefreshRecyclerView(activity);
        activity.setContentView(list);
        list.setRefreshListener(new BosomPullRefreshRecyclerView.RefreshListener() {
            @Override
            public void onRefresh() {
                events.add("refresh");
            }

            @Override
            public void onLoadingFinished() {
                events.add("finished");
            }
        });
        // Drains layout and other posted work before each test runs.
        idle();
    }

    private void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, x is fixed at 50 and only y changes. The last
        // argument is metaState 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
        list.onTouchEvent(event);
        // The event is given back to the pool once onTouchEvent has returned.
        event.recycle();
        idle();
    }

    @Test
    public void pullPastRefreshDistanceRefreshesUntilFinished() {
        list.setAdapter(new Items(5));
        list.setUserId("u1");
        idle();
        // A 10 px pull is below the refresh distance, so the header goes back and only reports
        // finished.
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 110);
        touch(MotionEvent.ACTION_UP, 110);
        // A short pull only goes back.
        assertEquals("[finished]", events.toString());
        events.clear();

        // A 300 px pull (100 → 400) in two moves passes the refresh distance, and releasing it
        // fires onRefresh.
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 300);
        touch(MotionEvent.ACTION_MOVE, 400);
        touch(MotionEvent.ACTION_UP, 400);
        assertEquals("[refresh]", events.toString());

        list.finishRefresh();
        // Moves the looper clock on by one second so that delayed work posted by finishRefresh
        // runs before onLoadingFinished is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[refresh, finished]", events.toString());
        // The header is at rest again: a new refresh can start.
        list.startRefresh();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[refresh, finished, refresh]", events.toString());
    }

    @Test
    public void loadMoreStartsAgainAfterARefresh() {
        list.setAdapter(new Items(3));
        list.setLoadMoreFooter(new Footer());
        list.setOnLoadMoreListener(() -> events.add("more"));
        idle();
        // Marks the current load-more as complete.
        list.loadMoreOnceComplete();
        idle();
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 300);
        touch(MotionEvent.ACTION_MOVE, 400);
        touch(MotionEvent.ACTION_UP, 400);
        list.finishRefresh();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A load-more, then the refresh and its end, then a second load-more: a refresh makes
        // load-more fire again.
        assertEquals("[more, refresh, finished, more]", events.toString());
    }

    private View row(int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void headersFootersAndLoadMoreRowFollowTheItems() {
        Items items = new Items(3);
        list.setAdapter(items);
        list.setLoadMoreFooter(new Footer());
        list.setOnLoadMoreListener(() -> events.add("more"));
        TextView header = new TextView(list.getContext());
        TextView footer = new TextView(list.getContext());
        list.addHeaderView(header);
        list.addFooterView(footer);
        list.setOnItemClickListener((view, position) -> events.add("item " + position));
        idle();

        // pull header, header, 3 items, footer, load-more row
        assertEquals(7, list.getItemCount());
        assertEquals(header, row(1));
        assertEquals("item 0", ((TextView) row(2)).getText().toString());
        assertEquals(footer, row(5));
        // Position 3 is the second item, because the pull header and the added header come first,
        // so the click listener gets item index 1.
        row(3).performClick();
        // "more" was already logged by this point, before the click.
        assertEquals("[more, item 1]", events.toString());
        // While loading, the text1 view of the load-more row is visible.
        assertEquals(View.VISIBLE, row(6).findViewById(android.R.id.text1).getVisibility());

        // A failure hides text1 and shows text2.
        list.loadMoreFail();
        idle();
        assertEquals(View.GONE, row(6).findViewById(android.R.id.text1).getVisibility());
        assertEquals(View.VISIBLE, row(6).findViewById(android.R.id.text2).getVisibility());
        // Once failed-row clicks are enabled, tapping the failed row asks for more again.
        list.enableLoadMoreFailedClick(true);
        row(6).performClick();
        idle();
        assertEquals("[more, item 1, more]", events.toString());

        // With the header removed and a fourth item inserted, item 3 moves to position 4 and the
        // footer stays at 5. After loadMoreNoMoreData, the load-more row at 6 has zero height.
        list.loadMoreNoMoreData(true);
        list.removeHeaderView(header);
        items.count = 4;
        items.notifyItemInserted(3);
        idle();
        assertEquals("item 3", ((TextView) row(4)).getText().toString());
        assertEquals(footer, row(5));
        assertEquals(0, row(6).getHeight());
    }
}
