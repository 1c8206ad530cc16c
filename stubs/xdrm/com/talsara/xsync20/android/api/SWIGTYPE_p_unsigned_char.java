/*
 * Stand-in for the XDRM (XSync 2.0) native library's pointer type: an opaque handle to an
 * "unsigned char *". Here the handle is only a number kept by XSync20APIJNI; no native memory.
 */
package com.talsara.xsync20.android.api;

public class SWIGTYPE_p_unsigned_char {
    private long swigCPtr;

    public SWIGTYPE_p_unsigned_char(long cPtr, boolean futureUse) {
        this.swigCPtr = cPtr;
    }

    protected SWIGTYPE_p_unsigned_char() {
        this.swigCPtr = 0;
    }

    /**
     * A null wrapper maps to 0 (null pointer).
     */
    public static long getCPtr(SWIGTYPE_p_unsigned_char obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }
}
