package com.lordelor.fan;

public final class R {
    public static final class attr {
        public static final int menuSize = 0x7f0100af;
    }
    public static final class drawable {
        public static final int dropshadow = 0x7f020100;
        public static final int ic_launcher = 0x7f020119;
    }
    public static final class id {
        public static final int appView = 0x7f0e00d7;
        public static final int dropshadow = 0x7f0e00d8;
        public static final int fanView = 0x7f0e00d5;
        public static final int layout = 0x7f0e00d4;
        public static final int tintView = 0x7f0e00d6;
    }
    public static final class layout {
        public static final int fan_view = 0x7f030065;
    }
    public static final class string {
        public static final int app_name = 0x7f0600cb;
        public static final int hello = 0x7f060146;
    }
    public static final class styleable {
        public static final int[] FanView = { 0x7f0100af };
        public static final int FanView_menuSize = 0;
    }
}
