package com.calretor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import com.calretor.gb.R;

/**
 * Location must be on for BLE scanning.
 */
public class GpsUtil {

    /**
     * True when the GPS or the network location provider is on.
     */
    public static boolean isOPen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    /**
     * Asks the user to turn location on; OK opens the system location settings.
     */
    public static void showGpsDialog(final Activity activity) {
        DialogUtil.showCommonTipsDialog(activity, null, activity.getString(R.string.check_ble_dialog_opengps),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissBaseDialog();
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
    }
}
