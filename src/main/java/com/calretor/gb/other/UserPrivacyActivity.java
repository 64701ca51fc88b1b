/*
 * Binds the views with ButterKnife, which must come after setContentView so the ids exist. It then
 * sets the title and renders a string resource as HTML.
 */
package com.calretor.gb.other;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;

/**
 * Shows the privacy policy page, from the app's own text, in a WebView. Back closes it.
 */
public class UserPrivacyActivity extends BaseActivity {
    @BindView(R.id.user_privacy_back)
    RelativeLayout userPrivacyBack;
    @BindView(R.id.user_privacy_title)
    TextView userPrivacyTitle;
    @BindView(R.id.user_privacy_wb)
    WebView userPrivacyWb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_privacy);
        ButterKnife.bind(this);
        userPrivacyTitle.setText(R.string.user_privacy_title);
        // With no base URL, relative links or resources in the text have nothing to resolve
        // against.
        userPrivacyWb.loadDataWithBaseURL(null, getString(R.string.user_privacy_content), "text/html", "utf-8", null);
    }

    /**
     * Bound to the back view when ButterKnife.bind runs.
     */
    @OnClick(R.id.user_privacy_back)
    public void onViewClicked() {
        finish();
    }
}
