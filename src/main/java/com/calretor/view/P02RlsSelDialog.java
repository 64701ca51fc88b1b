/*
 * Bottom sheet dialog that lists P02RlsSelBean items in a RecyclerView and returns the chosen
 * ones. The constructor inflates the layout, builds the adapter over an initially empty list and
 * creates the dialog. setSelType then picks single- or multi-select click handling, and updateData
 * supplies the items. Selection state lives in each bean's sel flag, which the click handlers
 * flip, and the confirm button asks the adapter's getSelLock for the selection.
 */
package com.calretor.view;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calretor.adapter.P02RlsSelAdapter;
import com.calretor.bean.P02RlsSelBean;
import com.calretor.gb.R;
import com.calretor.util.DisplayUtil;
import com.calretor.util.ToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class P02RlsSelDialog {

    private BaseDialog dialog;

    private RlsLockCallBack rlsLockCallBack;

    private P02RlsSelAdapter p02RlsSelAdapter;

    private List<P02RlsSelBean> p02RlsSelBeans = new ArrayList<>();


    public P02RlsSelDialog(Activity context){
        intiView(context);
    }



    private void intiView(final Activity context){
        View contentPlayView = LayoutInflater.from(context).inflate(R.layout.dialog_p02_rls_sel, null);

        TextView cancel = contentPlayView.findViewById(R.id.dialog_p02_rls_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView commit = contentPlayView.findViewById(R.id.dialog_p02_rls_config);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty selection shows a toast and leaves the dialog open; only a
                // non-empty selection closes the dialog and reaches the callback, if one is set.
                if(p02RlsSelAdapter.getSelLock()==null||p02RlsSelAdapter.getSelLock().size()==0){
                    ToastUtil.showToast(context, context.getString(R.string.p02_rls_sel_empty_tips));
                    return;
                }
                dialog.dismiss();
                if(rlsLockCallBack!=null){
                    rlsLockCallBack.onSelLock(p02RlsSelAdapter.getSelLock());
                }
            }
        });

        RecyclerView rv = contentPlayView.findViewById(R.id.dialog_p02_rls_rv);
        setRv(context, rv);


        createDialog(context, contentPlayView);

    }




    private void setRv(Activity context, RecyclerView rv){
        // Starts the adapter with no data, then hands it the field list, which is empty at this
        // point; updateData replaces it later.
        p02RlsSelAdapter = new P02RlsSelAdapter(null);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.addItemDecoration(new SpacesItemDecoration(DisplayUtil.dip2px(context,1)));
        rv.setAdapter(p02RlsSelAdapter);
        p02RlsSelAdapter.setNewData(p02RlsSelBeans);
    }

    /**
     * Until this is called, this class sets no item click listener, so taps select nothing.
     * Calling it again replaces the previous listener.
     */
    public void setSelType(boolean isCircle){
        if(isCircle){
            // Multi-select mode. A click toggles the clicked item between selected and unselected.
            p02RlsSelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    p02RlsSelAdapter.getData().get(position).setSel(!p02RlsSelAdapter.getData().get(position).isSel());
                    p02RlsSelAdapter.notifyDataSetChanged();
                }
            });
        }else{
            // Single-select mode: every item is cleared before the clicked one is set. With three
            // items, a tap on position 1 leaves [false, true, false], and tapping the selected
            // item again keeps it selected.
            p02RlsSelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    for(int i=0;i<p02RlsSelAdapter.getData().size();i++){
                        p02RlsSelAdapter.getData().get(i).setSel(false);
                    }
                    p02RlsSelAdapter.getData().get(position).setSel(true);
                    // Refreshes every row because items other than the clicked one may have
                    // changed.
                    p02RlsSelAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void updateData(List<P02RlsSelBean> beans){
        // A null list becomes an empty one, so setNewData never receives null and the list simply
        // shows no rows.
        if(beans==null){
            beans = new ArrayList<>();
        }
        p02RlsSelAdapter.setNewData(beans);
    }

    private void createDialog(Activity context, View view){
        // Same window setup as the other bottom dialogs: no title, the feature requested before
        // content, zero decor padding, full width and height, bottom gravity and the slide
        // animation style.
        dialog = new BaseDialog(context, R.style.MyDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(view);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams params = window.getAttributes();
        if(params!=null){
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(params);
        }
        dialog.getWindow().setWindowAnimations(R.style.picker_view_slide_anim);
    }

    public void showDialog(){
        if(dialog!=null){
            if(!dialog.isShowing()){
                dialog.show();
            }
        }

    }

    public void dismiss(){
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    public void setSelLockCallBack(RlsLockCallBack callBack){
        this.rlsLockCallBack = callBack;
    }

    public interface RlsLockCallBack{
        void onSelLock(List<P02RlsSelBean> strings);
    }


}
