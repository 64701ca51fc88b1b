// Stand-in for zBarLibary (cn.bertsir.zbar.QrConfig): the scanner screen's options, set through its
// Builder. The stand-in scanner has no screen, so they are only kept.
package cn.bertsir.zbar;

import java.io.Serializable;

/**
 * Each Builder setter writes one field of a single QrConfig and returns the Builder so calls
 * chain, and create hands back that same object rather than a copy, so setters called after create
 * still change it; any option never set keeps the Java default of false, 0 or null.
 */
public class QrConfig implements Serializable {

    String desText;
    boolean showDes;
    boolean showLight;
    boolean showTitle;
    boolean showAlbum;
    int cornerColor;
    int lineColor;
    int lineSpeed;
    int scanType;
    int scanViewType;
    int customBarcodeFormat;
    boolean playSound;
    boolean needCrop;
    boolean onlyCenter;
    String titleText;
    int titleBackgroundColor;
    int titleTextColor;
    boolean showZoom;
    boolean autoZoom;
    boolean fingerZoom;
    int screenOrientation;
    boolean doubleEngine;
    boolean looperScan;

    public static class Builder {

        private final QrConfig config = new QrConfig();

        public Builder setDesText(String v) {
            config.desText = v;
            return this;
        }

        public Builder setShowDes(boolean v) {
            config.showDes = v;
            return this;
        }

        public Builder setShowLight(boolean v) {
            config.showLight = v;
            return this;
        }

        public Builder setShowTitle(boolean v) {
            config.showTitle = v;
            return this;
        }

        public Builder setShowAlbum(boolean v) {
            config.showAlbum = v;
            return this;
        }

        public Builder setCornerColor(int v) {
            config.cornerColor = v;
            return this;
        }

        public Builder setLineColor(int v) {
            config.lineColor = v;
            return this;
        }

        public Builder setLineSpeed(int v) {
            config.lineSpeed = v;
            return this;
        }

        public Builder setScanType(int v) {
            config.scanType = v;
            return this;
        }

        public Builder setScanViewType(int v) {
            config.scanViewType = v;
            return this;
        }

        public Builder setCustombarcodeformat(int v) {
            config.customBarcodeFormat = v;
            return this;
        }

        public Builder setPlaySound(boolean v) {
            config.playSound = v;
            return this;
        }

        public Builder setNeedCrop(boolean v) {
            config.needCrop = v;
            return this;
        }

        public Builder setIsOnlyCenter(boolean v) {
            config.onlyCenter = v;
            return this;
        }

        public Builder setTitleText(String v) {
            config.titleText = v;
            return this;
        }

        public Builder setTitleBackgroudColor(int v) {
            config.titleBackgroundColor = v;
            return this;
        }

        public Builder setTitleTextColor(int v) {
            config.titleTextColor = v;
            return this;
        }

        public Builder setShowZoom(boolean v) {
            config.showZoom = v;
            return this;
        }

        public Builder setAutoZoom(boolean v) {
            config.autoZoom = v;
            return this;
        }

        public Builder setFingerZoom(boolean v) {
            config.fingerZoom = v;
            return this;
        }

        public Builder setScreenOrientation(int v) {
            config.screenOrientation = v;
            return this;
        }

        public Builder setDoubleEngine(boolean v) {
            config.doubleEngine = v;
            return this;
        }

        public Builder setLooperScan(boolean v) {
            config.looperScan = v;
            return this;
        }

        public QrConfig create() {
            return config;
        }
    }
}
