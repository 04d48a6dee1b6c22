package com.app.nanjing.metro.launcher.base;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * 只有在fragment可见的时候才进行资源加载
 * 回调{@link #onLazyLoad()}
 */
public abstract class LazyFragment extends Fragment {
    /**
     * Loads when visibleToUser and viewCreated are true and loaded is still false; loaded keeps
     * onLazyLoad to one call per view.
     */
    private boolean loaded = false;
    private boolean viewCreated = false;
    private boolean visibleToUser = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Either call may come first, so both record their flag and then try to load.
        visibleToUser = isVisibleToUser;
        tryLazyLoad();
    }

    private void tryLazyLoad() {
        if (visibleToUser && !loaded && viewCreated) {
            onLazyLoad();
            // Set after the callback, so a call from inside onLazyLoad could run it again.
            loaded = true;
        }
    }

    public void onLazyLoad() {
        // 在这里实现 load data
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so a recreated view loads once more when visible.
        viewCreated = false;
        loaded = false;
    }
}
