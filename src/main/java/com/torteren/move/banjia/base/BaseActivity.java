package com.torteren.move.banjia.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/**
 * Base of every screen: sets the layout from getLayoutId, binds the ButterKnife fields and calls
 * initView; holds the tip and loading dialogs shared by the screens.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context context;
    protected Activity mActivity;
    private QMUITipDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields hold this activity, for subclasses wanting a Context or an Activity.
        context = mActivity = this;
        setContentView(getLayoutId());
        // Binding needs the views from setContentView and comes before initView, which may use the
        // bound fields.
        ButterKnife.bind(this);
        initView();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    /**
     * Not called from onCreate; a subclass calls it for dark status bar icons.
     */
    protected void initWindow() {
        QMUIStatusBarHelper.setStatusBarLightMode(this);
    }

    /** Stand-in for the ad network, which this build has none of: nothing is set up. */
    protected void setupAd() {
    }

    /** Stand-in for the ad network's banner: the container is left empty and hidden. */
    protected void loadBanner(FrameLayout bannerView) {
        bannerView.removeAllViews();
        bannerView.setVisibility(View.GONE);
    }

    /** Shows a short tip over the screen; it closes by itself after a moment. */
    protected void showTip(View anchor, String tip) {
        QMUITipDialog dialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                .setTipWord(tip)
                .create();
        dialog.show();
        // Dismissed after 1500 ms through the anchor view's message queue.
        anchor.postDelayed(dialog::dismiss, 1500);
    }

    protected void showLoading(String tip) {
        // Only one loading dialog is kept; an earlier one is closed first so it isn't left on
        // screen.
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(tip)
                .create(false);
        loadingDialog.show();
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    protected void goBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through goBack so subclasses can change what leaving does.
        goBack();
    }

    /** The choice of items is confirmed: the screen starts its work on them. */
    protected void refreshCheckState() {
        startCompressOnLaunch();
    }

    protected void startCompressOnLaunch() {
    }
}
