/*
 * Looks up each view that TmAuthListActivity needs by id under a root view and stores it in the
 * activity's fields; unbind later sets those fields and its own target back to null.
 */
package com.calretor.gb.tm;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class TmAuthListActivity_ViewBinding implements Unbinder {
  private TmAuthListActivity target;

  public TmAuthListActivity_ViewBinding(TmAuthListActivity target) {
    // With no root given, the activity window's decor view is searched, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public TmAuthListActivity_ViewBinding(TmAuthListActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view has another type; the quoted
    // field name goes into that error message.
    target.relBack = Utils.findRequiredViewAsType(source, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    target.tmAuthListTitle = Utils.findRequiredViewAsType(source, R.id.tm_auth_list_title, "field 'tmAuthListTitle'", TextView.class);
    target.relAuthAdd = Utils.findRequiredViewAsType(source, R.id.rel_auth_add, "field 'relAuthAdd'", RelativeLayout.class);
    target.relTop = Utils.findRequiredViewAsType(source, R.id.rel_top, "field 'relTop'", RelativeLayout.class);
    target.tmLvHasAuthorize = Utils.findRequiredViewAsType(source, R.id.tm_lv_has_authorize, "field 'tmLvHasAuthorize'", RecyclerView.class);
    target.tmImgEmpty = Utils.findRequiredViewAsType(source, R.id.tm_img_empty, "field 'tmImgEmpty'", ImageView.class);
    target.tmRelEmpty = Utils.findRequiredViewAsType(source, R.id.tm_rel_empty, "field 'tmRelEmpty'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    TmAuthListActivity target = this.target;
    // Because target is nulled on the first call, a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relBack = null;
    target.tmAuthListTitle = null;
    target.relAuthAdd = null;
    target.relTop = null;
    target.tmLvHasAuthorize = null;
    target.tmImgEmpty = null;
    target.tmRelEmpty = null;
  }
}
