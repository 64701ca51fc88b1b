/*
 * Binds the six view fields of P02AuthListActivity by id and clears them again. Unlike the detail
 * binding it attaches no listeners, because the activity sets its own click handlers in initView.
 */
package com.calretor.gb.p02;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class P02AuthListActivity_ViewBinding implements Unbinder {
  private P02AuthListActivity target;

  /**
   * Searches the window's decor view, so setContentView must run first, as onCreate does before
   * calling ButterKnife.bind.
   */
  public P02AuthListActivity_ViewBinding(P02AuthListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required, so a missing id or a view of a different type throws during binding.
   */
  public P02AuthListActivity_ViewBinding(P02AuthListActivity target, View source) {
    this.target = target;

    target.relBack = Utils.findRequiredViewAsType(source, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    target.p01AuthListTitle = Utils.findRequiredViewAsType(source, R.id.p01_auth_list_title, "field 'p01AuthListTitle'", TextView.class);
    target.relAuthAdd = Utils.findRequiredViewAsType(source, R.id.rel_auth_add, "field 'relAuthAdd'", RelativeLayout.class);
    target.p01LvHasAuthorize = Utils.findRequiredViewAsType(source, R.id.p01_lv_has_authorize, "field 'p01LvHasAuthorize'", RecyclerView.class);
    target.p01ImgEmpty = Utils.findRequiredViewAsType(source, R.id.p01_img_empty, "field 'p01ImgEmpty'", ImageView.class);
    target.p01RelEmpty = Utils.findRequiredViewAsType(source, R.id.p01_rel_empty, "field 'p01RelEmpty'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // Clearing target first makes a second unbind throw instead of nulling the fields again.
    P02AuthListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relBack = null;
    target.p01AuthListTitle = null;
    target.relAuthAdd = null;
    target.p01LvHasAuthorize = null;
    target.p01ImgEmpty = null;
    target.p01RelEmpty = null;
  }
}
