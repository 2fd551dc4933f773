// Stand-in for the Agora RTC SDK's own-video-source interface (the app's AgoraVideoSource): the engine
// hands it a consumer (onInitialize), starts it while in a channel (onStart / onStop) and lets it go
// (onDispose).
package io.agora.rtc.mediaio;

public interface IVideoSource {
    boolean onInitialize(IVideoFrameConsumer consumer);

    boolean onStart();

    void onStop();

    void onDispose();

    /** A MediaIO.BufferType value. */
    int getBufferType();
}
