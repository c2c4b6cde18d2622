/*
 * Registers a fake store package and its bind filter, then binds this stub, so referrer lookups
 * reach it and always get the one bundle given.
 */
package standins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the Play Store's install-referrer service, which isn't on this machine. install()
 * puts the store into Robolectric, as the referrer client looks for it, and its service answers
 * with the referrer details that the caller gives.
 */
public class PlayStoreReferrerService extends IGetInstallReferrerService.Stub {
    public static final ComponentName COMPONENT = new ComponentName(
            "com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
    private final Bundle details;

    private PlayStoreReferrerService(Bundle details) {
        this.details = details;
    }

    /**
     * Installs the store. details holds the service's keys (install_referrer, the four
     * *_timestamp_seconds, install_version, google_play_instant); null makes the service fail.
     */
    public static void install(Bundle details) throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = COMPONENT.getPackageName();
        store.setLongVersionCode(80837300);
        shadowOf(app.getPackageManager()).installPackage(store);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(COMPONENT);
        shadowOf(app.getPackageManager()).addIntentFilterForService(
                COMPONENT, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(app).setComponentNameAndServiceForBindService(COMPONENT, new PlayStoreReferrerService(details));
    }

    @Override
    public Bundle c(Bundle request) throws RemoteException {
        if (details == null) {
            throw new RemoteException("referrer service failed");
        }
        // The request is ignored here, unlike the Play Store's service, which answers for the
        // package named in it.
        return details;
    }
}
