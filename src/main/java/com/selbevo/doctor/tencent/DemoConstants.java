/*
 * Holds fixed integer codes: two demo error values and one for automatically leaving a room.
 */
package com.selbevo.doctor.tencent;

public class DemoConstants {
    public static final int DEMO_ERROR_BASE            = -99999999;
    public static final int DEMO_ERROR_NULL_POINTER    = -99999998;

    public static final int AUTO_EXIT_ROOM = 101;   // 自动退出房间
}
