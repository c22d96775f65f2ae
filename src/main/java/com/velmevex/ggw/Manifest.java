/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.velmevex.ggw;

/**
 *  AndroidManifest.xml中定义的附加的（与自定义的）数据常量。
 *
 *  @see R
 */
public final class Manifest
{
    public static final class permission
    {
        public static final String JPUSH_MESSAGE = "com.velmevex.ggw.permission.JPUSH_MESSAGE";
    }
}
