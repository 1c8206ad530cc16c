/*
 * Mirrors a native record of four short fields, each read or written with one JNI call on the held
 * pointer, so nothing is cached in Java. Ownership follows the shared pattern. The no-argument
 * constructor allocates and owns the record. delete frees it at most once and zeroes the pointer,
 * and finalize calls delete as a fallback.
 */
package com.talsara.xsync20.android.api;

public class XDRM_KEYSIZE {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    public XDRM_KEYSIZE(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    public static long getCPtr(XDRM_KEYSIZE obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        this.delete();
    }

    /**
     * Clearing swigCMemOwn before the native free means a repeated call skips the free, for
     * example finalize running after an explicit delete.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                XSync20APIJNI.delete_XDRM_KEYSIZE(this.swigCPtr);
            }

            this.swigCPtr = 0;
        }
    }

    public void setNHdrKeySize(short value) {
        XSync20APIJNI.XDRM_KEYSIZE_nHdrKeySize_set(this.swigCPtr, this, value);
    }

    public short getNHdrKeySize() {
        return XSync20APIJNI.XDRM_KEYSIZE_nHdrKeySize_get(this.swigCPtr, this);
    }

    public void setNLicKeySize(short value) {
        XSync20APIJNI.XDRM_KEYSIZE_nLicKeySize_set(this.swigCPtr, this, value);
    }

    public short getNLicKeySize() {
        return XSync20APIJNI.XDRM_KEYSIZE_nLicKeySize_get(this.swigCPtr, this);
    }

    public void setNContentKeySize(short value) {
        XSync20APIJNI.XDRM_KEYSIZE_nContentKeySize_set(this.swigCPtr, this, value);
    }

    public short getNContentKeySize() {
        return XSync20APIJNI.XDRM_KEYSIZE_nContentKeySize_get(this.swigCPtr, this);
    }

    public void setNStatusKeySize(short value) {
        XSync20APIJNI.XDRM_KEYSIZE_nStatusKeySize_set(this.swigCPtr, this, value);
    }

    public short getNStatusKeySize() {
        return XSync20APIJNI.XDRM_KEYSIZE_nStatusKeySize_get(this.swigCPtr, this);
    }

    /**
     * Passing true makes this wrapper responsible for freeing the record it has just allocated.
     */
    public XDRM_KEYSIZE() {
        this(XSync20APIJNI.new_XDRM_KEYSIZE(), true);
    }
}
