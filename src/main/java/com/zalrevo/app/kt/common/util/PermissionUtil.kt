/*
 * Handles runtime permission requests for an activity or a fragment. If every requested permission
 * is already granted, onSuccess fires at once. Otherwise the caller's extras are stored under the
 * request code and the system dialog is requested. The owner must forward its
 * onRequestPermissionsResult here. That call collects the denied permissions, reports onSuccess or
 * onFail with the stored extras, and then drops them.
 */
package com.zalrevo.app.kt.common.util

import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class PermissionUtil(private val onPermissionListener: OnPermissionListener?) {

    interface OnPermissionListener {
        fun onSuccess(requestCode: Int, extras: Any?)

        fun onFail(requestCode: Int, failPermissions: MutableList<String>?, extras: Any?)
    }


    fun requestPermissions(
        activity: Activity, requestCode: Int, extras: Any?, vararg permissions: String
    ) {
        if (checkPermissions(activity, *permissions)) {
            onPermissionListener?.onSuccess(requestCode, extras)
        } else {
            this.extras[requestCode] = extras
            activity.requestPermissions(permissions, requestCode)
        }
    }

    fun requestPermissions(
        fragment: Fragment, requestCode: Int, extras: Any?, vararg permissions: String
    ) {
        // The grant check uses the host activity, but the request goes through the fragment, so
        // the result arrives at the fragment's callback, which must forward it.
        val activity: Activity = fragment.requireActivity()
        if (checkPermissions(activity, *permissions)) {
            onPermissionListener?.onSuccess(requestCode, extras)
        } else {
            this.extras[requestCode] = extras
            fragment.requestPermissions(permissions, requestCode)
        }
    }

    /**
     * All permissions are checked even after a denial, and any single denial gives false. An empty
     * permission list gives true.
     */
    fun checkPermissions(activity: Activity, vararg permissions: String): Boolean {
        var result = true
        for (s in permissions) {
            val check = ContextCompat.checkSelfPermission(activity, s)
            if (check != PackageManager.PERMISSION_GRANTED) {
                result = false
            }
        }
        return result
    }

    fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        val deniedPermissions: MutableList<String> = ArrayList()
        // For permissions [A, B] with results [granted, denied], B is collected and onFail
        // receives [B].
        var result = grantResults.isNotEmpty()
        // When the arrays are empty, no denial is recorded and onFail fires.
        for (index in permissions.indices) {
            if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[index])
                result = false
            }
        }
        if (result) {
            onPermissionListener?.onSuccess(requestCode, extras[requestCode])
        } else {
            onPermissionListener?.onFail(requestCode, deniedPermissions, extras[requestCode])

        }
        // Extras are removed after every result, so a repeated callback for the same code receives
        // null extras.
        extras.remove(requestCode)
    }

    private val TAG = this::class.java.simpleName

    /**
     * Keyed by request code. A second request with the same code made before the first result
     * replaces the earlier extras.
     */
    private val extras: HashMap<Int?, Any?> by lazy { HashMap<Int?, Any?>() }
}
