// Stand-in for the Grant library's PermissionsManager: asks the platform for the dangerous
// permissions the app's manifest requests and that are not granted yet, and reports the outcome
// to a c_2. The request runs through a headless platform Fragment, which receives the result.
package com.b.a;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class b_2 {

    private static final String TAG = "com.b.a.permission_request";
    private static b_2 instance;
    private final List<c_2> pending = new ArrayList<c_2>();

    /** The one manager. */
    public static synchronized b_2 a() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /** Requests the manifest's dangerous permissions that are missing; with none missing, a() is called at once. */
    public void a(Activity activity, c_2 action) {
        List<String> missing = new ArrayList<String>();
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (isDangerous(pm, permission)
                            && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Nothing is known about the app's permissions, so there is nothing to ask for.
        }
        if (missing.isEmpty()) {
            action.a();
            return;
        }
        synchronized (pending) {
            pending.add(action);
        }
        FragmentManager fm = activity.getFragmentManager();
        if (fm.findFragmentByTag(TAG) == null) {
            RequestFragment fragment = new RequestFragment();
            Bundle args = new Bundle();
            args.putStringArray("permissions", missing.toArray(new String[0]));
            fragment.setArguments(args);
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
    }

    private static boolean isDangerous(PackageManager pm, String permission) {
        try {
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            return info.getProtection() == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The platform result reaches deliver through RequestFragment, so the activity forwards
     * nothing; in Grant the activity must pass its onRequestPermissionsResult call on to
     * notifyPermissionsChange.
     */
    void deliver(String[] permissions, int[] results) {
        List<c_2> actions;
        synchronized (pending) {
            actions = new ArrayList<c_2>(pending);
            pending.clear();
        }
        for (c_2 action : actions) {
            boolean allGranted = true;
            for (int i = 0; i < permissions.length; i++) {
                if (i >= results.length || results[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    // Each denied permission gets its own a(permission) call, and several can
                    // arrive for one request; a Grant action hears onDenied for the first denied
                    // permission only and is then dropped.
                    action.a(permissions[i]);
                }
            }
            if (allGranted) {
                action.a();
            }
        }
    }

    /** Headless fragment that makes the platform request and hears its result. */
    public static class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 0x4d;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                requestPermissions(getArguments().getStringArray("permissions"), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // An interrupted request comes back empty: then none of the asked permissions was granted.
            a().deliver(permissions.length > 0 ? permissions : getArguments().getStringArray("permissions"), grantResults);
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
