/*
 * Derives a userSig from the user id alone. It takes the SHA-256 of the id's UTF-8 bytes and
 * writes it as 64 lower-case hex digits after "sig-". The same id therefore always gives the same
 * 68-character string.
 */
package com.briveno.mingxintai.signature;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The login credential (userSig) for IM and TRTC. A stand-in: there is no secret key here; the
 * signature is "sig-" followed by the lower-case hex SHA-256 of the user id, the rule that the IM
 * stand-in's login checks.
 */
public class GenerateTestUserSig {

    public static String genTestUserSig(String userId) {
        try {
            // A null userId throws here and is rethrown as IllegalStateException.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(userId.getBytes(StandardCharsets.UTF_8));
            StringBuilder sig = new StringBuilder("sig-");
            for (byte b : hash) {
                // %02x keeps leading zeros and prints bytes unsigned: 5 becomes 05, and -1 becomes
                // ff.
                sig.append(String.format("%02x", b));
            }
            return sig.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
