// Stand-in for the Agora RTC SDK's engine event handler: what the engine reports about the channel, the
// remote users and their streams. Called on the engine's own event thread, not the UI thread.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public static class RtcStats {
        /** Seconds in the channel. */
        public int totalDuration;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onClientRoleChanged(int oldRole, int newRole) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
    }

    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
    }

    public void onStreamMessage(int uid, int streamId, byte[] data) {
    }
}
