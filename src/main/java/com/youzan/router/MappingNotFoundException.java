package com.youzan.router;

/**
 * Thrown when no registered route or call matches a path or name, or when the class registered
 * for it is not in the app.
 */
public class MappingNotFoundException extends RuntimeException {
    public MappingNotFoundException(String message) {
        super(message);
    }

    public MappingNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
