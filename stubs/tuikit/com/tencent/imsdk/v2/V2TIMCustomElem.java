package com.tencent.imsdk.v2;

/**
 * Stand-in for the Tencent IM SDK's V2TIMCustomElem (com.tencent.imsdk.v2, not served): the data
 * of a custom message (the app's gifts and pictures, as JSON).
 */
public class V2TIMCustomElem {
    private byte[] data;

    V2TIMCustomElem(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
