// Stand-in for the Agora RTC engine (the real one is native code talking to Agora's servers, with the
// camera, microphone and speaker). Engines in this JVM that join the same channel name see each other:
// joins and leaves, whether each one sends audio and video (role, mute, enableVideo) and data-stream
// messages reach the others' event handlers as the real engine reports them, on one event thread.
// No media is carried: frames pushed by a video source and audio mixing go nowhere.
// Its own API for tests: createPeer (a second engine that plays the remote user, never the one that
// destroy() ends) and awaitCallbacks (waits until every reported event has been handled).
package io.agora.rtc;

import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceView;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class RtcEngine {
    private static final Object LOCK = new Object();
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "rtc-events");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicInteger PENDING = new AtomicInteger();
    private static final int MAX_STREAM_MESSAGE = 1024;
    private static RtcEngine current;

    private final IRtcEngineEventHandler handler;
    private boolean destroyed;
    private int channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION;
    private int role = Constants.CLIENT_ROLE_AUDIENCE;
    private boolean videoEnabled;
    private boolean audioMuted;
    private boolean videoMuted;
    private String channel;
    private int uid;
    private long joinedAt;
    /** What the other users in the channel have been told: present, sending audio, sending video. */
    private boolean visible;
    private boolean sendsAudio;
    private boolean sendsVideo;
    private boolean audioStarted;
    private boolean videoStarted;
    private int dataStreams;
    private IVideoSource videoSource;
    private final IVideoFrameConsumer consumer = new IVideoFrameConsumer() {
        @Override
        public void consumeByteBufferFrame(ByteBuffer buffer, int format, int width, int height, int rotation, long timestamp) {
        }

        @Override
        public void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp) {
        }

        @Override
        public void consumeTextureFrame(int textureId, int format, int width, int height, int rotation, long timestamp, float[] matrix) {
        }
    };

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /** The app's engine; destroy() ends it. */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        synchronized (LOCK) {
            // Neither context nor appId is used, so engines share a channel by name alone,
            // whatever appId they got, unlike the SDK, which keeps each App ID's channels apart.
            current = new RtcEngine(handler);
            return current;
        }
    }

    /** Stand-in's own: another user's engine in this JVM, for a test to play the remote peer. */
    public static RtcEngine createPeer(IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    /** Stand-in's own: returns once every event reported so far (and those they led to) has been handled. */
    public static void awaitCallbacks() throws InterruptedException {
        try {
            while (PENDING.get() > 0) {
                // The single event thread runs tasks in order, so once this empty task finishes,
                // everything queued before it has run. The loop repeats because a handler may call
                // the engine and queue more events. The SDK has no such method.
                EVENTS.submit(() -> { }).get();
            }
        } catch (ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void destroy() {
        RtcEngine engine;
        synchronized (LOCK) {
            engine = current;
            current = null;
        }
        if (engine != null) {
            engine.leaveChannel();
            IVideoSource source;
            synchronized (LOCK) {
                engine.destroyed = true;
                source = engine.videoSource;
                engine.videoSource = null;
            }
            if (source != null) {
                source.onDispose();
            }
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setChannelProfile(int profile) {
        synchronized (LOCK) {
            if (channel != null) {
                return -Constants.ERR_REFUSED;
            }
            channelProfile = profile;
            return 0;
        }
    }

    public int setClientRole(int role) {
        synchronized (LOCK) {
            if (destroyed) {
                return -Constants.ERR_NOT_INITIALIZED;
            }
            int old = this.role;
            this.role = role;
            if (channel != null && old != role) {
                fire(h -> h.onClientRoleChanged(old, role));
                publish(CHANNELS.get(channel));
            }
            return 0;
        }
    }

    public int enableVideo() {
        synchronized (LOCK) {
            videoEnabled = true;
            publish(members());
            return 0;
        }
    }

    /** No video is encoded, sent or drawn here: the settings and views are taken and left as they are. */
    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return config == null ? -Constants.ERR_INVALID_ARGUMENT : 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return remote == null ? -Constants.ERR_INVALID_ARGUMENT : 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        synchronized (LOCK) {
            audioMuted = muted;
            publish(members());
            return 0;
        }
    }

    public int muteLocalVideoStream(boolean muted) {
        synchronized (LOCK) {
            videoMuted = muted;
            publish(members());
            return 0;
        }
    }

    /** Nothing is played: there is no speaker here. */
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        return TextUtils.isEmpty(filePath) ? -Constants.ERR_INVALID_ARGUMENT : 0;
    }

    public int stopAudioMixing() {
        return 0;
    }

    public boolean setVideoSource(IVideoSource source) {
        IVideoSource old;
        boolean started;
        synchronized (LOCK) {
            old = videoSource;
            videoSource = source;
            started = channel != null;
        }
        if (old != null && old != source) {
            old.onDispose();
        }
        if (source != null && source.onInitialize(consumer) && started) {
            source.onStart();
        }
        return true;
    }

    /** uid 0: the engine picks one. */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        IVideoSource source;
        synchronized (LOCK) {
            // The token is never checked, so no join is refused here for a missing or expired
            // token, as the SDK does when a project uses tokens.
            if (destroyed) {
                return -Constants.ERR_NOT_INITIALIZED;
            }
            if (TextUtils.isEmpty(channelName)) {
                return -Constants.ERR_INVALID_ARGUMENT;
            }
            if (channel != null) {
                return -Constants.ERR_JOIN_CHANNEL_REJECTED;
            }
            channel = channelName;
            // The chosen uid lies from 1 to 2147483646: nextInt gives 0 to 2147483645, plus one.
            // An engine-picked uid here is never negative, and nothing checks it, or a given uid,
            // against uids already in the channel.
            uid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
            joinedAt = System.currentTimeMillis();
            List<RtcEngine> members = CHANNELS.computeIfAbsent(channelName, name -> new ArrayList<>());
            int self = uid;
            fire(h -> h.onJoinChannelSuccess(channelName, self, 0));
            for (RtcEngine other : members) {
                if (other.visible) {
                    int id = other.uid;
                    fire(h -> h.onUserJoined(id, 0));
                    if (other.sendsAudio) {
                        audio(id, Constants.REMOTE_AUDIO_STATE_STARTING, Constants.REMOTE_AUDIO_REASON_INTERNAL);
                        audio(id, Constants.REMOTE_AUDIO_STATE_DECODING, Constants.REMOTE_AUDIO_REASON_INTERNAL);
                    }
                    if (other.sendsVideo) {
                        video(id, Constants.REMOTE_VIDEO_STATE_STARTING, Constants.REMOTE_VIDEO_STATE_REASON_INTERNAL);
                        video(id, Constants.REMOTE_VIDEO_STATE_DECODING, Constants.REMOTE_VIDEO_STATE_REASON_INTERNAL);
                    }
                }
            }
            members.add(this);
            publish(members);
            source = videoSource;
        }
        if (source != null) {
            source.onStart();
        }
        return 0;
    }

    public int leaveChannel() {
        IVideoSource source;
        synchronized (LOCK) {
            if (channel == null) {
                return 0;
            }
            String name = channel;
            List<RtcEngine> members = CHANNELS.get(name);
            channel = null;
            publish(members);
            members.remove(this);
            if (members.isEmpty()) {
                CHANNELS.remove(name);
            }
            audioStarted = false;
            videoStarted = false;
            IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = (int) ((System.currentTimeMillis() - joinedAt) / 1000);
            fire(h -> h.onLeaveChannel(stats));
            source = videoSource;
        }
        if (source != null) {
            source.onStop();
        }
        return 0;
    }

    public int createDataStream(boolean reliable, boolean ordered) {
        synchronized (LOCK) {
            // Stream ids count up from 1 with no cap, while the SDK allows each user at most five
            // data streams. The reliable and ordered flags are ignored: every message arrives, in
            // order.
            return destroyed ? -Constants.ERR_NOT_INITIALIZED : ++dataStreams;
        }
    }

    /** Reaches every other user in the channel; at most 1 KB a message. */
    public int sendStreamMessage(int streamId, byte[] message) {
        synchronized (LOCK) {
            if (channel == null) {
                return -Constants.ERR_REFUSED;
            }
            // Only the 1 KB size limit is enforced. The SDK also caps each user at 30 messages and
            // 6 KB a second, and this never refuses a message for that.
            if (streamId < 1 || streamId > dataStreams || message == null || message.length > MAX_STREAM_MESSAGE) {
                return -Constants.ERR_INVALID_ARGUMENT;
            }
            int from = uid;
            for (RtcEngine other : CHANNELS.get(channel)) {
                if (other != this) {
                    byte[] data = message.clone();
                    other.fire(h -> h.onStreamMessage(from, streamId, data));
                }
            }
            return 0;
        }
    }

    // ---- inside (called holding LOCK) ----

    private List<RtcEngine> members() {
        return channel == null ? null : CHANNELS.get(channel);
    }

    /** Tells the others in the channel what changed in this user's presence and streams. */
    private void publish(List<RtcEngine> members) {
        if (members == null) {
            return;
        }
        boolean nowVisible = channel != null
                && (channelProfile == Constants.CHANNEL_PROFILE_COMMUNICATION || role == Constants.CLIENT_ROLE_BROADCASTER);
        boolean nowAudio = nowVisible && !audioMuted;
        boolean nowVideo = nowVisible && videoEnabled && !videoMuted;
        int self = uid;
        for (RtcEngine other : members) {
            if (other == this) {
                continue;
            }
            if (!visible && nowVisible) {
                other.fire(h -> h.onUserJoined(self, other.elapsed()));
            }
            if (nowAudio && !sendsAudio) {
                if (!audioStarted) {
                    other.audio(self, Constants.REMOTE_AUDIO_STATE_STARTING, Constants.REMOTE_AUDIO_REASON_INTERNAL);
                    other.audio(self, Constants.REMOTE_AUDIO_STATE_DECODING, Constants.REMOTE_AUDIO_REASON_INTERNAL);
                } else {
                    other.audio(self, Constants.REMOTE_AUDIO_STATE_DECODING, Constants.REMOTE_AUDIO_REASON_REMOTE_UNMUTED);
                }
            } else if (!nowAudio && sendsAudio) {
                other.audio(self, Constants.REMOTE_AUDIO_STATE_STOPPED,
                        nowVisible ? Constants.REMOTE_AUDIO_REASON_REMOTE_MUTED : Constants.REMOTE_AUDIO_REASON_REMOTE_OFFLINE);
            }
            if (nowVideo && !sendsVideo) {
                if (!videoStarted) {
                    other.video(self, Constants.REMOTE_VIDEO_STATE_STARTING, Constants.REMOTE_VIDEO_STATE_REASON_INTERNAL);
                    other.video(self, Constants.REMOTE_VIDEO_STATE_DECODING, Constants.REMOTE_VIDEO_STATE_REASON_INTERNAL);
                } else {
                    other.video(self, Constants.REMOTE_VIDEO_STATE_DECODING, Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_UNMUTED);
                }
            } else if (!nowVideo && sendsVideo) {
                other.video(self, Constants.REMOTE_VIDEO_STATE_STOPPED,
                        nowVisible ? Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_MUTED : Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_OFFLINE);
            }
            if (visible && !nowVisible) {
                int reason = channel != null ? Constants.USER_OFFLINE_BECOME_AUDIENCE : Constants.USER_OFFLINE_QUIT;
                other.fire(h -> h.onUserOffline(self, reason));
            }
        }
        audioStarted |= nowAudio;
        videoStarted |= nowVideo;
        visible = nowVisible;
        sendsAudio = nowAudio;
        sendsVideo = nowVideo;
    }

    private void audio(int remoteUid, int state, int reason) {
        int elapsed = elapsed();
        fire(h -> h.onRemoteAudioStateChanged(remoteUid, state, reason, elapsed));
    }

    private void video(int remoteUid, int state, int reason) {
        int elapsed = elapsed();
        fire(h -> h.onRemoteVideoStateChanged(remoteUid, state, reason, elapsed));
    }

    private int elapsed() {
        return (int) (System.currentTimeMillis() - joinedAt);
    }

    private void fire(Consumer<IRtcEngineEventHandler> event) {
        if (handler == null) {
            return;
        }
        PENDING.incrementAndGet();
        EVENTS.execute(() -> {
            try {
                event.accept(handler);
            } finally {
                PENDING.decrementAndGet();
            }
        });
    }
}
