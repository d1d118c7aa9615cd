/*
 * Fills the five @BindView fields of AudioOrAppClearActivity by looking up each id under the
 * source view and casting it to the field's type. The quoted field description is used in the
 * error ButterKnife raises when a view is missing or of another type. unbind does nothing, so the
 * fields keep their views afterwards.
 */
package com.torteren.move.banjia.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torteren.move.banjia.R;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class AudioOrAppClearActivity_ViewBinding implements Unbinder {
  public AudioOrAppClearActivity_ViewBinding(AudioOrAppClearActivity target, View source) {
    target.topbar = Utils.<QMUITopBarLayout>findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.list = Utils.<RecyclerView>findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.delete = Utils.<ImageView>findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageView.class);
    target.empty_view = Utils.<QMUIEmptyView>findRequiredViewAsType(source, R.id.empty_view, "field 'empty_view'", QMUIEmptyView.class);
    target.bannerView = Utils.<FrameLayout>findRequiredViewAsType(source, R.id.bannerView, "field 'bannerView'", FrameLayout.class);
  }

  @Override
  public void unbind() {
  }
}
