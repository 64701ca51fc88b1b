package com.calretor.view;

/**
 * Click callbacks for one dialog, one method per button.
 */
public interface CustomDialogEventTwo {

   public void camal();//拍照click

   public void level();//相册click

   public void photo();//弹出选择身份 点保存click

   public void cancel();//弹出选择身份 点取消click
}
