/*
 * Wraps Android runtime permission checks and requests for the camera, phone state, fine location
 * and external-storage write permissions, and shows dialogs that lead to the app's settings
 * screen. shouldShowRequestPermissionRationale is false both before the first request and after
 * the user has chosen not to be asked again. To tell these cases apart, the request methods keep
 * flags and counters in the "permission" preferences group. The location and write methods return
 * -100 once a refusal looks permanent, while the camera and phone-state methods open their
 * settings dialogs themselves. Every dialog method stores its dialog in the shared errDialog
 * field.
 */
package com.melvoto.android.core.bll;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.helper.TransitionHelper;
import com.melvoto.android.core.R;
import com.melvoto.android.core.db.PreferencesManager;

public enum  PermissionHelper {
    /**
     * All the methods and helper related to permission
     */
    Instance;
    /**
     * Request codes handed to requestPermissions; the system returns them with the result so the
     * caller can tell the requests apart.
     */
    public static final int REQUEST_CODE_CAMERA_PERMISSION =0;
    public static final int REQUEST_CODE_READ_PHONE_STATE = 1;
    public static final int REQUEST_CODE_LOCATION_PERMISSION = 5;
    public static final int REQUEST_CODE_WRITE_PERMISSION = 6;
    /**
     * Returned instead of a PackageManager value (0 granted, -1 denied) when no request is
     * attempted any more.
     */
    public  static final int PERMISSIONS_DIALOG_NEVER_ASK_AGAIN = -100;
    /**
     * Dialog opened last by any of the dialog methods; their listeners dismiss it through this
     * field.
     */
    ErrorDialog errDialog;

