/*
 * Creates loggers for a given class, each one tagged with RbcConstants.LOG_TAG so all output from
 * this package shares one tag.
 */
package onlineservices.rbc;

import common.system.mod4.logger.Logger;

import onlineservices.rbc.constants.RbcConstants;

public class LoggerUtil {

    public static Logger getLogger(Class<?> clazz) {
        return Logger.getLogger(clazz, RbcConstants.LOG_TAG);
    }
}
