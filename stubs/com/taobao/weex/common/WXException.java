// Stand-in for the uni-app / Weex host API: the error a failed registration throws.
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
