/*
 * A checked exception that carries the server's message, so callers must catch or declare it.
 */
package com.fenlatia.qipin_app_android.other.exception;

/**
 * Thrown by JsonConvert when the server answers code 111 (token missing or expired).
 */
public class TokenException extends Exception {
    public TokenException(String message) {
        super(message);
    }
}
