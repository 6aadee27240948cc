// Stands in for the vendor's com.android.awsomedemo.DemoTool (not on any public registry): it reports the market
// data of a book as {package name, channel}, the channel read from the app's "market_channel" meta-data.
package com.android.awsomedemo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class DemoTool {

    public static String[] getMarketData(int bookId, Context context) {
        String channel = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                channel = info.metaData.getString("market_channel", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            channel = "";
        }
        return new String[]{context.getPackageName(), channel};
    }
}
