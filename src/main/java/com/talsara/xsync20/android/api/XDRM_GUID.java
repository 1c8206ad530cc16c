/*
 * Wraps a native GUID-style record behind a raw pointer. Its four fields are read and written
 * through XSync20APIJNI calls on that pointer, so no value is kept on the Java side. The
 * swigCMemOwn flag decides whether delete or finalize frees the native record. The no-argument
 * constructor allocates a record and owns it, while a wrapper built from an existing pointer owns
 * it only if told to.
 */
package com.talsara.xsync20.android.api;

public class XDRM_GUID {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    public XDRM_GUID(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    public static long getCPtr(XDRM_GUID obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        this.delete();
    }

    /**
     * Synchronized and idempotent. Ownership is cleared before the native free and the pointer is
     * zeroed after it, so a later finalize or a second delete never frees the same record twice.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                XSync20APIJNI.delete_XDRM_GUID(this.swigCPtr);
            }

            this.swigCPtr = 0;
        }
    }

    public void setData1(long value) {
        XSync20APIJNI.XDRM_GUID_Data1_set(this.swigCPtr, this, value);
    }

    public long getData1() {
        return XSync20APIJNI.XDRM_GUID_Data1_get(this.swigCPtr, this);
    }

    public void setData2(int value) {
        XSync20APIJNI.XDRM_GUID_Data2_set(this.swigCPtr, this, value);
    }

    public int getData2() {
        return XSync20APIJNI.XDRM_GUID_Data2_get(this.swigCPtr, this);
    }

    public void setData3(int value) {
        XSync20APIJNI.XDRM_GUID_Data3_set(this.swigCPtr, this, value);
    }

    public int getData3() {
        return XSync20APIJNI.XDRM_GUID_Data3_get(this.swigCPtr, this);
    }

    public void setData4(SWIGTYPE_p_unsigned_char value) {
        XSync20APIJNI.XDRM_GUID_Data4_set(this.swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(value));
    }

    /**
     * The returned wrapper is built with ownership false, so deleting it leaves the bytes inside
     * this record untouched. A zero native pointer comes back as null.
     */
    public SWIGTYPE_p_unsigned_char getData4() {
        long cPtr = XSync20APIJNI.XDRM_GUID_Data4_get(this.swigCPtr, this);
        return cPtr == 0 ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
    }

    public XDRM_GUID() {
        this(XSync20APIJNI.new_XDRM_GUID(), true);
    }
}
