// Stand-in for Baidu location SDK's com.baidu.location.LocationClient: hands on to the platform
// android.location.LocationManager. Fixes come from GPS (when the option opens it and it is enabled; type 61) or the
// network provider (type 161), converted from WGS84 to the option's coordinate type; with no
// usable provider or permission a single result of type 62 is given. Results reach the
// listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
            if (option.scanSpan < 1000) {
                stop();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public synchronized void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /** Starts locating. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        String provider = pickProvider();
        if (provider == null) {
            fail();
            return;
        }
        try {
            long interval = option.scanSpan >= 1000 ? option.scanSpan : 0;
            manager.requestLocationUpdates(provider, interval, 0f, platformListener, Looper.getMainLooper());
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                final Location fix = last;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (started) {
                            platformListener.onLocationChanged(fix);
                        }
                    }
                });
            }
        } catch (SecurityException e) {
            fail();
        } catch (IllegalArgumentException e) {
            fail();
        }
    }

    /** Stops locating. */
    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        try {
            manager.removeUpdates(platformListener);
        } catch (SecurityException e) {
            // nothing was registered
        }
    }

    public boolean isStarted() {
        return started;
    }

    private String pickProvider() {
        if (manager == null) {
            return null;
        }
        // Only one platform provider is listened to: GPS when openGps is set, the mode is not
        // Battery_Saving and GPS is enabled, else the network provider unless the mode is
        // Device_Sensors; the Baidu SDK in Hight_Accuracy mode uses GPS and network positioning
        // together and returns the more accurate result.
        boolean gpsFirst = option.openGps && option.mode != LocationClientOption.LocationMode.Battery_Saving;
        if (gpsFirst && enabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (option.mode != LocationClientOption.LocationMode.Device_Sensors
                && enabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return null;
    }

    private boolean enabled(String provider) {
        try {
            return manager.isProviderEnabled(provider);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private void fail() {
        started = false;
        final BDLocation result = new BDLocation(BDLocation.TypeCriteriaException);
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyListeners(result);
            }
        });
    }

    private void deliver(Location location) {
        int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        BDLocation result = new BDLocation(type);
        double[] p = Coordinates.convert(location.getLatitude(), location.getLongitude(), option.coorType);
        // The address comes from the platform Geocoder in the default locale, with its lines
        // joined without any separator, whereas the Baidu SDK gets the address from its own
        // location service.
        result.set(p[0], p[1], option.coorType, option.needAddress ? address(location) : null, location.getTime());
        notifyListeners(result);
    }

    private String address(Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found == null || found.isEmpty()) {
                return null;
            }
            Address a = found.get(0);
            StringBuilder sb = new StringBuilder();
            for (int n = 0; n <= a.getMaxAddressLineIndex(); n++) {
                if (a.getAddressLine(n) != null) {
                    sb.append(a.getAddressLine(n));
                }
            }
            return sb.length() > 0 ? sb.toString() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private void notifyListeners(BDLocation result) {
        List<BDLocationListener> copy;
        synchronized (this) {
            copy = new ArrayList<BDLocationListener>(listeners);
        }
        for (BDLocationListener l : copy) {
            l.onReceiveLocation(result);
        }
    }
}
