package com.landicorp.pbocengine;

import com.landicorp.pbocengine.pboc.PBOCEngineImpl;

/**
 * Hands out the one engine of the process.
 */
public class PbocEngineFactory {
    private static PbocEngine engine;

    public static synchronized PbocEngine getEngine() {
        if (engine == null) {
            engine = new PBOCEngineImpl();
        }
        return engine;
    }
}
