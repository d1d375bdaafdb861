/*
 * Supplies one shared, stateless Comparator that casts both arguments to int[] and orders them by
 * CameraCapture.compareSizes; any other argument type throws ClassCastException.
 */
package com.tencent.liteav.videoproducer.capture.camera;

import java.util.Comparator;

final class SizeComparator implements Comparator {

    private static final SizeComparator INSTANCE = new SizeComparator();

    private SizeComparator() {
    }

    public static Comparator getInstance() {
        return INSTANCE;
    }

    @Override
    public final int compare(Object sizeA, Object sizeB) {
        return CameraCapture.compareSizes((int[]) sizeA, (int[]) sizeB);
    }
}
