package com.caldanor.instalogin;

import android.app.Activity;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// The sign-in screen of the com.caldanor screens; here only its request signing.
public class LoginActivity extends Activity {

    /** HMAC-SHA256 of data under key (both UTF-8), as lower-case hex. */
    public static String hmacSha256(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] hash = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // %02x keeps the leading zero of each byte, so the 32 bytes always give 64 characters.
            // Byte 0x0a gives "0a", not "a".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
