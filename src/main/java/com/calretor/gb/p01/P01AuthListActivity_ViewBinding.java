/*
 * Connects P01AuthListActivity's annotated view fields to the views with matching ids, and clears
 * them again on unbind. The one-argument constructor searches the window's decor view, while the
 * two-argument one searches any given root view. Each lookup fails if the id is missing or the
 * view has another type.
 */
package com.calretor.gb.p01;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class P01AuthListActivity_ViewBinding implements Unbinder {
  private P01AuthListActivity target;

  public P01AuthListActivity_ViewBinding(P01AuthListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public P01AuthListActivity_ViewBinding(P01AuthListActivity target, View source) {
    this.target = target;

    // The quoted field name only appears in the error raised when the view is missing or of the
    // wrong type.
    target.relBack = Utils.findRequiredViewAsType(source, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    target.p01AuthListTitle = Utils.findRequiredViewAsType(source, R.id.p01_auth_list_title, "field 'p01AuthListTitle'", TextView.class);
    target.relAuthAdd = Utils.findRequiredViewAsType(source, R.id.rel_auth_add, "field 'relAuthAdd'", RelativeLayout.class);
    target.p01LvHasAuthorize = Utils.findRequiredViewAsType(source, R.id.p01_lv_has_authorize, "field 'p01LvHasAuthorize'", RecyclerView.class);
    target.p01ImgEmpty = Utils.findRequiredViewAsType(source, R.id.p01_img_empty, "field 'p01ImgEmpty'", ImageView.class);
    target.p01RelEmpty = Utils.findRequiredViewAsType(source, R.id.p01_rel_empty, "field 'p01RelEmpty'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    P01AuthListActivity target = this.target;
    // The target is cleared before the fields, so a second unbind call fails here instead of
    // repeating the work.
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
