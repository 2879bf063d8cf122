package com.youzan.fringe;

import android.webkit.WebChromeClient;

/**
 * Base of the app's WebChromeClients.
 */
public class BaseChromeClient extends WebChromeClient {
}