    /**
     * Returns false when the camera is already granted. Otherwise a request is always sent, and
     * the result is the stored flag, which is true once the rationale branch has run on this call
     * or an earlier one.
     */
    public Boolean onRequestCameraPermission(Context context, boolean camera){
        Boolean cameraPermission = false;
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                    Manifest.permission.CAMERA)) {
                cameraPermission = true;
                // Remembers that the system offered a rationale, which happens only after the user
                // has refused at least once.
                PreferencesManager.Instance.storeKeyValue(Boolean.class, "permission", "cameraPermission", cameraPermission);
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_CAMERA_PERMISSION);
            } else {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_CAMERA_PERMISSION);
                 // A stored true means the rationale was seen before. Reaching this branch now is
                 // treated as a refusal with no further prompts, so the settings dialog is opened.
                 cameraPermission = PreferencesManager.Instance.retrieveValue(Boolean.class, "permission", "cameraPermission", cameraPermission);
                if (cameraPermission == true){
                    openDialogCameraSetting(context);
                }
            }
        }
        return cameraPermission;
    }

    /**
     * method is invoked when location permission is requested
     * @param context
     * @return
     */
    public int onRequestLocationPermission(final Context context){
        // The result is PERMISSION_GRANTED (0) when granted, PERMISSION_DENIED (-1) when a request
        // is sent, or PERMISSIONS_DIALOG_NEVER_ASK_AGAIN.
        int response = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if(response== PackageManager.PERMISSION_GRANTED){

            // Storing 0 records that this permission has been handled before. A later missing
            // permission with no rationale then counts as a permanent refusal.
            PreferencesManager.Instance.storeKeyValue(Integer.class, "permission", "locationPermission", 0);
        }else {
            boolean trytoRequestPermission = true;

            int iCount = 0;

            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Each refusal that brings a rationale raises the stored count; within this class
                // only whether the key is present is checked.
                iCount =  PreferencesManager.Instance.retrieveValue(Integer.class, "permission", "locationPermission", 0);
                iCount++;

                PreferencesManager.Instance.storeKeyValue(Integer.class, "permission", "locationPermission", iCount);

            } else {
                // -1 is the default for a missing key, meaning this is the first request, so it is
                // sent. Trace: the first call requests; after a refusal, the rationale branch
                // stores 1; after "don't ask again", the rationale is false, 1 is found and -100
                // is returned.
                int iPermissionCount =  PreferencesManager.Instance.retrieveValue(Integer.class, "permission", "locationPermission", -1);
                if (iPermissionCount == -1) {
                    trytoRequestPermission = true;
                } else {
                    trytoRequestPermission = false;
                }
            }

            if(trytoRequestPermission) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE_LOCATION_PERMISSION);
            }else {
                return PERMISSIONS_DIALOG_NEVER_ASK_AGAIN;
            }

        }


        return response;
    }



    /**
     * requests the read phone state permission; after repeated refusals a dialog
     * leading to the settings is shown
     * @param context
     * @return int always 0
     */
    public int onRequestContactPermission(Context context,boolean contact){
        int response = 0;
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_PHONE_STATE)) {
                    PreferencesManager.Instance.storeKeyValue(Boolean.class, "permission", "contactPermissionBoolean", true);
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            REQUEST_CODE_READ_PHONE_STATE);
                } else {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            REQUEST_CODE_READ_PHONE_STATE);
                    // Each call that finds no rationale requests again and raises this counter,
                    // whether or not the flag is set.
                    int iCountInt = PreferencesManager.Instance.retrieveValue(Integer.class, "permission", "contactPermission", 0);
                    iCountInt ++;
                    PreferencesManager.Instance.storeKeyValue(Integer.class, "permission", "contactPermission", iCountInt);
                    boolean contactPermissionBoolean = PreferencesManager.Instance.retrieveValue(Boolean.class, "permission", "contactPermissionBoolean", false);
                    // The settings dialog is considered only after the rationale branch has set
                    // the flag at least once.
                    if (contactPermissionBoolean == true) {
                        // The default here is the value just stored, so a missing key yields the
                        // current count.
                        int iCallbackCount = PreferencesManager.Instance.retrieveValue(Integer.class, "permission", "contactPermission", iCountInt);
                        // The dialog opens only when the counter equals exactly 5. Resetting it to
                        // 0 means the next dialog needs five more such calls.
                        if (iCallbackCount == 5) {
                          iCountInt = 0;
                           PreferencesManager.Instance.storeKeyValue(Integer.class, "permission", "contactPermission", iCountInt);
                            openDialogContact(context);
                        }
                    }
                }
            }
        return response;
    }

    /**
     * shows a dialog leading to the app settings for the read phone state permission
     *
     */
    public void openDialogContact(final Context context){
        // Positive opens the app settings screen; negative only dismisses the dialog.
        errDialog = new ErrorDialog(context, new ErrorDialog.ErrorDialogListener() {
            @Override
            public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                if(buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
                    startInstalledAppDetailsActivity(context);
                }else if(buttonClicked == ErrorDialog.ErrorDialogButton.Negative) {
                    errDialog.dismiss();
                }
            }
         });
         errDialog.setValues(R.string.read_phone_state, R.string.read_phone_state_permission, R.string.bluetooth_off_turn_on_now, R.string.cancel);
         errDialog.show();
    }

    /**
     * shows a dialog leading to the app settings for the location permission
     * @param context
     * @param listener
     */
    public void openDialogSettingLocation(final Context context, final ErrorDialog.ErrorDialogListener listener){
        // Handles the button like the other dialogs, then passes the pressed button to the
        // caller's listener when one was given.
        errDialog = new ErrorDialog(context, new ErrorDialog.ErrorDialogListener() {
            @Override
            public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                if(buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
                    startInstalledAppDetailsActivity(context);
                }else if(buttonClicked == ErrorDialog.ErrorDialogButton.Negative) {
                    errDialog.dismiss();
                }
                if(listener != null) {
                    listener.onDismissed(buttonClicked);
                }
            }
        });
        errDialog.setValues(R.string.location_permission, R.string.android_location_permission, R.string.bluetooth_off_turn_on_now, R.string.cancel);
        errDialog.show();
    }

    /**
     * shows a dialog leading to the app settings for the camera permission
     *
     */

    public void openDialogCameraSetting(final Context context){
        // Positive opens the app settings screen; negative only dismisses the dialog.
        errDialog = new ErrorDialog(context, new ErrorDialog.ErrorDialogListener() {
            @Override
            public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                if(buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
                    startInstalledAppDetailsActivity(context);
                }else if(buttonClicked == ErrorDialog.ErrorDialogButton.Negative) {
                    errDialog.dismiss();
                }
            }
        });
        errDialog.setValues(R.string.camera_permission, R.string.android_camera_permission, R.string.bluetooth_off_turn_on_now, R.string.cancel);
        errDialog.show();
    }


    /**
     *
     * @param context starts the settings app where we can enable our permissions
     *
     */
    public static void startInstalledAppDetailsActivity(final Context context) {
        // A null context does nothing. The context must be an Activity, because it is cast for the
        // slide transition after the settings screen starts.
        if (context != null) {
            final Intent intent = new Intent();
            // Targets the system details screen for this app's package, where the user can grant
            // permissions by hand.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // NEW_TASK starts settings in its own task; NO_HISTORY and EXCLUDE_FROM_RECENTS keep
            // it out of the back stack and the recent-apps list once the user leaves.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
            TransitionHelper.Instance.activitySlideRightToLeft((Activity) context);

        }
    }

    public int onRequestWritePermission(Context context) {
        // Same scheme and return values as onRequestLocationPermission, with the count kept under
        // the key writePermissionBoolean, which holds an integer.
        int response = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (response == PackageManager.PERMISSION_GRANTED) {
            PreferencesManager.Instance.storeKeyValue(Integer.class, "permission", "writePermissionBoolean", 0);
        } else {
            int iCount = 0;
            boolean trytoRequestPermission = true;
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                iCount = PreferencesManager.Instance.retrieveValue(Integer.class, "permission", "writePermissionBoolean", 0);
                iCount++;
                PreferencesManager.Instance.storeKeyValue(Integer.class, "permission", "writePermissionBoolean", iCount);
            } else {
                int iPermissionCount = PreferencesManager.Instance.retrieveValue(Integer.class, "permission", "writePermissionBoolean", -1);
                if (iPermissionCount == -1) {
                    trytoRequestPermission = true;
                } else {
                    trytoRequestPermission = false;
                }
            }


            if (trytoRequestPermission) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_WRITE_PERMISSION);
            } else {
                // Returned instead of the denied code, so the caller can tell a permanent refusal
                // from a request that is in progress.
                response = PERMISSIONS_DIALOG_NEVER_ASK_AGAIN;
            }

        }

        return response;
    }

    /**
     *  shows a dialog leading to the app settings for the write permission
     *
     */

    public void openDialogSettingWritePermission(final Context context) {
        // Positive opens the app settings screen; negative only dismisses the dialog.
        errDialog = new ErrorDialog(context, new ErrorDialog.ErrorDialogListener() {
            @Override
            public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
                    startInstalledAppDetailsActivity(context);
                } else if (buttonClicked == ErrorDialog.ErrorDialogButton.Negative) {
                    errDialog.dismiss();
                }
            }
        });
        errDialog.setValues(R.string.write_permission, R.string.android_write_permission, R.string.bluetooth_off_turn_on_now, R.string.cancel);
        errDialog.show();
    }

    /**
     * checking the device is location off in settings
     * @param context
     * @return
     */
    public boolean checkDeviceLocationSettings (Context context){
        // Returns true when location is off, meaning neither the GPS nor the network provider is
        // enabled.
        LocationManager lm = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // A provider whose check throws is counted as disabled.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = lm
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        if (!gps_enabled && !network_enabled) {
            return true;
        }
        return false;

    }

}
