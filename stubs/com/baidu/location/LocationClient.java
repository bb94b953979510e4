// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), a location device no
// registry serves. Once started it reports, on the main thread, the fix given by the system
// property "baidu.location.fix" ("latitude,longitude" in degrees, optionally ",radius" in metres),
// read anew for each report; while the property is unset there is no fix and nothing is reported.
// With a scan span of at least 1000 ms it reports again every span until stopped.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    static final String FIX_PROPERTY = "baidu.location.fix";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = readFix();
            // With no fix nothing is reported, unlike the SDK, which hands listeners a location
            // whose type marks the failure.
            if (location != null) {
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private static BDLocation readFix() {
        String fix = System.getProperty(FIX_PROPERTY);
        if (fix == null || fix.trim().isEmpty()) {
            return null;
        }
        String[] parts = fix.split(",");
        double latitude = Double.parseDouble(parts[0].trim());
        double longitude = Double.parseDouble(parts[1].trim());
        float radius = parts.length > 2 ? Float.parseFloat(parts[2].trim()) : 0f;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // Every fix is typed as GPS; the SDK also reports network and offline fixes.
        return new BDLocation(time, BDLocation.TypeGpsLocation, latitude, longitude, radius);
    }
}
