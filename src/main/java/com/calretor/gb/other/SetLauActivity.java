/*
 * Lets the user choose the app language from "zh", "en" and "vn", marking the choice by showing
 * exactly one check image. On start, the choice is read from the "language" preference, with "zh"
 * used when that is empty. Tapping a language row updates isZh and opens a tips dialog whose
 * confirm applies the change; the save row applies it directly. Applying writes the preference,
 * then after 200 ms starts LoginActivity in a cleared task and kills the process.
 */
package com.calretor.gb.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calretor.application.MyApplication;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.user.LoginActivity;
import com.calretor.util.DialogUtil;
import com.calretor.util.SharePrefUtil;

public class SetLauActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "SetLauActivity";
    private Context context;
    private ImageView img_zh,img_en,img_vn;
    private RelativeLayout rel_vn,rel_en,rel_zh;
    private RelativeLayout rel_back,rel_save;
    /**
     * Holds the selected language code ("zh", "en" or "vn"), despite the boolean-sounding name.
     */
    private String isZh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_lau);
        context = this;
        initView();
        initData();
    }

    private void initData() {
        // Checks use contains, so a stored value such as "zh_CN" counts as zh; any non-empty value
        // with neither zh nor en is treated as vn.
        String language = SharePrefUtil.getString("language","");
        if (!"".equals(language)){
            if (language.contains("zh")){
                isZh = "zh";
                img_en.setVisibility(View.GONE);
                img_vn.setVisibility(View.GONE);
                img_zh.setVisibility(View.VISIBLE);
            }else if(language.contains("en")){
                isZh = "en";
                img_vn.setVisibility(View.GONE);
                img_en.setVisibility(View.VISIBLE);
                img_zh.setVisibility(View.GONE);
            }else{
                isZh = "vn";
                img_vn.setVisibility(View.VISIBLE);
                img_en.setVisibility(View.GONE);
                img_zh.setVisibility(View.GONE);
            }
        }else{
            // With no stored preference, Chinese is shown as selected.
            isZh = "zh";
            img_en.setVisibility(View.GONE);
            img_vn.setVisibility(View.GONE);
            img_zh.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        img_zh = (ImageView) findViewById(R.id.img_zh);
        img_en = (ImageView) findViewById(R.id.img_en);
        img_vn = (ImageView) findViewById(R.id.img_vn);
        rel_vn = (RelativeLayout) findViewById(R.id.rel_vn);
        rel_zh = (RelativeLayout) findViewById(R.id.rel_zh);
        rel_en = (RelativeLayout) findViewById(R.id.rel_en);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_save = (RelativeLayout) findViewById(R.id.rel_save);
        rel_back.setOnClickListener(this);
        rel_save.setOnClickListener(this);
        rel_en.setOnClickListener(this);
        rel_vn.setOnClickListener(this);
        rel_zh.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rel_en:
                isZh = "en";
                img_en.setVisibility(View.VISIBLE);
                img_zh.setVisibility(View.GONE);
                img_vn.setVisibility(View.GONE);
                showTipsDialog();
                break;
            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_vn:
                isZh = "vn";
                img_vn.setVisibility(View.VISIBLE);
                img_en.setVisibility(View.GONE);
                img_zh.setVisibility(View.GONE);
                showTipsDialog();
                break;
            case R.id.rel_zh:
                isZh = "zh";
                img_zh.setVisibility(View.VISIBLE);
                img_en.setVisibility(View.GONE);
                img_vn.setVisibility(View.GONE);
                showTipsDialog();
                break;
            case R.id.rel_save:
                // Any value other than zh or en maps to vn, so onChangeAppLanguage always receives
                // one of the three codes.
                if ("zh".equals(isZh)){
                    onChangeAppLanguage("zh");
                }else if("en".equals(isZh)){
                    onChangeAppLanguage("en");
                }else{
                    onChangeAppLanguage("vn");
                }
                // Set right after the restart is scheduled and before it runs; the process is then
                // killed, so the relaunch relies on the stored preference instead.
                MyApplication.language = isZh;

                break;
        }
    }
    void showTipsDialog(){
        // The null argument passes no title; the confirm listener applies whichever language isZh
        // holds at the moment it is clicked.
        DialogUtil.showCommonTipsDialog(SetLauActivity.this,null,
                getString(R.string.lan_set_tips),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("zh".equals(isZh)){
                            onChangeAppLanguage("zh");
                        }else if("en".equals(isZh)){
                            onChangeAppLanguage("en");
                        }else{
                            onChangeAppLanguage("vn");
                        }
                        MyApplication.language = isZh;
                    }
                });
    }
    // Saves the language and restarts the app at the login screen
    private void onChangeAppLanguage(String lan) {
        // Written before the restart so that the new process reads the chosen language.
        SharePrefUtil.putString("language", lan);
        // Posting through a view runs the restart on the main thread after a 200 ms delay.
        rel_back.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MyApplication.getInstance(), LoginActivity.class);
                // NEW_TASK is needed to start from the application context, and CLEAR_TASK removes
                // the existing activities from the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                MyApplication.getInstance().startActivity(intent);
                // Killing the process also discards static state such as MyApplication.language.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 200);
    }
}
