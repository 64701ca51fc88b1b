package com.calretor.gb.user;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Head picture from the camera (request 100) or the album (request 101), then cropped to a
 * square (request 102). The activity's onActivityResult calls cameraCROP / picCROP after 100 /
 * 101 and reads getImage / getImgFile after 102.
 */
public class TakeHeadPoto {

    public static final int REQUEST_CAMERA = 100;
    public static final int REQUEST_PHOTO = 101;
    public static final int REQUEST_CROP = 102;
    // Must match the FileProvider authority in the manifest.
    private static final String AUTHORITY = "com.calretor.gb";

    private Activity activity;
    private File cameraFile;
    private File cropFile;

    public TakeHeadPoto(Activity activity) {
        this.activity = activity;
        cameraFile = new File(activity.getFilesDir(), "head_camera.jpg");
        cropFile = new File(activity.getFilesDir(), "head_crop.jpg");
    }

    public void toCamer() {
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void toPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_PHOTO);
    }

    /**
     * Crops the picture the camera wrote.
     */
    public void cameraCROP() {
        picCROP(FileProvider.getUriForFile(activity, AUTHORITY, cameraFile));
    }

    /**
     * Crops the picture at uri into the crop file.
     */
    public void picCROP(Uri uri) {
        cropFile.delete();
        Uri outUri = FileProvider.getUriForFile(activity, AUTHORITY, cropFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        // The grant flags reach the output uri only through the clip data.
        intent.setClipData(ClipData.newRawUri("", outUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * The cropped picture, or null when the crop wrote none.
     */
    public Bitmap getImage() {
        return BitmapFactory.decodeFile(cropFile.getPath());
    }

    public File getImgFile() {
        return cropFile;
    }
}
