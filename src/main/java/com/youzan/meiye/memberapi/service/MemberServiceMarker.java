/*
 * Empty interface with no endpoints. Retrofit can still create a proxy for it.
 */
package com.youzan.meiye.memberapi.service;

public interface MemberServiceMarker {
}
