/*
 * Assigns each Android runtime permission name a distinct request code, filling a map once in a
 * static initializer and then publishing it read-only. Single codes run from 0x00 to 0x16, and
 * MULTIPLE_PERMISSIONS is 0xFF, outside that range, so a combined request cannot be mistaken for a
 * single one.
 */
package com.sydador.tourism.managers;

import android.Manifest;
import android.os.Build;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PermissionsConstants {

//----------------------------------------------------------------------------------------------------------------------

    //PERMISSIONS REQUEST CODES
    public final static int MULTIPLE_PERMISSIONS = 0xFF;
    public static Map<String, Integer> permissionsRequestCodes;
    static {
        Map<String, Integer> aMap = new HashMap<>();
        //CALENDAR
        aMap.put(Manifest.permission.READ_CALENDAR, 0x00);
        aMap.put(Manifest.permission.WRITE_CALENDAR, 0x01);
        //CAMERA
        aMap.put(Manifest.permission.CAMERA, 0x02);
        //CONTACT
        aMap.put(Manifest.permission.READ_CONTACTS, 0x03);
        aMap.put(Manifest.permission.WRITE_CONTACTS, 0x04);
        //LOCATION
        aMap.put(Manifest.permission.ACCESS_COARSE_LOCATION, 0x05);
        aMap.put(Manifest.permission.ACCESS_FINE_LOCATION, 0x06);
        //MICROPHONE
        aMap.put(Manifest.permission.RECORD_AUDIO, 0x07);
        //PHONE
        aMap.put(Manifest.permission.READ_PHONE_STATE, 0x08);
        aMap.put(Manifest.permission.CALL_PHONE, 0x09);
        // Below Jelly Bean these keys are never added, so looking them up fails in
        // getRequestCodeForPermission.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            aMap.put(Manifest.permission.READ_CALL_LOG, 0x0A);
            aMap.put("android.permission.WRITE_CALL_LOG", 0x0B);
        }
        aMap.put("com.android.voicemail.permission.ADD_VOICEMAIL", 0x0C);
        aMap.put("android.permission.USE_SIP", 0x0D);
        aMap.put("android.permission.PROCESS_OUTGOING_CALLS", 0x0E);
        //SENSORS
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            aMap.put("android.permission.BODY_SENSORS", 0x0F);
        }
        //SMS
        aMap.put(Manifest.permission.SEND_SMS, 0x10);
        aMap.put(Manifest.permission.RECEIVE_SMS, 0x11);
        aMap.put("android.permission.READ_SMS", 0x12);
        aMap.put("android.permission.RECEIVE_WAP_PUSH", 0x13);
        aMap.put("android.permission.RECEIVE_MMS", 0x14);
        //STORAGE
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            aMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, 0x15);
        }
        aMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0x16);
        // The map is fixed once class loading ends: calling put on the published map throws
        // UnsupportedOperationException.
        permissionsRequestCodes = Collections.unmodifiableMap(aMap);
    }

    /**
     * Returns the code by unboxing the map value; for example, ACCESS_FINE_LOCATION gives 0x06,
     * which is 6. A permission not in the map makes get return null, and unboxing that throws
     * NullPointerException.
     */
    public static int getRequestCodeForPermission(String permission) {
        return permissionsRequestCodes.get(permission);
    }

//----------------------------------------------------------------------------------------------------------------------


}
