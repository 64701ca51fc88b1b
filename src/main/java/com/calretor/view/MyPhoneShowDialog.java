/*
 * Dialog offering four choices from R.layout.dialog_sel_photo. Each tap closes the dialog and then
 * reports the choice to the CustomDialogEventTwo passed to the three-argument constructor.
 */
package com.calretor.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calretor.gb.R;

public class MyPhoneShowDialog extends BaseDialog implements View.OnClickListener {


    private TextView level;

    private TextView carmar;

    private TextView photo;

    private TextView cancel;

    public CustomDialogEventTwo event;

    public MyPhoneShowDialog(Context context, int themeResId,CustomDialogEventTwo event) {
        super(context, themeResId);
        this.event = event;
    }

    public MyPhoneShowDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since findViewById only finds views inside the
        // content view.
        setContentView(R.layout.dialog_sel_photo);
        initView();
    }

    /**
     * Registers this dialog as the listener for all four views, so every tap goes through onClick.
     */
    private void initView(){
        level = findViewById(R.id.level);
        level.setOnClickListener(this);
        carmar = findViewById(R.id.carmal);
        carmar.setOnClickListener(this);
        photo = findViewById(R.id.photo);
        photo.setOnClickListener(this);
        cancel = findViewById(R.id.camal);
        cancel.setOnClickListener(this);
    }

    public static void getDialog(){
    }


    @Override
    public void onClick(View view) {
        // The mapping goes by id: camal calls cancel(), carmal calls camal(), level calls level()
        // and photo calls photo(); any other id does nothing.
        switch (view.getId()){
            case R.id.camal:
                dismiss();
                event.cancel();
                break;

            case R.id.carmal:
                dismiss();
                event.camal();
                break;

            case R.id.level:
                dismiss();
                event.level();
                break;

            case R.id.photo:
                dismiss();
                event.photo();
                break;
        }
    }

}
