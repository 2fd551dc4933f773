// Entry point of the stand-in servers (see ApiServer, SignalServer and OssServer): the app's HTTP API on
// 127.0.0.1:10000, the call-signalling socket on 127.0.0.1:10004 and the OSS upload server on
// 127.0.0.1:10006, with their state in memory. Tests and the start command call start(); main runs them alone.
package stubserver;

public final class StubServers {
    private static boolean started;

    /** Starts the three servers once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (started) return;
        try {
            OssServer.start();
            ApiServer.start();
            SignalServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("stub servers failed to start", e);
        }
        started = true;
        System.out.println("[stub] API :" + ApiServer.PORT + ", signalling :" + SignalServer.PORT + ", OSS :" + OssServer.PORT);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private StubServers() {
    }
}
