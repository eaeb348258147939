package com.library.animatedviewpager;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int flip_effects=0x7f0e0000;
    }
    public static final class attr {
        public static final int style=0x7f010068;
        public static final int fadeEnabled=0x7f010069;
        public static final int outlineEnabled=0x7f01006a;
        public static final int outlineColor=0x7f01006b;
    }
    public static final class id {
        public static final int standard=0x7f090034;
        public static final int tablet=0x7f090035;
        public static final int cubein=0x7f090036;
        public static final int cubeout=0x7f090037;
        public static final int flipvertical=0x7f090038;
        public static final int fliphorizontal=0x7f090039;
        public static final int stack=0x7f09003a;
        public static final int zoomin=0x7f09003b;
        public static final int zoomout=0x7f09003c;
        public static final int rotateup=0x7f09003d;
        public static final int rotatedown=0x7f09003e;
        public static final int accordion=0x7f09003f;
    }
    public static final class styleable {
        /** Attributes that can be used with a CustomViewPager.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #CustomViewPager_fadeEnabled com.library.animatedviewpager:fadeEnabled}</code></td><td></td></tr>
           <tr><td><code>{@link #CustomViewPager_outlineColor com.library.animatedviewpager:outlineColor}</code></td><td></td></tr>
           <tr><td><code>{@link #CustomViewPager_outlineEnabled com.library.animatedviewpager:outlineEnabled}</code></td><td></td></tr>
           <tr><td><code>{@link #CustomViewPager_style com.library.animatedviewpager:style}</code></td><td></td></tr>
           </table>
           @see #CustomViewPager_fadeEnabled
           @see #CustomViewPager_outlineColor
           @see #CustomViewPager_outlineEnabled
           @see #CustomViewPager_style
         */
        public static final int[] CustomViewPager = {
            0x7f010068, 0x7f010069, 0x7f01006a, 0x7f01006b
        };
        /**
          @attr name com.library.animatedviewpager:fadeEnabled
        */
        public static final int CustomViewPager_fadeEnabled = 1;
        /**
          @attr name com.library.animatedviewpager:outlineColor
        */
        public static final int CustomViewPager_outlineColor = 3;
        /**
          @attr name com.library.animatedviewpager:outlineEnabled
        */
        public static final int CustomViewPager_outlineEnabled = 2;
        /**
          @attr name com.library.animatedviewpager:style
        */
        public static final int CustomViewPager_style = 0;
    };
}
