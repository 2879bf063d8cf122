/*
 * Marker interface with no methods, implemented by the canceller and service handle classes.
 */
package com.landicorp.android.eptapi.request;

public interface Handle {

}
