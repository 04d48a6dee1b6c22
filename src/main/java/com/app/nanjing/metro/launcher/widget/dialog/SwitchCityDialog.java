/*
 * Single-choice city picker built on AlertDialog. A tap on a row only records its index in
 * checked. OK reads that index and passes the matching model to the listener, and Cancel just
 * closes the dialog.
 */
package com.app.nanjing.metro.launcher.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.server.model.ConnectCityUserStatusModel;

import java.util.List;

/**
 * 切换城市:单选城市列表,确定后回调所选城市。
 */
public class SwitchCityDialog {
    private final AlertDialog dialog;
    /**
     * Starts at 0, so the first city is preselected when the dialog opens.
     */
    private int checked;

    public interface OnSelectListener {
        void OnSureClick(ConnectCityUserStatusModel model);
    }

    public SwitchCityDialog(Activity activity, OnSelectListener listener, List<ConnectCityUserStatusModel> cities) {
        // Labels come from each model's cityName, in list order.
        String[] names = new String[cities.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cities.get(i).cityName;
        }
        // The choice lambda updates checked without closing the dialog. OK calls
        // cities.get(checked), so the list must not be empty by then; an empty list would throw
        // IndexOutOfBoundsException on OK.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.n_switch_city)
                .setSingleChoiceItems(names, checked, (d, which) -> checked = which)
                .setPositiveButton(R.string.dialog_ok, (d, which) -> listener.OnSureClick(cities.get(checked)))
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
