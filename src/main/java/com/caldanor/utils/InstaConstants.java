package com.caldanor.utils;

// Constants of the private photo-network API calls made by the com.caldanor screens.
public class InstaConstants {

    /**
     * This is fixed text. The density and screen size inside it need not match the running device.
     */
    public static final String USER_AGENT = "Instagram 10.26.0 Android (23/6.0.1; 480dpi; 1080x1920; unknown; unknown; unknown; unknown; en_US)";

    // The signing key of the real API is not known here: an obvious placeholder, so every signature is computed but none is valid.
    public static final String SECRET_KEY = "PLACEHOLDER-SIGNING-KEY";
}
