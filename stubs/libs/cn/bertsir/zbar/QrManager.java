// Stand-in for zBarLibary (cn.bertsir.zbar.QrManager): the camera scanner is a device, so a scan
// reads the code's text from the setting zbar.scan.text (a Java system property, read at scan
// time) and hands it to the callback on the main thread, as if scanned. With no text set nothing
// comes back, as when the user leaves the scanner.
package cn.bertsir.zbar;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.bertsir.zbar.Qr.ScanResult;

public class QrManager {

    public static final String SCAN_TEXT = "zbar.scan.text";

    private static final QrManager instance = new QrManager();

    private QrConfig options;

    public interface OnScanResultCallback {
        void onScanSuccess(ScanResult result);
    }

    public static QrManager getInstance() {
        return instance;
    }

    public QrManager init(QrConfig options) {
        this.options = options;
        return this;
    }

    public void startScan(Activity activity, final OnScanResultCallback callback) {
        final String text = System.getProperty(SCAN_TEXT);
        if (text == null || text.isEmpty()) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onScanSuccess(new ScanResult(text));
            }
        });
    }
}
