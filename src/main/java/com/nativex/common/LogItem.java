package com.nativex.common;

/**
 * One server log entry of a reply's "Log" list. The SDK reads none of its fields.
 */
public class LogItem {
}
