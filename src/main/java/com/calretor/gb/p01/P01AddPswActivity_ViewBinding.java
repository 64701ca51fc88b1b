/*
 * Fills the view fields of P01AddPswActivity from a root view by resource id and clears them again
 * on unbind. The one-argument constructor uses the activity window's decor view as the root. No
 * click listeners are set here; the activity attaches its own in initData.
 */
package com.calretor.gb.p01;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class P01AddPswActivity_ViewBinding implements Unbinder {
    private P01AddPswActivity target;


    @UiThread
    public P01AddPswActivity_ViewBinding(P01AddPswActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public P01AddPswActivity_ViewBinding(P01AddPswActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is missing or the view has a different type; the
        // quoted description names the field in that error.
        target.relBack = Utils.findRequiredViewAsType(source, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
        target.relTop = Utils.findRequiredViewAsType(source, R.id.rel_top, "field 'relTop'", RelativeLayout.class);
        target.addPwdEd1 = Utils.findRequiredViewAsType(source, R.id.add_pwd_ed1, "field 'addPwdEd1'", EditText.class);
        target.addPwdEd2 = Utils.findRequiredViewAsType(source, R.id.add_pwd_ed2, "field 'addPwdEd2'", EditText.class);
        target.addPwdTimeTypeLl = Utils.findRequiredViewAsType(source, R.id.add_pwd_time_type_ll, "field 'addPwdTimeTypeLl'", LinearLayout.class);
        target.addPwdTimeType = Utils.findRequiredViewAsType(source, R.id.add_pwd_time_type, "field 'addPwdTimeType'", TextView.class);
        target.addPwdEndTimeLl = Utils.findRequiredViewAsType(source, R.id.add_pwd_end_time_ll, "field 'addPwdEndTimeLl'", LinearLayout.class);
        target.addPwdEndTime = Utils.findRequiredViewAsType(source, R.id.add_pwd_end_time, "field 'addPwdEndTime'", TextView.class);
        target.addPwdSave = Utils.findRequiredViewAsType(source, R.id.add_pwd_save, "field 'addPwdSave'", Button.class);
    }

    /**
     * unbind may run once: target is cleared first, so a second call throws IllegalStateException,
     * and afterwards the activity's view fields are null.
     */
    @CallSuper
    @Override
    public void unbind() {
        P01AddPswActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.relBack = null;
        target.relTop = null;
        target.addPwdEd1 = null;
        target.addPwdEd2 = null;
        target.addPwdTimeTypeLl = null;
        target.addPwdTimeType = null;
        target.addPwdEndTimeLl = null;
        target.addPwdEndTime = null;
        target.addPwdSave = null;
    }
}
