/*
 * Empty public class with no fields, methods or declared constructor.
 */
package com.youzan.meiye.common.bus.webview;

public class Placeholder {
}
