package com.jalneno.pt;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name made of this app's package name plus the C2D_MESSAGE suffix.
         */
        public static final String C2D_MESSAGE="com.jalneno.pt.permission.C2D_MESSAGE";
    }
}
