/*
 * Application class that, after the base setup, starts the messaging and map SDKs and one location
 * client that runs for the app's whole life. The client caches the latest location fix. Most
 * services start in the background init step, in an order in which each one's dependencies come
 * first. The location getters read the cached fix and return fixed defaults until the first fix
 * arrives. setBDLListener either hands over the cached fix at once or stores one one-shot
 * listener, which the next fix fires and then clears.
 */
package com.app.lezhur;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.app.core.app.ManagedApp;
import com.app.core.app.ManagedAppImpl;
import com.app.core.network.HttpClientManager;
import com.app.core.network.NetworkMonitor;
import com.app.lezhur.account.AccountManager;
import com.app.lezhur.account.RongCloudManager;
import com.app.lezhur.constitem.ConstItemsManager;
import com.app.lezhur.database.DBManager;
import com.app.lezhur.domain.web.LzServerUriConfig;
import com.app.lezhur.domain.web.LzStore;
import com.app.lezhur.ui.account.AccountAssistant;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import io.rong.imkit.RongIM;

@SuppressWarnings("deprecation") public class LeZhurApp extends ManagedAppImpl {

    /**
     * Overwritten on every location callback. It stays null until the first fix.
     */
    private BDLocation mBdLocation;
    /**
     * Holds a single waiting listener. A second setBDLListener call made before any fix replaces
     * the first.
     */
    private BDLocationListener mBDLListener;

    public static ManagedApp get() {
        return getApp();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RongIM.init(getApp().getApplicationContext());

        // The map SDK is initialized with the application context before the location client is
        // created.
        SDKInitializer.initialize(getApplicationContext());
        LocationClient locClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        // Asks for high-accuracy fixes in bd09ll coordinates, with address and device direction.
        // The address is what getLocationCity and getLocation later read.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        locClient.setLocOption(option);
        // Runs for every fix. It always refreshes the cache, but fires the pending listener only
        // once and then drops it.
        locClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                mBdLocation = bdLocation;
                if (mBDLListener != null) {
                    mBDLListener.onReceiveLocation(bdLocation);
                    mBDLListener = null;
                }
            }
        });
        locClient.start();
    }
    public static LeZhurApp getApp() {
        return (LeZhurApp) ManagedApp.get();
    }

    @Override
    protected void onBackgroundInit() {
        // The order matters: NetworkMonitor starts before HttpClientManager, which takes
        // NetworkMonitor.get(), and AccountManager starts before AccountAssistant and before the
        // login listener is added to it.
        LzStore.startup(this);
        NetworkMonitor.startup(this);
        LzServerUriConfig.startup(this);
        HttpClientManager.startup(this, NetworkMonitor.get());
        AccountManager.startup(this);
        AccountAssistant.startup(this, AccountManager.get());
        ConstItemsManager.startup(this);
        DBManager.startup(this);
        UmengManager.startup(this, true);
        AccountManager.get().addAccountLoginListener(RongCloudManager.get());

    }

    @Override
    public Class<? extends Activity> getMainActivityClass() {
        return null;
    }

    public boolean forHd() {
        return false;
    }

    public void setBDLListener(BDLocationListener listener) {
        // When a fix is already cached, the listener is called at once on the caller's thread and
        // is not stored.
        if (mBdLocation != null) {
            listener.onReceiveLocation(mBdLocation);
        } else {
            mBDLListener = listener;
        }
    }

    public LatLng getLatLng() {
        if (mBdLocation == null) {
            // Before the first fix this returns latitude 0 and longitude 0.
            return new LatLng(0, 0);
        }
        return new LatLng(mBdLocation.getLatitude(), mBdLocation.getLongitude());
    }

    public String getLocationCity() {
        if (mBdLocation == null) {
            // Before any fix, a fixed default label stands in for the city name.
            return "全国";
        }
        return mBdLocation.getCity();
    }

    public String getLocation() {
        if (mBdLocation == null) {
            // Before any fix the address is the empty string.
            return "";
        }
        return mBdLocation.getAddrStr();
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getAppVersion() {
        PackageManager manager = LeZhurApp.getApp().getPackageManager();
        PackageInfo info;
        // This fallback is returned if looking up the app's own package fails.
        String version = "1.0.0";
        try {
            info = manager.getPackageInfo(LeZhurApp.this.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }
}
