/* Stand-in for WebRTC's JavaI420Buffer (tvi.webrtc): an I420 frame buffer in heap memory (Y plane, then U and V at half size). */
package tvi.webrtc;

import java.nio.ByteBuffer;

public class JavaI420Buffer implements VideoFrame.I420Buffer {
    private final int width;
    private final int height;
    private final ByteBuffer dataY;
    private final ByteBuffer dataU;
    private final ByteBuffer dataV;

    private JavaI420Buffer(int width, int height) {
        this.width = width;
        this.height = height;
        int chroma = ((width + 1) / 2) * ((height + 1) / 2);
        dataY = ByteBuffer.allocate(width * height);
        dataU = ByteBuffer.allocate(chroma);
        dataV = ByteBuffer.allocate(chroma);
    }

    public static JavaI420Buffer allocate(int width, int height) {
        return new JavaI420Buffer(width, height);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public VideoFrame.I420Buffer toI420() {
        return this;
    }

    /** The planes are heap memory, so there is nothing to free. */
    @Override
    public void release() {
    }

    @Override
    public ByteBuffer getDataY() {
        return dataY.slice();
    }

    @Override
    public ByteBuffer getDataU() {
        return dataU.slice();
    }

    @Override
    public ByteBuffer getDataV() {
        return dataV.slice();
    }

    @Override
    public int getStrideY() {
        return width;
    }

    @Override
    public int getStrideU() {
        return (width + 1) / 2;
    }

    @Override
    public int getStrideV() {
        return (width + 1) / 2;
    }
}
