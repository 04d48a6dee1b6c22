/*
 * Stand-in for StatusLayoutManager 1.x (not served): clicks on the children of the empty, error
 * and custom status layouts.
 */
package me.bakumon.statuslayoutmanager.library;

import android.view.View;

public interface OnStatusChildClickListener {
    void onEmptyChildClick(View view);

    void onErrorChildClick(View view);

    void onCustomerChildClick(View view);
}
