/*
 * Declares one empty static method that is marked for the router with @Call.
 */
package com.youzan.meiye.member;

import com.youzan.router.annotation.Call;

public class MemberRoutes {

  @Call
  public static void temp_member() {}
}
