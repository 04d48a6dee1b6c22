/*
 * A white title bar that builds all four of its children in code in the constructor and places
 * them with RelativeLayout rules. The back and right buttons sit at the edges, the title is
 * centred, and the loading spinner is pinned to the title's left. The methods afterwards only
 * change these children. The getters hand out the back and right views so callers can attach their
 * own click listeners, since none is set here.
 */
package com.app.nanjing.metro.launcher.widget.mpaas.titlebar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.util.DensityUtil;

/**
 * 页面标题栏:返回按钮、标题、加载圈和右侧文字按钮(设置文字后显示)。
 */
public class MetroTitleBar extends RelativeLayout {
    private final ImageView backButton;
    private final TextView titleText;
    private final ProgressBar loading;
    private final TextView rightButton;

    public MetroTitleBar(Context context) {
        super(context);
        // Dp values are converted to pixels once. The 48dp height serves as the bar's minimum
        // height, the back button's square size and the title and right button's height.
        int height = DensityUtil.dp2px(context, 48);
        int padding = DensityUtil.dp2px(context, 12);
        setBackgroundColor(Color.WHITE);
        setMinimumHeight(height);

        backButton = new ImageView(context);
        backButton.setImageResource(R.drawable.ic_back);
        backButton.setScaleType(ImageView.ScaleType.CENTER);
        // The back button is a height-by-height square. ScaleType.CENTER shows the icon at its own
        // size without scaling it.
        LayoutParams backParams = new LayoutParams(height, height);
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.addRule(CENTER_VERTICAL);
        addView(backButton, backParams);

        titleText = new TextView(context);
        titleText.setTextColor(getResources().getColor(R.color.text_color_dark));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setSingleLine(true);
        titleText.setGravity(Gravity.CENTER);
        // A generated id is needed because the loading view's LEFT_OF rule refers to the title by
        // id. Without it, that rule has nothing to resolve against.
        titleText.setId(View.generateViewId());
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        // The title is centred on the whole bar, whatever the widths of the back and right
        // buttons.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleText, titleParams);

        loading = new ProgressBar(context);
        // GONE rather than INVISIBLE, so the hidden spinner takes no space.
        loading.setVisibility(GONE);
        int loadingSize = DensityUtil.dp2px(context, 20);
        LayoutParams loadingParams = new LayoutParams(loadingSize, loadingSize);
        // The spinner is anchored to the title's left edge, so it moves as the title text grows or
        // shrinks.
        loadingParams.addRule(LEFT_OF, titleText.getId());
        loadingParams.addRule(CENTER_VERTICAL);
        addView(loading, loadingParams);

        rightButton = new TextView(context);
        rightButton.setTextColor(getResources().getColor(R.color.text_color_dark));
        rightButton.setGravity(Gravity.CENTER);
        // The 12dp side padding widens the right button's touch area beyond its text.
        rightButton.setPadding(padding, 0, padding, 0);
        // It stays hidden until setRightButtonText is called.
        rightButton.setVisibility(GONE);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightButton, rightParams);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setTitleTextColor(int color) {
        titleText.setTextColor(color);
    }

    public View getBackButton() {
        return backButton;
    }

    public void setBackBtnInfo(Drawable drawable) {
        backButton.setImageDrawable(drawable);
    }

    public void showLoading() {
        loading.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loading.setVisibility(GONE);
    }

    public View getRightButton() {
        return rightButton;
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
        // Any call shows the button, even one with empty text. Nothing in this class hides it
        // again.
        rightButton.setVisibility(VISIBLE);
    }

    /**
     * 右侧按钮文字大小(px)、颜色、是否加粗
     */
    public void setRightButtonTextStyle(float sizePx, int color, boolean bold) {
        // The size is taken in pixels, unlike the title's 18sp, so callers must convert it
        // themselves.
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
        rightButton.setTextColor(color);
        // A null typeface with a style keeps the default font family in bold or normal weight.
        rightButton.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }
}
