package com.garnelix.ue.avs.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * PKCE helpers (RFC 7636) for the authorization request and the token exchange.
 */
public final class Utils {

    private static final int CODE_VERIFIER_BYTES = 32;
    private static final int BASE64_URL_FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    private Utils() {
    }

    /**
     * A high-entropy code verifier: 32 random bytes, base64url-encoded to 43 characters.
     */
    public static String createCodeVerifier() {
        byte[] bytes = new byte[CODE_VERIFIER_BYTES];
        new SecureRandom().nextBytes(bytes);
        return base64UrlEncode(bytes);
    }

    /**
     * SHA-256 of the text's ASCII bytes.
     */
    public static byte[] getHash(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.US_ASCII));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 is not available", e);
        }
    }

    /**
     * Base64url without padding or line breaks.
     */
    public static String base64UrlEncode(byte[] data) {
        return Base64.encodeToString(data, BASE64_URL_FLAGS);
    }
}
