package com.landicorp.pbocengine.data;

/**
 * Log level picked by PBOCEngineImpl.logColorText.
 */
public enum TextColor {
    RED, YELLOW, BLUE, GREEN, BLACK
}
