/*
 * Shared test harness around an external test server. start() rebinds BaseService's static
 * application, request queue and hosts to the current test's application and clears the static
 * favourite id sets. It then launches the server process only when nothing yet listens on PORT.
 * offline() redirects the hosts to a dead port until the next start(). waitFor drives the main
 * looper until a condition holds, and call, ok, newUser and toast build on it.
 */
package com.ixvira.ffhj;

import com.ixvira.core.service.BaseService;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.JSONUtils;
import android.app.Activity;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;
import com.ixvira.ffhj.mine.model.User;
import com.ixvira.ffhj.mine.utils.UserUtils;
import com.ixvira.ffhj.ui.service.UserService;
import com.ixvira.ffhj.utils.FavorUtils;

import org.codehaus.jackson.type.TypeReference;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import static org.junit.Assert.assertFalse;

/**
 * 测试用：每次运行在独立进程中启动一次服务端替身 stubs/server/HjServer.java，运行结束时停止；
 * 端口取自 res/values/settings.xml 的 service_host。
 */
public final class TestServer {
    public static final int PORT = 18093;
    private static final File LOG = new File("target/server.log");

    /**
     * 启动服务端替身。每个测试如同一个新进程：BaseService 的应用与请求队列、收藏 id 集合是静态的，
     * 否则停在同一 JVM 中前一个测试的应用上
     */
    public static synchronized void start() throws Exception {
        // Static state is reset before the isUp check, so every test gets the reset even when the
        // server is already running.
        Service.use((HjApplication) RuntimeEnvironment.getApplication());
        FavorUtils.commodityFavorIds.clear();
        FavorUtils.dbFavorIds.clear();
        if (isUp()) {
            return;
        }
        // Runs the server source file directly with java, passing the port and a keystore path;
        // its merged output goes to LOG, which lastVcode reads.
        final Process process = new ProcessBuilder("java", "stubs/server/HjServer.java", String.valueOf(PORT), "target/server.p12")
                .redirectErrorStream(true).redirectOutput(LOG).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Polls every 100 ms at most 300 times, so startup may take about 30 seconds.
        for (int i = 0; i < 300 && !isUp(); i++) {
            Thread.sleep(100);
        }
    }

    private static class Service extends BaseService {
        static void use(HjApplication app) {
            if (queue != null) {
                // Stopping the previous queue halts its dispatcher threads before a new queue is
                // bound to this application.
                queue.stop();
            }
            application = app;
            queue = Volley.newRequestQueue(app);
            BASE_HOST = URL_START + app.serviceHost + URL_SPLI + "ice";
            BASE_HOST_HTTPS = URL_START_HTTPS + app.serviceHost + URL_SPLI + "ice";
        }
    }

    /** 断网：此后的请求发到本机没有服务的端口 1，立即失败（到下一个测试的 start() 为止） */
    public static void offline() {
        BaseService.BASE_HOST = "http://127.0.0.1:1/ice";
        BaseService.BASE_HOST_HTTPS = "https://127.0.0.1:1/ice";
    }

    private static boolean isUp() {
        // A successful TCP connect means something is listening on the port; the socket closes
        // straight away.
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** 服务端替身在控制台打出的最近一个验证码："vcode 手机号 类型 验证码" */
    public static String lastVcode(String phone) throws Exception {
        String code = null;
        List<String> lines = Files.readAllLines(LOG.toPath(), StandardCharsets.UTF_8);
        // Every line is scanned and the last match kept, so the newest code wins; null means no
        // code was logged.
        for (String line : lines) {
            String[] parts = line.split(" ");
            if (parts.length == 4 && parts[0].equals("vcode") && parts[1].equals(phone)) {
                code = parts[3];
            }
        }
        return code;
    }

    /** 让主线程处理网络回调，直到条件成立（最多 10 秒） */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds with a 20 ms sleep give roughly 10 seconds, plus the time spent idling.
        for (int i = 0; i < 500; i++) {
            // Idling first runs the callbacks Volley delivered to the main thread, so the
            // condition sees their effects.
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** 在服务端替身注册一个新用户（随机手机号，密码 123456），应用以此用户登录；返回手机号 */
    public static String newUser(HjApplication app) throws Exception {
        // nextInt(89999999) plus 10000000 lies between 10000000 and 99999998, always eight digits,
        // so the number has 11 digits and starts with 139.
        final String phone = "139" + (10000000 + new Random().nextInt(89999999));
        final String[] reply = new String[1];
        BaseVollyListener listener = new BaseVollyListener() {
            public void onResponse(String response) {
                reply[0] = response;
            }
        };
        UserService.getVCode(phone, "reg", listener);
        waitFor(() -> reply[0] != null);
        // The reply is cleared so the next wait ends on the register reply rather than the old
        // code reply.
        reply[0] = null;
        UserService.register(phone, "123456", app.deviceInfo, lastVcode(phone), "1", "测试用户", listener);
        waitFor(() -> reply[0] != null);
        FFResponse<User> response = JSONUtils.toObject(reply[0], new TypeReference<FFResponse<User>>() {
        });
        // The sid header comes from the same listener, which last handled the register reply.
        UserUtils.cacheUser(app, response.data, listener.responseHeaders.get("sid"), null);
        return phone;
    }

    /** 发一个请求，等它的回答 */
    public static String call(Consumer<BaseVollyListener> request) throws Exception {
        final String[] reply = new String[1];
        request.accept(new BaseVollyListener() {
            public void onResponse(String s) {
                reply[0] = s;
            }
        });
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** 同 call，且回答不是错误 */
    public static String ok(Consumer<BaseVollyListener> request) throws Exception {
        String reply = call(request);
        // This is a plain substring check, and the reply itself is the failure message.
        assertFalse(reply, reply.contains("\"status\":\"error\""));
        return reply;
    }

    /** 等到这条提示出现，然后清掉提示 */
    public static void toast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting lets a later toast call with the same text wait for a new toast.
        ShadowToast.reset();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
