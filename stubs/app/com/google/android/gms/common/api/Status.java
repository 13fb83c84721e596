package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' call status (a code), used by the api.internal classes.
 */
public class Status {
    public final int code;

    public Status(int code) {
        this.code = code;
    }
}
