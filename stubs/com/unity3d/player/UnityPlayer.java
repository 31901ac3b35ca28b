/*
 * Stand-in for Unity's player class (Unity is the host program and no registry serves it).
 * It holds only what the bridge uses: the host activity and UnitySendMessage, which here prints
 * one line per message and keeps it, so that a run or a test can read what Unity would receive.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
	public static Activity currentActivity;

	/** Every message sent, as "object method message", oldest first. */
	public static final List<String> messages = new CopyOnWriteArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + " " + method + " " + message;
		messages.add(line);
		System.out.println("UnitySendMessage " + line);
	}
}
