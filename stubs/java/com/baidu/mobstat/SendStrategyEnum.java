/*
 * Stand-in of Baidu Mobile Statistics' com.baidu.mobstat.SendStrategyEnum (when the SDK sends its
 * logs), named by utils/BaiDuTongJi.
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START, ONCE_A_DAY, SET_TIME_INTERVAL
}
