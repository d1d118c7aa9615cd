/*
 * Shows a fixed "about" screen. initView sets the top bar title, wires its back button to
 * onBackPressed, and writes a fixed version label. findCachedViewById keeps each view it finds in
 * a lazily created map, so later lookups of the same id skip findViewById.
 */
package com.torteren.move.banjia.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.torteren.move.banjia.R;
import com.torteren.move.banjia.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

public final class AboutUsActivity extends BaseActivity {
    /**
     * Maps layout ids to views already found. It is created on the first lookup, not at
     * construction.
     */
    private HashMap viewCache;

    @SuppressLint("SetTextI18n")
    @Override
    protected void initView() {
        ((QMUITopBarLayout) findCachedViewById(R.id.topbar)).setTitle("关于我们");
        ((QMUITopBarLayout) findCachedViewById(R.id.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                onBackPressed();
            }
        });
        TextView tv_app_version = (TextView) findCachedViewById(R.id.tv_app_version);
        tv_app_version.setText("V1.1");
    }

    /**
     * On a miss, the result of findViewById is stored. A null result is stored too, but get
     * returns null for it, so the next call with that id searches again.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }
}
