package com.quickblox.sample.groupchatwebrtc.utils;

import android.Manifest;

public class Consts {

    /** Camera, then microphone: index 1 alone is what an audio call needs. */
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
}
