/*
 * Stand-in for the push SDK, which cannot be had: it lets the app's push code run and records what
 * it is asked in ALog.asked, so that a run can see it.
 */
package com.taobao.accs.data;

/** A frame to the push server. */
public final class Message {
    public final String type;
    public final String host;

    private Message(String type, String host) {
        this.type = type;
        this.host = host;
    }

    public static Message buildForeground(String host) {
        return new Message("foreground", host);
    }

    public static Message buildBackground(String host) {
        return new Message("background", host);
    }

    @Override
    public String toString() {
        return type + " frame";
    }
}
