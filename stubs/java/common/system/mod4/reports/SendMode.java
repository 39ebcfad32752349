// Stand-in for the platform library's report send modes, written from their callers.
package common.system.mod4.reports;

public enum SendMode {
    SEND_ALWAYS,
    SEND_IF_NOT_DUPLICATED
}
