// Stand-in for the Agora RTC SDK's media I/O constants (the buffer and pixel formats of an own video source).
package io.agora.rtc.mediaio;

public class MediaIO {
    public enum BufferType {
        BYTE_BUFFER(1),
        BYTE_ARRAY(2),
        TEXTURE(3);

        private final int value;

        BufferType(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }

    public enum PixelFormat {
        I420(1),
        NV21(3),
        RGBA(4),
        TEXTURE_2D(10),
        TEXTURE_OES(11);

        private final int value;

        PixelFormat(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }

    public enum CaptureType {
        UNKNOWN(0),
        CAMERA(1),
        SCREEN(2);

        private final int value;

        CaptureType(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }

    public enum ContentHint {
        NONE(0),
        MOTION(1),
        DETAILS(2);

        private final int value;

        ContentHint(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }
}
