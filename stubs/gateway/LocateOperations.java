/*
 * Replacement for the LBS locate server (a server that can't be had): answers the locate facade's
 * operations from a table it holds. "alipay.mobilelbs.locate" looks up the request's Wi-Fi access
 * points (BSSIDs) and GSM/CDMA cells and answers with the mean position of the known ones (about
 * 40 m accurate when an access point is known, else 800 m), or status 404 when none is known.
 * "alipay.mobilelbs.ipLocate" answers by network: the gateway only listens on 127.0.0.1, so every
 * caller comes from the loopback network, whose row places it in Nanjing.
 */
package gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocateOperations {
    /** Known access points (BSSID) and cells ("gsm:mcc:mnc:lac:cid", "cdma:sid:nid:bsid"): lat, lon. */
    static final Map<String, double[]> WIFI = new HashMap<>();
    static final Map<String, double[]> CELLS = new HashMap<>();

    static {
        WIFI.put("0a:25:00:00:00:01", new double[]{32.0415, 118.7784});   // Xinjiekou
        WIFI.put("0a:25:00:00:00:02", new double[]{32.0418, 118.7790});   // Xinjiekou
        WIFI.put("0a:25:00:00:00:03", new double[]{32.0587, 118.7810});   // Gulou
        WIFI.put("0a:25:00:00:00:04", new double[]{31.9685, 118.7975});   // Nanjing South Railway Station
        CELLS.put("gsm:460:0:4251:10001", new double[]{32.0420, 118.7800});
        CELLS.put("gsm:460:0:4251:10002", new double[]{32.0590, 118.7820});
        CELLS.put("cdma:13824:2:3001", new double[]{31.9690, 118.7980});
    }

    /** The network row for loopback callers: city, city ad code, province, lat, lon, accuracy. */
    static final Object[] LOOPBACK_NETWORK = {"南京市", "320100", "江苏省", 32.0603, 118.7969, 5000.0};

    public static void register(GatewayServer gateway) {
        gateway.register("alipay.mobilelbs.locate", (args, headers) -> locate(args.getJSONObject(0)));
        gateway.register("alipay.mobilelbs.ipLocate", (args, headers) -> ipLocate());
    }

    static JSONObject locate(JSONObject request) {
        List<double[]> found = new ArrayList<>();
        List<String> bssids = new ArrayList<>();
        if (request.getJSONArray("bssids") != null) {
            bssids.addAll(request.getJSONArray("bssids").toJavaList(String.class));
        }
        for (JSONObject wifi : list(request, "wifiInfos")) {
            bssids.add(wifi.getString("mac"));
        }
        for (String bssid : bssids) {
            add(found, WIFI.get(bssid == null ? null : bssid.toLowerCase(Locale.US)));
        }
        boolean byWifi = !found.isEmpty();
        for (JSONObject gsm : list(request, "gsmInfos")) {
            add(found, CELLS.get("gsm:" + gsm.getIntValue("mcc") + ":" + gsm.getIntValue("mnc") + ":"
                    + gsm.getIntValue("lac") + ":" + gsm.getIntValue("cid")));
        }
        for (JSONObject cdma : list(request, "cdmaInfos")) {
            add(found, CELLS.get("cdma:" + cdma.getIntValue("sid") + ":" + cdma.getIntValue("nid") + ":"
                    + cdma.getIntValue("bsid")));
        }
        JSONObject response = new JSONObject();
        if (found.isEmpty()) {
            response.put("success", false);
            response.put("statusCode", 404);
            return response;
        }
        double latitude = 0;
        double longitude = 0;
        for (double[] point : found) {
            latitude += point[0] / found.size();
            longitude += point[1] / found.size();
        }
        response.put("success", true);
        response.put("statusCode", 200);
        response.put("latitude", latitude);
        response.put("longitude", longitude);
        response.put("accuracy", byWifi ? 40.0 : 800.0);
        response.put("city", "南京市");
        response.put("cityCode", "025");
        response.put("country", "中国");
        return response;
    }

    static JSONObject ipLocate() {
        JSONObject response = new JSONObject();
        response.put("success", true);
        response.put("cityName", LOOPBACK_NETWORK[0]);
        response.put("cityAdCode", LOOPBACK_NETWORK[1]);
        response.put("provinceName", LOOPBACK_NETWORK[2]);
        response.put("latitude", LOOPBACK_NETWORK[3]);
        response.put("longitude", LOOPBACK_NETWORK[4]);
        response.put("accuracy", LOOPBACK_NETWORK[5]);
        return response;
    }

    private static List<JSONObject> list(JSONObject request, String key) {
        JSONArray array = request.getJSONArray(key);
        return array == null ? new ArrayList<JSONObject>() : array.toJavaList(JSONObject.class);
    }

    private static void add(List<double[]> found, double[] point) {
        if (point != null) {
            found.add(point);
        }
    }
}
