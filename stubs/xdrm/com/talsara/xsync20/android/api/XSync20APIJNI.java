/*
 * Stand-in for the natives of the XDRM (XSync 2.0) library: the XDRM_GUID, XDRM_ID, XDRM_KEYSIZE
 * and XDRM_RC4_STATE structs are held in Java memory. new_X hands out a handle, the field
 * getters and setters read and write that struct's fields, delete_X frees it. It does no DRM work.
 */
package com.talsara.xsync20.android.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Each struct is a map from field name to long, kept under a handle counted up from 1 and never
 * reused. A field that was never set reads 0, and narrower types are cast back on read.
 */
public class XSync20APIJNI {

    /** handle -> (field name -> value) */
    private static final Map<Long, Map<String, Long>> structs = new HashMap<Long, Map<String, Long>>();
    private static long nextHandle = 1;

    private static synchronized long newStruct() {
        long handle = nextHandle++;
        structs.put(handle, new HashMap<String, Long>());
        return handle;
    }

    private static synchronized void deleteStruct(long handle) {
        structs.remove(handle);
    }

    /**
     * A handle that was never issued or was already deleted throws NullPointerException here,
     * where the native library would work on raw memory.
     */
    private static synchronized Map<String, Long> fields(long handle) {
        Map<String, Long> map = structs.get(handle);
        if (map == null) {
            throw new NullPointerException("invalid struct pointer: " + handle);
        }
        return map;
    }

    private static synchronized void set(long handle, String field, long value) {
        fields(handle).put(field, value);
    }

    private static synchronized long get(long handle, String field) {
        Long value = fields(handle).get(field);
        return value == null ? 0 : value;
    }

    // XDRM_GUID
    public static long new_XDRM_GUID() { return newStruct(); }
    public static void delete_XDRM_GUID(long ptr) { deleteStruct(ptr); }
    public static void XDRM_GUID_Data1_set(long ptr, XDRM_GUID self, long value) { set(ptr, "Data1", value); }
    public static long XDRM_GUID_Data1_get(long ptr, XDRM_GUID self) { return get(ptr, "Data1"); }
    public static void XDRM_GUID_Data2_set(long ptr, XDRM_GUID self, int value) { set(ptr, "Data2", value); }
    public static int XDRM_GUID_Data2_get(long ptr, XDRM_GUID self) { return (int) get(ptr, "Data2"); }
    public static void XDRM_GUID_Data3_set(long ptr, XDRM_GUID self, int value) { set(ptr, "Data3", value); }
    public static int XDRM_GUID_Data3_get(long ptr, XDRM_GUID self) { return (int) get(ptr, "Data3"); }
    public static void XDRM_GUID_Data4_set(long ptr, XDRM_GUID self, long value) { set(ptr, "Data4", value); }
    public static long XDRM_GUID_Data4_get(long ptr, XDRM_GUID self) { return get(ptr, "Data4"); }

    // XDRM_ID
    public static long new_XDRM_ID() { return newStruct(); }
    public static void delete_XDRM_ID(long ptr) { deleteStruct(ptr); }
    public static void XDRM_ID_rgb_set(long ptr, XDRM_ID self, long value) { set(ptr, "rgb", value); }
    public static long XDRM_ID_rgb_get(long ptr, XDRM_ID self) { return get(ptr, "rgb"); }

    // XDRM_KEYSIZE
    public static long new_XDRM_KEYSIZE() { return newStruct(); }
    public static void delete_XDRM_KEYSIZE(long ptr) { deleteStruct(ptr); }
    public static void XDRM_KEYSIZE_nHdrKeySize_set(long ptr, XDRM_KEYSIZE self, short value) { set(ptr, "nHdrKeySize", value); }
    public static short XDRM_KEYSIZE_nHdrKeySize_get(long ptr, XDRM_KEYSIZE self) { return (short) get(ptr, "nHdrKeySize"); }
    public static void XDRM_KEYSIZE_nLicKeySize_set(long ptr, XDRM_KEYSIZE self, short value) { set(ptr, "nLicKeySize", value); }
    public static short XDRM_KEYSIZE_nLicKeySize_get(long ptr, XDRM_KEYSIZE self) { return (short) get(ptr, "nLicKeySize"); }
    public static void XDRM_KEYSIZE_nContentKeySize_set(long ptr, XDRM_KEYSIZE self, short value) { set(ptr, "nContentKeySize", value); }
    public static short XDRM_KEYSIZE_nContentKeySize_get(long ptr, XDRM_KEYSIZE self) { return (short) get(ptr, "nContentKeySize"); }
    public static void XDRM_KEYSIZE_nStatusKeySize_set(long ptr, XDRM_KEYSIZE self, short value) { set(ptr, "nStatusKeySize", value); }
    public static short XDRM_KEYSIZE_nStatusKeySize_get(long ptr, XDRM_KEYSIZE self) { return (short) get(ptr, "nStatusKeySize"); }

    // XDRM_RC4_STATE
    public static long new_XDRM_RC4_STATE() { return newStruct(); }
    public static void delete_XDRM_RC4_STATE(long ptr) { deleteStruct(ptr); }
    public static void XDRM_RC4_STATE_State_set(long ptr, XDRM_RC4_STATE self, long value) { set(ptr, "State", value); }
    public static long XDRM_RC4_STATE_State_get(long ptr, XDRM_RC4_STATE self) { return get(ptr, "State"); }
    public static void XDRM_RC4_STATE_i_set(long ptr, XDRM_RC4_STATE self, short value) { set(ptr, "i", value); }
    public static short XDRM_RC4_STATE_i_get(long ptr, XDRM_RC4_STATE self) { return (short) get(ptr, "i"); }
    public static void XDRM_RC4_STATE_j_set(long ptr, XDRM_RC4_STATE self, short value) { set(ptr, "j", value); }
    public static short XDRM_RC4_STATE_j_get(long ptr, XDRM_RC4_STATE self) { return (short) get(ptr, "j"); }
}
