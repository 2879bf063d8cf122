package com.youzan.fringe.method;

/**
 * One call from the page: the bridge method's name and its parameters as the page's JSON text.
 */
public class JsMethodCompat implements WebViewMethod {
    private final String name;
    private final String params;

    public JsMethodCompat(String name, String params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public String getParams() {
        return params;
    }
}
