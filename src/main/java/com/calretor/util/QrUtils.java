/*
 * Turns text into QR or other barcode bitmaps with ZXing and can overlay a centred logo.
 * createQRImage and encodeAsBitmap both encode to a BitMatrix and copy it into an ARGB_8888 pixel
 * array, with set bits as opaque black and clear bits as opaque white. addLogo takes a bitmap,
 * such as one from createQRImage, and draws the logo over its middle at a quarter of its width.
 * Encoding failures come back as null rather than as exceptions.
 */
package com.calretor.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrUtils {


    /**
     * 生成二维码Bitmap
     *
     * @param content  内容
     * @param widthPix 图片宽度
     * @param heightPix 图片高度
     * @return 生成二维码的Bitmap
     */
    public static Bitmap createQRImage(String content, int widthPix, int heightPix) {
        try {
            // Null or empty content returns null before any encoding is tried.
            if (content == null || "".equals(content) || content.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, String> hst = new Hashtable<>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");//设置字符编码格式utf-8
            // Level H lets a QR code still be read with roughly 30% of it covered, which leaves
            // room for the logo that addLogo draws.
            hst.put(EncodeHintType.ERROR_CORRECTION, "H");  //最高纠错级别
            // MARGIN counts quiet-zone modules; a value of 1 keeps the white border narrow.
            hst.put(EncodeHintType.MARGIN, "1");//矫正，确定边框（解决二维码有白框情况）
            QRCodeWriter writer = new QRCodeWriter();//使用谷歌工具类
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix,hst);//编码矩阵
            int[] pixels = new int[widthPix * heightPix];
            // Despite their names, col walks y and row walks x: pixel x=5, y=3 in a 200-wide image
            // lands at index 3*200+5 = 605.
            for (int col = 0; col < heightPix; col++) {
                for (int row = 0; row < widthPix; row++) {
                    if (bitMatrix.get(row, col)) {
                        pixels[( col * widthPix) + row] = 0xff000000;
                    } else {
                        pixels[( col * widthPix) + row] =0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static Bitmap addLogo(Bitmap qrBitmap, Bitmap logoBitmap) {
        if (qrBitmap == null) {
            return null;
        }
        if (logoBitmap == null){
            return qrBitmap;
        }
        Bitmap bitmap = null;
        int qrBitmapWidth = qrBitmap.getWidth();
        int qrBitmapHeight = qrBitmap.getHeight();
        int logoWidth = logoBitmap.getWidth();
        int logoHeight = logoBitmap.getHeight();
        // logo缩放到二维码宽度的四分之一
        float scaleSize = qrBitmapWidth *1.0f/ 4/ logoWidth  ;
        Bitmap canvasBitmap = Bitmap.createBitmap(qrBitmapWidth, qrBitmapHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(canvasBitmap);
            canvas.drawBitmap(qrBitmap, 0, 0, null);
            // Scaling pivots on the centre, so the logo placed centred in unscaled coordinates on
            // the next line stays centred after it shrinks.
            canvas.scale(scaleSize, scaleSize, qrBitmapWidth/2, qrBitmapHeight/2);
            canvas.drawBitmap(logoBitmap, (qrBitmapWidth - logoWidth) / 2, (qrBitmapHeight - logoHeight) / 2, null);
            canvas.save();
            canvas.restore();
            bitmap = canvasBitmap;
        } catch (Exception e) {
            // Any drawing failure leaves bitmap null, so the method then returns null.
            e.getStackTrace();
        }
        return bitmap;
    }
    /**
     * No hints are passed, so ZXing's defaults apply for charset and margin; format may be any
     * format MultiFormatWriter supports.
     */
    protected static Bitmap encodeAsBitmap(String content, BarcodeFormat format, int desiredWidth, int desiredHeight) {
        final int WHITE = 0xFFFFFFFF;
        final int BLACK = 0xFF000000;

        BitMatrix result = null;
        try {
            result = new MultiFormatWriter().encode(content, format, desiredWidth, desiredHeight, null);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        // The bitmap is sized from the matrix, which can be larger than the requested size, not
        // from desiredWidth and desiredHeight.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

}
