/*
 * Stand-in for the permission library: it checks the runtime
 * permissions asked for, requests those not granted through a headless fragment, and calls back
 * with the granted ones and whether all were.
 */
package com.hjq.permissions;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.client.core.helper.PermissionCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private final FragmentActivity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(FragmentActivity activity) {
        return new XXPermissions(activity);
    }

    /** Asks for permission too. */
    public XXPermissions permission(String permission) {
        permissions.add(permission);
        return this;
    }

    /** Requests what is not granted yet, then calls back. */
    public void request(PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            callback.hasPermission(permissions, true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "permissions").commitNow();
        // Every permission goes through requestPermissions, so special ones such as
        // SYSTEM_ALERT_WINDOW are only reported as not granted, where XXPermissions opens their
        // settings page.
        fragment.requestPermissions(missing.toArray(new String[0]), 1);
    }

    public static final class RequestFragment extends Fragment {
        List<String> permissions;
        PermissionCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] asked, @NonNull int[] results) {
            List<String> granted = new ArrayList<>();
            for (String p : permissions) {
                int i = Arrays.asList(asked).indexOf(p);
                if (i < 0 ? ContextCompat.checkSelfPermission(requireContext(), p) == PackageManager.PERMISSION_GRANTED
                        : results[i] == PackageManager.PERMISSION_GRANTED) granted.add(p);
            }
            getFragmentManager().beginTransaction().remove(this).commitNow();
            callback.hasPermission(granted, granted.size() == permissions.size());
        }
    }
}
