/*
 * Part of the gateway replacement: the egg config server. It keeps the latest published egg
 * configs and answers a pull with them when they are newer than the client's version.
 */
package gateway;

import com.alibaba.fastjson.JSONObject;

public class EggOperations {
    private static long version;
    private static String configs;

    /** Publishes new egg configs (the server side's part). */
    public static synchronized void publish(long newVersion, String newConfigs) {
        version = newVersion;
        configs = newConfigs;
    }

    static void register(GatewayServer gateway) {
        gateway.register("alipay.mobile.egg.config.pull", (args, headers) -> {
            synchronized (EggOperations.class) {
                JSONObject rsp = new JSONObject();
                rsp.put("version", String.valueOf(version));
                if (version > args.getLongValue(0)) {
                    rsp.put("configs", configs);
                }
                return rsp;
            }
        });
    }
}
