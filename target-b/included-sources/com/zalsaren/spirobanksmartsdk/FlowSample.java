// Stand-in for the Spirobank Smart SDK's FlowSample (com.zalsaren.spirobanksmartsdk; the rest of
// the SDK is in the app's sources): the start-of-test sample a spirometer sends in an 0xd2 packet.
package com.zalsaren.spirobanksmartsdk;

/** Stand-in: one start-of-test sample; the arguments come in PacketParser's order (bytes 7, 9, 5, 11, 13). */
public class FlowSample {
    private final int value;
    private final int flow;
    private final int flags;
    private final int timeToPef;
    private final int timeSinceBlow;

    public FlowSample(int value, int flow, int flags, int timeToPef, int timeSinceBlow) {
        this.value = value;
        this.flow = flow;
        this.flags = flags;
        this.timeToPef = timeToPef;
        this.timeSinceBlow = timeSinceBlow;
    }

    public int getValue() {
        return value;
    }

    public int getFlow() {
        return flow;
    }

    public int getFlags() {
        return flags;
    }

    public int getTimeToPef() {
        return timeToPef;
    }

    public int getTimeSinceBlow() {
        return timeSinceBlow;
    }
}
