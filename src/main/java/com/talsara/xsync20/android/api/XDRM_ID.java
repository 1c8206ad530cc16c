/*
 * Holds a raw pointer to a native record with a single byte-pointer field, rgb, read and written
 * through XSync20APIJNI. The record is freed only while this wrapper owns it, as it does after the
 * no-argument constructor.
 */
package com.talsara.xsync20.android.api;

public class XDRM_ID {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    public XDRM_ID(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    public static long getCPtr(XDRM_ID obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        this.delete();
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                XSync20APIJNI.delete_XDRM_ID(this.swigCPtr);
            }

            this.swigCPtr = 0;
        }
    }

    public void setRgb(SWIGTYPE_p_unsigned_char value) {
        XSync20APIJNI.XDRM_ID_rgb_set(this.swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(value));
    }

    /**
     * A zero native pointer yields null. Otherwise the wrapper does not own the bytes it points
     * to.
     */
    public SWIGTYPE_p_unsigned_char getRgb() {
        long cPtr = XSync20APIJNI.XDRM_ID_rgb_get(this.swigCPtr, this);
        return cPtr == 0 ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
    }

    public XDRM_ID() {
        this(XSync20APIJNI.new_XDRM_ID(), true);
    }
}
