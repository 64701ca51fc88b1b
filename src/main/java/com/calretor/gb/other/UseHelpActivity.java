/*
 * Shows the help layout and finishes when the back row is tapped; initView must find rel_back
 * before initData attaches the listener.
 */
package com.calretor.gb.other;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;

public class UseHelpActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "UseHelpActivity";
    private Context context;
    private RelativeLayout rel_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_us);
        context = this;
        initView();
        initData();
    }

    private void initData() {
        rel_back.setOnClickListener(this);
    }

    private void initView() {
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
    }

    /**
     * Adds nothing beyond the base class; there is no state to release.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the back row is registered, so the single case closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rel_back:
                finish();
                break;
        }
    }
}
