/*
 * Prepares what an app launch needs beyond Robolectric's defaults. backend starts BackendServer on
 * loopback and points HTTPS at it. ready switches Bluetooth and GPS on, grants every permission
 * the manifest requests and makes each declared service bindable.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.LocationManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;

import backend.BackendServer;

/** The phone's part, which Robolectric leaves to the host: backend, Bluetooth, GPS, permissions, services. */
public final class Phone {
    public static BackendServer backend(String updateFile) throws Exception {
        // useAsProxy sets JVM-wide system properties, so every later HTTPS connection in this JVM
        // goes through the server's tunnel.
        return new BackendServer(Path.of(updateFile)).useAsProxy();
    }

    /** Bluetooth and GPS on, every permission the manifest asks for granted, its services bindable. */
    @SuppressWarnings("unchecked")
    public static void ready() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        for (ServiceInfo service : info.services) {
            ComponentName name = new ComponentName(app, service.name);
            // Each service is built and created for real, and its onBind binder is registered for
            // an intent naming that component, so bindService reaches it. A class missing from the
            // classpath throws ClassNotFoundException.
            Service instance = Robolectric.buildService((Class<? extends Service>) Class.forName(service.name)).create().get();
            Intent intent = new Intent().setComponent(name);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, instance.onBind(intent));
        }
    }
}
