/*
 * Callback through which a finished URL request reports back to its caller.
 */
package com.velmevex.ggw.utils;

public interface ReqURL_Back {
    void setBackState(boolean state);
}
