package onlineservices.rbc;

import common.system.mod4.logger.Logger;

public class LoggerUtil {

    /**
     * All package loggers are created with the shared "RBC" tag alongside the class.
     */
    public static Logger getLogger(Class<?> clazz) {
        return Logger.getLogger(clazz, "RBC");
    }
}
