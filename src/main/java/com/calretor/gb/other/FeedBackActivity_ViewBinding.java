/*
 * Binds the back row, text field and commit button of a FeedBackActivity layout to the activity's
 * fields, and routes clicks on the back row and commit button to its onViewClicked. It uses Butter
 * Knife's helper calls, which throw if a required id is absent. unbind reverses the work by
 * clearing the fields and listeners, and it may be called only once.
 */
package com.calretor.gb.other;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class FeedBackActivity_ViewBinding implements Unbinder {
  private FeedBackActivity target;

  private View backView;

  private View commitView;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set when
   * this runs.
   */
  public FeedBackActivity_ViewBinding(FeedBackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FeedBackActivity_ViewBinding(final FeedBackActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.feed_back_back, "field 'feedBackBack' and method 'onViewClicked'");
    target.feedBackBack = Utils.castView(view, R.id.feed_back_back, "field 'feedBackBack'", RelativeLayout.class);
    // The view is kept so that unbind can detach the listener from this same view.
    backView = view;
    // The clicked view is passed on, so one onViewClicked can tell the back row from the commit
    // button by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.feedBackEd = Utils.findRequiredViewAsType(source, R.id.feed_back_ed, "field 'feedBackEd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.feed_back_commit, "field 'feedBackCommit' and method 'onViewClicked'");
    target.feedBackCommit = Utils.castView(view, R.id.feed_back_commit, "field 'feedBackCommit'", Button.class);
    commitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    FeedBackActivity target = this.target;
    // target is nulled just below, so a second call lands here and throws rather than passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.feedBackBack = null;
    target.feedBackEd = null;
    target.feedBackCommit = null;

    backView.setOnClickListener(null);
    backView = null;
    commitView.setOnClickListener(null);
    commitView = null;
  }
}
