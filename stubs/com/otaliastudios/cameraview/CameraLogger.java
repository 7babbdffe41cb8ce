// Stand-in for cameraview 1.x CameraLogger (the camera library's 1.x API; only 2.7 is served).
package com.otaliastudios.cameraview;

import java.util.ArrayList;
import java.util.List;

public class CameraLogger {

    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_ERROR = 3;

    public interface Logger {
        void log(int level, String tag, String message, Throwable throwable);
    }

    private static int level = LEVEL_ERROR;
    /**
     * Starts empty in this stub, so messages reach only registered loggers, unlike the library,
     * which also logs to the Android log.
     */
    private static final List<Logger> loggers = new ArrayList<>();

    public static synchronized void setLogLevel(int logLevel) {
        level = logLevel;
    }

    public static synchronized void registerLogger(Logger logger) {
        loggers.add(logger);
    }

    static synchronized void log(int messageLevel, String tag, String message, Throwable throwable) {
        if (messageLevel < level) {
            return;
        }
        for (Logger logger : loggers) {
            logger.log(messageLevel, tag, message, throwable);
        }
    }
}
