/*
 * Answers the game's location requests by checking permission and whether a provider is on,
 * picking GPS over network, and turning a fix into a "country,adminArea,locality|lat,lng" string
 * via Geocoder. reverseGeocode itself pushes each address to JavaScript through EgretGameManager
 * and stores it in preferences under first_location_address. When no last known fix exists,
 * getLocationAddress registers a shared listener and returns at once, possibly with an empty
 * string. The listener geocodes a later fix and unregisters once an address is stored.
 * requestLocationPermission remembers whether it has asked before, so a later refusal can go to
 * the denied-permission handler.
 */
package app.bridge.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.MutableLiveData;

import java.util.List;
import java.util.Locale;

import app.download.task.DownloadListener;
import lib.util.ImageLoaderHelper;
import lib.util.PrefsUtils;

public class LocationHelper {

    public static final LocationHelper instance = new LocationHelper();
    /**
     * True until the first requestLocationPermission call; afterwards the rationale check decides
     * whether to ask again.
     */
    public boolean firstPermissionRequest = true;
    /**
     * Created once and reused, so repeated requests register the same listener rather than new
     * ones.
     */
    public LocationListener locationListener;
    /**
     * Serializes the listener's check of the stored address with its geocoding step.
     */
    public Object lock = new Object();
    public MutableLiveData<String> addressLiveData = new MutableLiveData<>();

    public static LocationHelper getInstance() {
        return instance;
    }

