/*
 * Connects P02RlsAddActivity's view fields to the layout and routes clicks on the back,
 * private-add and public-add views to its onViewClicked. The constructor looks up each view by id
 * and assigns it into the activity's fields. unbind reverses this, nulling the fields and
 * detaching the listeners.
 */
package com.calretor.gb.p02;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class P02RlsAddActivity_ViewBinding implements Unbinder {
  private P02RlsAddActivity target;

  private View relBackView;
  private View p02RlsGlAddView;
  private View p02RlsPubAddView;

  /**
   * Without an explicit root, views are looked up in the activity window's decor view.
   */
  public P02RlsAddActivity_ViewBinding(P02RlsAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public P02RlsAddActivity_ViewBinding(final P02RlsAddActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming the field and method when the id is absent from
    // the layout, so a layout mismatch shows up at bind time.
    view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onViewClicked'");
    target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    relBackView = view;
    // DebouncingOnClickListener drops further clicks until the main thread has handled the current
    // one, so a double tap does not open a dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.p02_rls_gl_add, "field 'p02RlsGlAdd' and method 'onViewClicked'");
    target.p02RlsGlAdd = Utils.castView(view, R.id.p02_rls_gl_add, "field 'p02RlsGlAdd'", ImageView.class);
    p02RlsGlAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The lists only need a typed lookup and get no click listener.
    target.p02RlsGlRv = Utils.findRequiredViewAsType(source, R.id.p02_rls_gl_rv, "field 'p02RlsGlRv'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.p02_rls_pub_add, "field 'p02RlsPubAdd' and method 'onViewClicked'");
    target.p02RlsPubAdd = Utils.castView(view, R.id.p02_rls_pub_add, "field 'p02RlsPubAdd'", ImageView.class);
    p02RlsPubAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.p02RlsPubRv = Utils.findRequiredViewAsType(source, R.id.p02_rls_pub_rv, "field 'p02RlsPubRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    P02RlsAddActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relBack = null;
    target.p02RlsGlAdd = null;
    target.p02RlsGlRv = null;
    target.p02RlsPubAdd = null;
    target.p02RlsPubRv = null;

    // The listeners are removed so the views no longer hold this binding and, through it, the
    // activity.
    relBackView.setOnClickListener(null);
    relBackView = null;
    p02RlsGlAddView.setOnClickListener(null);
    p02RlsGlAddView = null;
    p02RlsPubAddView.setOnClickListener(null);
    p02RlsPubAddView = null;
  }
}
