/*
 * Singleton TCP client for the app's socket server. connect() builds a new event-loop group and
 * Bootstrap, then blocks until the first attempt completes. A failed attempt schedules reConnect()
 * after 5 seconds. reConnect() keeps retrying only while the user is logged in. It reuses the
 * existing bootstrap when a channel exists, and otherwise falls back to a full connect().
 * isConnected is written by the connect listeners and cleared by disConnect().
 */
package com.mitara.pro.netty;

import com.blankj.utilcode.util.LogUtils;
import com.mitara.pro.helper.PreferenceHelper;
import com.mitara.pro.http.BaseUrl;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

public class NettyClient {

    /**
     * Resolved once when NettyClient is first loaded, so the debug flag at that moment picks the
     * test or production host.
     */
    public static final String HOST = BaseUrl.getHost();

    public static final int PORT = 10004;
    /**
     * 默认等待时长 单位:ms
     */
    public static final int SLEEP_TIME = 5000; // 5 *1000ms = 5sec
    public final String TAG = "Netty";

    public Bootstrap bootstrap;
    public Channel channel;
    public boolean isConnected;
    public NioEventLoopGroup workerGroup;

    /**
     * The instance is created on the first getInstance() call, through the JVM's class
     * initialization of Holder.
     */
    public static class Holder {
        public static NettyClient instance = new NettyClient();
    }

    public NettyClient() {
        isConnected = false;
    }

    public static NettyClient getInstance() {
        return Holder.instance;
    }

    /**
     * 连接 netty 服务器
     */
    public void connect() {
        try {
            // The previous group is shut down first, so repeated connect() calls do not leave old
            // event-loop threads running.
            if (workerGroup != null) {
                workerGroup.shutdownGracefully();
            }
            workerGroup = new NioEventLoopGroup();

            bootstrap = new Bootstrap();
            bootstrap.group(workerGroup);
            bootstrap.channel(NioSocketChannel.class);
            bootstrap.option(ChannelOption.TCP_NODELAY, true); // 有数据立即发送

            // 保持连接
            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);

            // 设置连接超时的时间
            bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, NettyClient.SLEEP_TIME);

            bootstrap.handler(new ChannelInitializer<SocketChannel>() {
                @Override
                public void initChannel(SocketChannel socketChannel) {
                    // Inbound bytes are split into MessageProtocol frames by MessageDecoder and
                    // then handed to ChannelHandle. Outbound MessageProtocol objects are
                    // serialized by MessageEncoder. Each channel gets its own decoder, so its
                    // frame state is per connection.
                    socketChannel.pipeline()
                        .addLast(new MessageDecoder())
                        .addLast(new MessageEncoder())
                        .addLast(new ChannelHandle());
                }
            });
            // sync() blocks until the attempt finishes and rethrows on failure. In that case
            // channel is not reassigned and stays null on a first failure. The retry scheduled by
            // the listener then sees a null channel, and reConnect() calls connect() again.
            channel = bootstrap.connect(new InetSocketAddress(HOST, PORT))
                    .addListener((ChannelFutureListener) future -> {
                        isConnected = future.isSuccess();
                        if (isConnected) {
                            LogUtils.i(TAG, "第一次链接" + " connect success !");
                        } else {

                            LogUtils.i(TAG, "第一次链接" + " connect failed !");
                            future.channel().eventLoop().schedule(() ->
                                    {
                                        LogUtils.i(TAG, "第一次链接失败，发起重连" + "");
                                        reConnect();
                                    },
                                    5, TimeUnit.SECONDS);
                        }
                    }).sync().channel();
        } catch (Exception ex) {
        }
    }

    /**
     * 断开 netty 服务器
     */
    public void disConnect() {
        // The channel is closed only if it is still open. The group is shut down in every case,
        // and the flag is cleared directly because no listener runs here.
        if (channel != null && channel.isOpen()) {
            channel.close();
        }
        if (workerGroup != null) {
            workerGroup.shutdownGracefully();
        }
        isConnected = false;
    }

    public Channel getChannel() {
        return channel;
    }

    /**
     * 重新连接
     */
    public void reConnect() {

        // When the user is logged out, nothing is attempted, so the 5-second retry chain stops
        // there.
        if (PreferenceHelper.INSTANCE.isLogin()) {
            if (channel != null) {
                try {
                    // Unlike connect(), this call does not block. channel is replaced at once by
                    // the pending channel, and each failure schedules another reConnect() 5
                    // seconds later.
                    channel = bootstrap.connect(new InetSocketAddress(HOST, PORT))
                            .addListener((ChannelFutureListener) future -> {
                                isConnected = future.isSuccess();
                                if (isConnected) {
                                    LogUtils.i(TAG, "断线重连 " + " connect success !");
                                } else {
                                    LogUtils.i(TAG, "断线重连 " + " connect failed !");
                                    future.channel().eventLoop()
                                            .schedule(() -> {
                                                LogUtils.i(TAG, "断线重连 开始发起重连");

                                                reConnect();
                                            }, 5, TimeUnit.SECONDS);
                                }
                            }).channel();
                } catch (Exception ex) {
                }

            } else {
                LogUtils.i(TAG, "断线重连 ");
                connect();
            }
        }


    }

}
