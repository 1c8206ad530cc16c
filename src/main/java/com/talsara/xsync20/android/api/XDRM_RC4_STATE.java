/*
 * Wraps a native record holding one byte-pointer field, State, and two short fields, i and j, each
 * accessed through its own XSync20APIJNI call. Whether delete frees the record depends on
 * swigCMemOwn. That flag is true only when the wrapper allocated the record itself or was given
 * ownership.
 */
package com.talsara.xsync20.android.api;

public class XDRM_RC4_STATE {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    public XDRM_RC4_STATE(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    public static long getCPtr(XDRM_RC4_STATE obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        this.delete();
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                XSync20APIJNI.delete_XDRM_RC4_STATE(this.swigCPtr);
            }

            this.swigCPtr = 0;
        }
    }

    /**
     * A null value is sent to the native side as pointer 0 through getCPtr.
     */
    public void setState(SWIGTYPE_p_unsigned_char value) {
        XSync20APIJNI.XDRM_RC4_STATE_State_set(this.swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(value));
    }

    /**
     * Returns a non-owning view, so deleting it only zeroes its own pointer and frees nothing
     * inside this record. Null stands for a zero native pointer.
     */
    public SWIGTYPE_p_unsigned_char getState() {
        long cPtr = XSync20APIJNI.XDRM_RC4_STATE_State_get(this.swigCPtr, this);
        return cPtr == 0 ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
    }

    public void setI(short value) {
        XSync20APIJNI.XDRM_RC4_STATE_i_set(this.swigCPtr, this, value);
    }

    public short getI() {
        return XSync20APIJNI.XDRM_RC4_STATE_i_get(this.swigCPtr, this);
    }

    public void setJ(short value) {
        XSync20APIJNI.XDRM_RC4_STATE_j_set(this.swigCPtr, this, value);
    }

    public short getJ() {
        return XSync20APIJNI.XDRM_RC4_STATE_j_get(this.swigCPtr, this);
    }

    public XDRM_RC4_STATE() {
        this(XSync20APIJNI.new_XDRM_RC4_STATE(), true);
    }
}
