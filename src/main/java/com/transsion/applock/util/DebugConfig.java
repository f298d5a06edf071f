package com.transsion.applock.util;

/**
 * debug配置
 */
public class DebugConfig {
    //调试开关
    public static boolean enabled = false;
}
