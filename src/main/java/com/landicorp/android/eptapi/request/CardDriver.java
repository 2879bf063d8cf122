/*
 * Marker interface with no methods, implemented by the card request, session and driver classes.
 */
package com.landicorp.android.eptapi.request;

public interface CardDriver {

}
