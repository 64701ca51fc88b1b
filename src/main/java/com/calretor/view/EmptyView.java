/*
 * Shows a placeholder with a single line of text. Every constructor chains to the three-argument
 * one, which stores the context and inflates R.layout.empty_view into this frame, after which
 * setEmptyTips changes the text.
 */
package com.calretor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calretor.gb.R;

public class EmptyView extends FrameLayout{

    protected TextView emptyTipsTv;

    public Context mContext;

    private View emptyView;

    public EmptyView(Context context) {
        this(context, null);
        mContext = context;
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        intiView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    /**
     * Relies on mContext being set first, since inflation uses it; the inflated view is added as
     * this layout's only child.
     */
    void intiView(){
        emptyView = inflate(mContext, R.layout.empty_view, null);
        emptyTipsTv = emptyView.findViewById(R.id.empty_tv);
        addView(emptyView);
    }

    public void setEmptyTips(String content){
        emptyTipsTv.setText(content);
    }



}
