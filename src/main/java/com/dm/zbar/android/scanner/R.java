package com.dm.zbar.android.scanner;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class color {
        public static final int texts=0x7f0a0017;
        public static final int buttons=0x7f0a0018;
        public static final int bg_dialog=0x7f0a0019;
        public static final int bg_screen_black=0x7f0a001a;
    }
    public static final class drawable {
        public static final int bg_button_blue_pressed=0x7f02000a;
        public static final int bg_button_disabled=0x7f02000b;
        public static final int bg_dark_gray=0x7f02000c;
        /** drawable for button borders
         */
        public static final int border_blue_custom=0x7f02000e;
        public static final int button_dark_gray=0x7f020012;
        public static final int qr=0x7f020075;
    }
    public static final class id {
        public static final int actions=0x7f090025;
        public static final int dialogtitle=0x7f090040;
        public static final int image=0x7f090041;
        public static final int qrText=0x7f090042;
        public static final int btCancel=0x7f090043;
        public static final int btScan=0x7f090044;
    }
    public static final class layout {
        public static final int action_dialog=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f080029;
        public static final int send=0x7f08002a;
        public static final int not_connected=0x7f08002b;
        public static final int bt_not_enabled_leaving=0x7f08002c;
        public static final int title_connecting=0x7f08002d;
        public static final int title_connected_to=0x7f08002e;
        public static final int title_not_connected=0x7f08002f;
        public static final int scanning=0x7f080030;
        public static final int select_device=0x7f080031;
        public static final int none_paired=0x7f080032;
        public static final int none_found=0x7f080033;
        public static final int title_paired_devices=0x7f080034;
        public static final int title_other_devices=0x7f080035;
        public static final int button_scan=0x7f080036;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070005;
        public static final int texts=0x7f070006;
        public static final int buttons=0x7f070007;
    }
}
