package com.velvolor.game.core;

/**
 * One seat's outcome of a finished match: what it earned (negative when it lost), its grade
 * (1 won, 0 draw, above 1 lost) and a status drawable shown on the seat ("" for none).
 */
public class SlotResult {
    private final byte slotId;
    private final long earnValue;
    private final byte grade;
    private final String status;

    public SlotResult(byte slotId, long earnValue, byte grade, String status) {
        this.slotId = slotId;
        this.earnValue = earnValue;
        this.grade = grade;
        this.status = status;
    }

    public byte getSlotId() {
        return slotId;
    }

    public long getEarnValue() {
        return earnValue;
    }

    public byte getGrade() {
        return grade;
    }

    public String getStatus() {
        return status;
    }
}
