/*
 * Wraps a centred, full-width dialog around a RecyclerView of pending lock transfers driven by
 * P01AcceptDeviceAdapter. The adapter holds both the row data and the accept/decline callback, so
 * updateData and setAcceptLockCallBack act on it rather than on the dialog. The dialog itself is
 * created once and reused for every show.
 */
package com.calretor.view;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calretor.adapter.P01AcceptDeviceAdapter;
import com.calretor.bean.P01TransferDevice;
import com.calretor.gb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the locks other users are transferring to this user; each row's accept and decline
 * buttons go to the AcceptLockCallBack. The dialog stays open: the caller reloads the list with
 * updateData and dismisses it when nothing is left.
 */
public class TransferAcceptDialog {

    private BaseDialog dialog;
    private P01AcceptDeviceAdapter acceptDeviceAdapter;

    public TransferAcceptDialog(Activity activity, List<P01TransferDevice.DataBean> list) {
        intiView(activity, list);
    }

    private void intiView(Activity activity, List<P01TransferDevice.DataBean> list) {
        View mainView = LayoutInflater.from(activity).inflate(R.layout.dialog_transfer_accept, null);
        RecyclerView rv = mainView.findViewById(R.id.dialog_transfer_accept_rv);
        // A null list becomes an empty one, so the adapter always receives a list.
        acceptDeviceAdapter = new P01AcceptDeviceAdapter(list == null ? new ArrayList<P01TransferDevice.DataBean>() : list);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(acceptDeviceAdapter);

        dialog = new BaseDialog(activity, R.style.MyDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back can still close it, apart from the caller's dismiss().
        dialog.setCancelable(true);
        // requestWindowFeature above must come before this content is set.
        dialog.getWindow().setContentView(mainView);
        dialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
        }
    }

    public void updateData(List<P01TransferDevice.DataBean> list) {
        // Replaces the rows in place; the dialog need not be rebuilt or shown again.
        acceptDeviceAdapter.setNewData(list);
    }

    public void showAcceptDialog() {
        // Guarded so repeated calls do not show it twice; dismiss() is guarded the same way, so
        // calling it when the dialog is already closed does nothing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setAcceptLockCallBack(AcceptLockCallBack acceptLockCallBack) {
        // The callback is stored on the adapter, not on this class.
        acceptDeviceAdapter.setCallback(acceptLockCallBack);
    }

    public interface AcceptLockCallBack {
        void onAcceptLock(P01TransferDevice.DataBean dataBean);

        void onNotAccept(P01TransferDevice.DataBean dataBean);
    }
}
