/*
 * Declares one empty static method marked with the router's @Call annotation.
 */
package com.youzan.meiye.welcome;

import com.youzan.router.annotation.Call;

public class WelcomeRouter {

    @Call
    public static void temp_welcome() {

    }
}
