/*
 * Holds only the channel name; equals is not overridden, so the code compares getChannel()
 * strings.
 */
package com.ads.tuyooads.channel;

/**
 * An ad channel: the name under which its ad network SDK is registered.
 */
public class AlriTraChannel {
    private final String channel;

    public AlriTraChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
