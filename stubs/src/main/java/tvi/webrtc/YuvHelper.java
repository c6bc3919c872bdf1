/*
 * Stand-in for WebRTC's YuvHelper (tvi.webrtc): rotates an I420 image by 0, 90, 180 or 270
 * degrees clockwise into dst, packed as the Y plane, then U, then V, each with the rotated width
 * (halved, rounded up, for U and V) as its stride.
 */
package tvi.webrtc;

import java.nio.ByteBuffer;

public class YuvHelper {
    private YuvHelper() {
    }

    /**
     * Copies pixel by pixel in Java with absolute get and put, so heap buffers work and no
     * position moves; WebRTC's version passes the buffers to native libyuv, which needs direct
     * buffers.
     */
    public static void I420Rotate(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU,
                                  ByteBuffer srcV, int srcStrideV, ByteBuffer dst, int srcWidth,
                                  int srcHeight, int rotationMode) {
        boolean swap = rotationMode % 180 != 0;
        int dstWidth = swap ? srcHeight : srcWidth;
        int dstHeight = swap ? srcWidth : srcHeight;
        int chromaWidth = (srcWidth + 1) / 2;
        int chromaHeight = (srcHeight + 1) / 2;
        int dstChromaStride = ((dstWidth + 1) / 2);
        int offsetU = dstWidth * dstHeight;
        int offsetV = offsetU + dstChromaStride * ((dstHeight + 1) / 2);
        rotatePlane(srcY, srcStrideY, srcWidth, srcHeight, dst, 0, dstWidth, rotationMode);
        rotatePlane(srcU, srcStrideU, chromaWidth, chromaHeight, dst, offsetU, dstChromaStride, rotationMode);
        rotatePlane(srcV, srcStrideV, chromaWidth, chromaHeight, dst, offsetV, dstChromaStride, rotationMode);
    }

    private static void rotatePlane(ByteBuffer src, int srcStride, int width, int height,
                                    ByteBuffer dst, int dstOffset, int dstStride, int rotationMode) {
        int base = src.position();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int dx;
                int dy;
                switch (rotationMode) {
                    case 90: dx = height - 1 - y; dy = x; break;
                    case 180: dx = width - 1 - x; dy = height - 1 - y; break;
                    case 270: dx = y; dy = width - 1 - x; break;
                    default: dx = x; dy = y; break;
                }
                dst.put(dstOffset + dy * dstStride + dx, src.get(base + y * srcStride + x));
            }
        }
    }
}
