package com.nativex.common;

/**
 * One rule violation of a reply's "Violations" list. The SDK reads none of its fields.
 */
public class Violation {
}