    /**
     * Below API 23 there are no runtime permissions, so this returns true. From API 23 on it
     * returns false for a null context or when fine location is not granted; coarse location alone
     * is not enough.
     */
    public boolean checkLocationPermission(Context context) {
        // 判断是否已经有了定位权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context == null || context.checkSelfPermission(Manifest
                .permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Delivered to the game as the getLocationAddress event; the send is dropped if the game is
     * not initialized.
     */
    public void sendAddressToJs(String address) {
        EgretGameManager.getInstance().sendToJs("qfqPassiveSendToJS", "QFQ2019",
                "getLocationAddress", address);
    }

    // 打开定位开关
    public void openLocationSettings(Activity activity, int requestCode) {
        // The caller receives requestCode in onActivityResult when the user comes back from the
        // system location settings.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivityForResult(intent, requestCode);
    }

    // 判断是否打开定位开关
    public boolean isLocationEnabled(Context context) {
        // Either the network or the GPS provider counts; a missing LocationManager is treated as
        // disabled.
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager
                .NETWORK_PROVIDER);
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isNetworkEnabled || isGpsEnabled) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns "NO_PERMISSION" or "NO_GPS" as marker strings, the geocoded address when a fix is at
     * hand, or an empty string when no fix is available yet or geocoding yields nothing. The lint
     * suppression rests on the checkLocationPermission call at the top.
     */
    @SuppressLint("MissingPermission")
    public String getLocationAddress(Context context) {
        String address = "";
        // 判断是否已经有了定位权限
        if (!checkLocationPermission(context)) {
            // 权限不足, 拒绝操作
            return "NO_PERMISSION";
        } else {
            // 获取打开定位开关状态
            if (!isLocationEnabled(context)) {
                // 没打开定位开关，不能获取定位信息
                return "NO_GPS";
            } else {
                // 获取位置管理服务
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                // 找到所有可用的provider
                List<String> providers = locationManager.getProviders(true);
                // Stays empty when neither GPS nor network is among the enabled providers; then no
                // last known fix is read here.
                String locationProvider = "";
                if (providers.contains(LocationManager.GPS_PROVIDER)) {
                    // 如果是GPS
                    locationProvider = LocationManager.GPS_PROVIDER;
                } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    // 如果是Network
                    locationProvider = LocationManager.NETWORK_PROVIDER;
                }
                Location location = null;
                if (!TextUtils.isEmpty(locationProvider)) {
                    // 获取最后已知位置
                    location = locationManager.getLastKnownLocation(locationProvider);
                }
                // No cached fix: show a tip, ask for updates every 1000 ms with no minimum
                // distance, and read the last known fix once more. If that is still null, this
                // call returns an empty string and the address can arrive later only through the
                // listener.
                if (location == null) {
                    // 获取位置信息
                    ImageLoaderHelper.showTip(context, "位置信息获取中", Toast.LENGTH_SHORT);
                    if (locationListener == null) {
                        locationListener = new LocationListener() {
                            @Override
                            public void onLocationChanged(Location location) {
                                try {
                                    // The unlocked check skips the lock when an address is already
                                    // stored; it is repeated inside the lock because another
                                    // callback may have stored one in between.
                                    if (TextUtils.isEmpty(PrefsUtils.getStringOrNull(context,
                                            "first_location_address"))) {
                                        synchronized (lock) {
                                            String address = PrefsUtils.getStringOrNull
                                                    (context, "first_location_address");
                                            if (TextUtils.isEmpty(address)) {
                                                // reverseGeocode also stores and sends the address,
                                                // so the listener only has to stop updates once it
                                                // is non-empty.
                                                address = reverseGeocode(context, location);
                                            }
                                            if (!TextUtils.isEmpty(address) && locationManager
                                                    != null && locationListener != null) {
                                                locationManager.removeUpdates(locationListener);
                                            }
                                        }
                                    } else {
                                        // An address is already stored, possibly from an earlier
                                        // run, so this fix just unregisters the listener without
                                        // geocoding.
                                        if (locationManager != null && locationListener != null) {
                                            locationManager.removeUpdates(locationListener);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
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
                    }
                    locationManager.requestLocationUpdates(locationProvider, 1000, 0, locationListener);
                    location = locationManager.getLastKnownLocation(locationProvider);
                }
                // 获取位置信息
                if (location != null) {
                    // Because reverseGeocode also sends the address, a cached fix reaches the game
                    // before this method returns.
                    address = reverseGeocode(context, location);
                }
            }
        }
        return address;
    }

    /**
     * The first call always asks for fine and coarse location. Later calls ask again only when the
     * system says a rationale should be shown for fine location; otherwise, for example after
     * "don't ask again", control goes to DownloadListener.handlePermissionDenied with the same
     * requestCode.
     */
    public void requestLocationPermission(final Activity activity, int requestCode) {
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest
                .permission.ACCESS_COARSE_LOCATION};

        if (firstPermissionRequest) {
            firstPermissionRequest = false;
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else {
            if (activity.shouldShowRequestPermissionRationale(permissions[0])) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            } else {
                DownloadListener.handlePermissionDenied(activity, requestCode);
            }
        }
    }

    /**
     * 解析GPS当前坐标获取的经纬度
     */
    public final String reverseGeocode(final Context context, Location location) {
        // Uses only the first Geocoder match and requires a non-empty country name. For a fix at
        // latitude 31.2 and longitude 121.5 with country C, admin area A and locality L, the
        // result is "C,A,L|31.2,121.5".
        String address = "";
        if (location != null) {
            try {
                // Place names are requested in the Chinese locale.
                final Geocoder geocoder = new Geocoder(context, Locale.CHINA);
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0) {
                    Address result = addresses.get(0);
                    if (result != null && !TextUtils.isEmpty(result.getCountryName())) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(result.getCountryName());
                        sb.append(",");
                        sb.append(result.getAdminArea());
                        sb.append(",");
                        sb.append(result.getLocality());
                        address = sb.toString();

                        address = address + "|" + location.getLatitude() + "," + location
                                .getLongitude();
                        // Every successful geocode overwrites first_location_address, which the
                        // listener reads to decide whether it can stop.
                        PrefsUtils.putString(context, "first_location_address", address);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A failed lookup or an exception leaves the address empty, and then no event is sent.
        if (!TextUtils.isEmpty(address)) {
            // 将地址信息交付给js
            sendAddressToJs(address);
        }
        return address;
    }
}
