// Stand-in for the Agora RTC SDK's media I/O constants (the buffer and pixel formats of an own video source).
package io.agora.rtc.mediaio;

public class MediaIO {
    public enum BufferType {
        BYTE_ARRAY(2);

        private final int value;

        BufferType(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }

    public enum PixelFormat {
        NV21(3);

        private final int value;

        PixelFormat(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }
}
