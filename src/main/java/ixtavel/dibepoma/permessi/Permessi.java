/*
 * Checks and requests seven Android runtime permissions through static get/set pairs. Each get
 * method returns the current grant state for one permission. Each set method asks the system to
 * show the permission prompt for that permission. A get result can be compared with
 * PackageManager.PERMISSION_GRANTED before calling the matching set method. The answer to the
 * prompt arrives later, asynchronously, in the passed Activity's onRequestPermissionsResult,
 * tagged with that permission's request code. No state is kept between calls apart from the
 * constant request codes.
 */
package ixtavel.dibepoma.permessi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Every member is static, so the helpers are used without an instance, and the Activity they work
 * on is passed in as an argument.
 */
public class Permessi extends Activity {

    /**
     * Request codes passed to requestPermissions and handed back in onRequestPermissionsResult,
     * one per permission so results can be told apart. They are private, so code elsewhere that
     * handles results has to use the same numbers, 200 to 206. ActivityCompat expects them to be
     * non-negative.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 200;
    private static final int PERMISSIONS_REQUEST_LOCATION_MANAGER = 201;
    private static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 202;
    private static final int PERMISSIONS_REQUEST_CAMERA = 203;
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 204;
    private static final int PERMISSIONS_REQUEST_GET_ACCOUNT = 205;
    private static final int PERMISSIONS_REQUEST_WRITE_CALENDAR = 206;


    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. It accepts any Context and
     * does not check the SDK level; below SDK 23, a permission declared in the manifest is
     * reported as granted.
     */
    public static int getPermissionsRequestWriteExternalStorage(Context mContext) {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Does nothing below SDK 23, where permissions are granted at install time, and does nothing
     * when the permission is already granted. Otherwise it starts the system prompt and returns at
     * once, without waiting for the user's answer.
     */
    public static void setPermissionsRequestWriteExternalStorage(Activity mActivity) {
        // A fresh one-element array on each call, filled by whichever branch runs before it is
        // handed to requestPermissions.
        String[] permissions = new String[1];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Both branches make the same request, so the rationale flag only decides which
                // branch runs; no explanation is shown to the user here.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    // If the user has chosen not to be asked again, the system can answer with a
                    // denial straight away, without showing a prompt.
                    ActivityCompat.requestPermissions(mActivity, permissions, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    ActivityCompat.requestPermissions(mActivity, permissions, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            }
        }
    }


    /**
     * Checks fine location only, so a grant of approximate location alone gives PERMISSION_DENIED
     * here.
     */
    public static int getPermissionsRequestLocationManager(Context mContext) {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Same steps as setPermissionsRequestWriteExternalStorage, for ACCESS_FINE_LOCATION with
     * request code 201.
     */
    public static void setPermissionsRequestLocationManager(Activity mActivity) {
        String[] permissions = new String[1];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
                    ActivityCompat.requestPermissions(mActivity, permissions, PERMISSIONS_REQUEST_LOCATION_MANAGER);
                } else {
                    permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
                    ActivityCompat.requestPermissions(mActivity, permissions, PERMISSIONS_REQUEST_LOCATION_MANAGER);
                }
            }
        }
    }


    public static int getPermissionsRequestReadExternalStorage(Context mContext) {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Same steps as the write-storage request, for READ_EXTERNAL_STORAGE with request code 202.
     */
    public static void setPermissionsRequestReadExternalStorage(Activity mActivity) {
        String[] permissions = new String[1];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    permissions[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
                    ActivityCompat.requestPermissions(mActivity, permissions, PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                } else {
                    permissions[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
                    ActivityCompat.requestPermissions(mActivity, permissions, PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
            }
        }
    }


    public static int getPermissionsRequestCamera(Context mContext) {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
    }

    /**
     * Same steps as the write-storage request, for CAMERA with request code 203.
     */
    public static void setPermissionsRequestCamera(Activity mActivity) {
        String[] permissions = new String[1];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.CAMERA)) {
                    permissions[0] = Manifest.permission.CAMERA;
                    ActivityCompat.requestPermissions(mActivity, permissions, PERMISSIONS_REQUEST_CAMERA);
                } else {
                    permissions[0] = Manifest.permission.CAMERA;
                    ActivityCompat.requestPermissions(mActivity, permissions, PERMISSIONS_REQUEST_CAMERA);
                }
            }
        }
    }

    public static int getPermissionsRequestCallPhone(Context mContext) {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);
    }

    /**
     * Same steps as the write-storage request, for CALL_PHONE with request code 204.
     */
    public static void setPermissionsRequestCallPhone(Activity mActivity) {
        String[] permissions = new String[1];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.CALL_PHONE)) {
                    permissions[0] = Manifest.permission.CALL_PHONE;
                    ActivityCompat.requestPermissions(mActivity, permissions, PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    permissions[0] = Manifest.permission.CALL_PHONE;
                    ActivityCompat.requestPermissions(mActivity, permissions, PERMISSIONS_REQUEST_CALL_PHONE);
                }
            }
        }
    }

    public static int getPermissionsRequestGetAccounts(Context mContext) {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.GET_ACCOUNTS);
    }

    /**
     * Same steps as the write-storage request, for GET_ACCOUNTS with request code 205.
     */
    public static void setPermissionsRequestGetAccounts(Activity mActivity) {
        String[] permissions = new String[1];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.GET_ACCOUNTS)) {
                    permissions[0] = Manifest.permission.GET_ACCOUNTS;
                    ActivityCompat.requestPermissions(mActivity, permissions, PERMISSIONS_REQUEST_GET_ACCOUNT);
                } else {
                    permissions[0] = Manifest.permission.GET_ACCOUNTS;
                    ActivityCompat.requestPermissions(mActivity, permissions, PERMISSIONS_REQUEST_GET_ACCOUNT);
                }
            }
        }
    }

    public static int getPermissionsRequestWriteCalendar(Context mContext) {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALENDAR);
    }

    /**
     * Same steps as the write-storage request, for WRITE_CALENDAR with request code 206.
     */
    public static void setPermissionsRequestWriteCalendar(Activity mActivity) {
        String[] permissions = new String[1];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_CALENDAR)) {
                    permissions[0] = Manifest.permission.WRITE_CALENDAR;
                    ActivityCompat.requestPermissions(mActivity, permissions, PERMISSIONS_REQUEST_WRITE_CALENDAR);
                } else {
                    permissions[0] = Manifest.permission.WRITE_CALENDAR;
                    ActivityCompat.requestPermissions(mActivity, permissions, PERMISSIONS_REQUEST_WRITE_CALENDAR);
                }
            }
        }
    }

}
