/*
 * Binds the back row, title text and web view of a UserPrivacyActivity layout to its fields, and
 * sends back-row clicks to the no-argument onViewClicked. All three ids are required, so
 * construction throws if the layout lacks any of them. unbind nulls the fields and removes the
 * listener, and it throws if called a second time.
 */
package com.calretor.gb.other;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class UserPrivacyActivity_ViewBinding implements Unbinder {
  private UserPrivacyActivity target;

  private View backView;

  public UserPrivacyActivity_ViewBinding(UserPrivacyActivity target) {
    // Uses the decor view as the search root, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public UserPrivacyActivity_ViewBinding(final UserPrivacyActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.user_privacy_back, "field 'userPrivacyBack' and method 'onViewClicked'");
    target.userPrivacyBack = Utils.castView(view, R.id.user_privacy_back, "field 'userPrivacyBack'", RelativeLayout.class);
    // Only the back row gets a listener, so it is the only view kept for unbind to detach.
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
    target.userPrivacyTitle = Utils.findRequiredViewAsType(source, R.id.user_privacy_title, "field 'userPrivacyTitle'", TextView.class);
    target.userPrivacyWb = Utils.findRequiredViewAsType(source, R.id.user_privacy_wb, "field 'userPrivacyWb'", WebView.class);
  }

  @Override
  public void unbind() {
    UserPrivacyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userPrivacyBack = null;
    target.userPrivacyTitle = null;
    target.userPrivacyWb = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
