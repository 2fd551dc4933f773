// Stand-in for the call-signalling socket server (NettyClient, port 10004): frames of a 4-byte length and
// SocketModel JSON (keys a..f). It keeps each user's online status from the heartbeat (a=1), follows the
// call states the call screens send (a=2): bills the caller and credits the anchor per minute, acks
// billing heartbeats (a=200), relays hang-ups (a=3) to the peer, and pushes invitations (a=1/2 from
// o/create.do), gift notices (a=4..6), recharged (a=7), recharge-needed (a=8) and moderation (a=9/10).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import stubserver.StubState.Order;
import stubserver.StubState.User;

import static stubserver.StubState.*;

public final class SignalServer {
    public static final int PORT = 10004;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<Long, Channel> channels = new ConcurrentHashMap<>();
    private static ServerBootstrap bootstrap;
    private static Channel listening;

    static void start() throws InterruptedException {
        NioEventLoopGroup group = new NioEventLoopGroup(2, Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-signal");
            t.setDaemon(true);
            return t;
        }));
        bootstrap = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(1 << 20, 0, 4, 0, 4),
                                new LengthFieldPrepender(4), new Handler());
                    }
                });
        listening = bootstrap.bind("127.0.0.1", PORT).sync().channel();
    }

    // ---- hooks for tests

    /** Stops taking connections (the server is unreachable) or takes them again. */
    public static void reachable(boolean reachable) throws InterruptedException {
        if (reachable) listening = bootstrap.bind("127.0.0.1", PORT).sync().channel();
        else listening.close().sync();
    }

    /** Sends a raw SocketModel JSON to a connected user; false when the user has no connection. */
    public static boolean push(long userId, String json) {
        Channel ch = channels.get(userId);
        if (ch == null || !ch.isActive()) return false;
        ch.writeAndFlush(Unpooled.copiedBuffer(json.getBytes(StandardCharsets.UTF_8)));
        return true;
    }

    /** The moderation warning (a=9) to a user. */
    public static boolean pornWarning(long userId) {
        return send(userId, map("a", "9"));
    }

    /** The moderation forced end (a=10) of a call: the order ends and both sides are told. */
    public static void pornHangUp(String orderId) {
        synchronized (LOCK) {
            Order o = orders.get(orderId);
            if (o == null) return;
            if (!o.over) finish(o);
            send(o.caller, map("a", "10", "b", o.id));
            send(o.callee, map("a", "10", "b", o.id));
        }
    }

    static boolean send(long userId, Map<String, Object> message) {
        return push(userId, GSON.toJson(message));
    }

    // ---- the protocol

    private static final class Handler extends ChannelHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            ByteBuf buf = (ByteBuf) msg;
            String text = buf.toString(StandardCharsets.UTF_8);
            buf.release();
            try {
                received(ctx.channel(), JsonParser.parseString(text).getAsJsonObject());
            } catch (RuntimeException e) {
                System.out.println("[stub signal] bad frame: " + text);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            synchronized (LOCK) {
                channels.entrySet().removeIf(e -> {
                    if (e.getValue() != ctx.channel()) return false;
                    User u = users.get(e.getKey());
                    u.connected = false;
                    u.status = 4;
                    return true;
                });
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }

    private static String s(JsonObject m, String k) {
        JsonElement e = m.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int n(JsonObject m, String k) {
        try {
            return Integer.parseInt(s(m, k));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static void received(Channel ch, JsonObject m) {
        synchronized (LOCK) {
            User u;
            try {
                u = users.get(Long.parseLong(s(m, "b")));
            } catch (RuntimeException e) {
                return;
            }
            if (u == null) return;
            if ("1".equals(s(m, "a"))) { // online heartbeat: b user id, c online status
                channels.put(u.id, ch);
                u.connected = true;
                if (n(m, "c") > 0) u.status = n(m, "c");
            } else if ("2".equals(s(m, "a"))) { // call state: d order id, e state, f 30 s intervals since billing began
                callState(ch, u, orders.get(s(m, "d")), n(m, "e"), n(m, "f"));
            }
        }
    }

    private static void callState(Channel ch, User u, Order o, int state, int f) {
        if (o == null || o.caller != u.id && o.callee != u.id) return;
        long peer = o.caller == u.id ? o.callee : o.caller;
        User caller = users.get(o.caller);
        switch (state) {
            case 6: // billing starts: the first minute is paid at once
            case 7: // billing heartbeat; an ack with b=-1 tells the sender the call is over
                if (o.over) {
                    ack(ch, state == 7 ? "-1" : String.valueOf(u.pay), state);
                    return;
                }
                if (o.started == 0) o.started = System.currentTimeMillis();
                if (!billCall(o, f)) { // the caller can't pay the minute that is due: the call ends
                    finish(o);
                    ack(ch, state == 7 ? "-1" : String.valueOf(u.pay), state);
                    send(peer, map("a", "3", "b", o.id));
                    if (state == 6) send(u.id, map("a", "3", "b", o.id));
                    return;
                }
                ack(ch, String.valueOf(u.pay), state);
                if (caller.pay < o.price && o.warnedMinute != o.minutes) {
                    o.warnedMinute = o.minutes;
                    send(caller.id, map("a", "8", "b", o.id));
                }
                return;
            case 2: // caller cancelled or no answer
            case 3: // callee declined
            case 4: // caller hung up before billing
            case 5: // callee hung up before billing
            case 8: // billed hang-ups
            case 9:
            case 10: // heartbeats lost
                if (o.over) return;
                if (o.started != 0) billCall(o, f);
                finish(o);
                send(peer, map("a", "3", "b", o.id));
                return;
            default: // 1: joined the channel
        }
    }

    private static void ack(Channel ch, String balance, int state) {
        ch.writeAndFlush(Unpooled.copiedBuffer(GSON.toJson(map("a", "200", "b", balance, "c", String.valueOf(state)))
                .getBytes(StandardCharsets.UTF_8)));
    }

    private SignalServer() {
    }
}
