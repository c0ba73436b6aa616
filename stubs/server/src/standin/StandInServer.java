/*
 * Stand-in for the launcher's outside servers (download server, login server, the ad,
 * bulletin and SSO servers), for runs and tests on this machine only. JDK only. Not part of the product.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

public class StandInServer {
    final Properties config;
    final File baseDir;
    HttpServer http;
    LoginServer login;

    public StandInServer(Properties config, File baseDir) {
        this.config = config;
        this.baseDir = baseDir;
    }

    public static void main(String[] args) throws IOException {
        File configFile = new File(args.length > 0 ? args[0] : "stubs/server/standin.properties");
        Properties config = new Properties();
        try (InputStream in = new FileInputStream(configFile)) {
            config.load(in);
        }
        new StandInServer(config, configFile.getAbsoluteFile().getParentFile()).start();
    }

    int intSetting(String key, int dflt) {
        return Integer.parseInt(config.getProperty(key, String.valueOf(dflt)).trim());
    }

    File fileSetting(String key, String dflt) {
        File f = new File(config.getProperty(key, dflt));
        return f.isAbsolute() ? f : new File(baseDir, f.getPath());
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", intSetting("http.port", 18080)), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", new FileService(fileSetting("http.root", "www")));
        http.start();
        log("HTTP on 127.0.0.1:" + http.getAddress().getPort() + ", serving " + fileSetting("http.root", "www"));
        if (config.containsKey("login.port")) {
            login = new LoginServer(this);
            login.start(intSetting("login.port", 14000));
        }
        AdService.register(this);
        BulletinService.register(this);
        SsoService.register(this);
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (login != null) {
            login.stop();
        }
        if (AdService.of(this) != null) {
            AdService.of(this).stop();
        }
    }

    static void log(String text) {
        System.out.println("[stand-in] " + text);
        System.out.flush();
    }
}
