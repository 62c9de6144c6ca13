package com.valletra.app;

/** Application resource IDs. */
public final class R {
    private R() {}

    /** Colour resources. */
    public static final class color {
        private color() {}
        public static int ic_launcher_background = 0x7f06006a;
    }

    /** Drawable resources. */
    public static final class drawable {
        private drawable() {}
        public static int ic_notification = 0x7f0800eb;
    }

    /** Layout resources. */
    public static final class layout {
        private layout() {}
        public static int view_hot_video_player = 0x7f0d0079;
    }

    /** Launcher icon resources. */
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_round = 0x7f0f0001;
    }

    /** String resources. */
    public static final class string {
        private string() {}
        public static int app_name = 0x7f11001e;
    }

    /** Style resources. */
    public static final class style {
        private style() {}
        public static int Theme_Cos52 = 0x7f120289;
    }
}
