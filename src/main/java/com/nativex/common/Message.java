package com.nativex.common;

/**
 * One user message of a reply's "Messages" list. The SDK reads none of its fields.
 */
public class Message {
}
