/*
 * Replacement for the map server (a server that can't be had): answers the geocode service's
 * operations from a table of places in Nanjing that it holds. "alipay.mobile.map.searchpoi" finds
 * the places whose name or address holds the keywords, of the given type codes (a place's code
 * starts with one of them), in the given city (name or city code), within the radius of the given
 * centre; nearest first when a centre is given, then paged (0-based page, 15 a page unless given).
 * "alipay.mobile.map.regeocode" answers the address of the nearest place within 5 km of a point, or
 * nothing farther out.
 */
package gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MapOperations {
    static final String PROVINCE = "江苏省";
    static final String CITY = "南京市";
    static final String CITY_CODE = "025";

    /** Places: id, name, type code, street address, district, district ad code, lat, lon. */
    static final Object[][] PLACES = {
            {"B0FFNJ0001", "德基广场", "060101", "中山路18号", "玄武区", "320102", 32.0434, 118.7847},
            {"B0FFNJ0002", "新街口百货商店", "060102", "中山南路1号", "秦淮区", "320104", 32.0406, 118.7840},
            {"B0FFNJ0003", "中国银行(新街口支行)", "160100", "中山南路3号", "秦淮区", "320104", 32.0392, 118.7838},
            {"B0FFNJ0004", "地铁新街口站", "150500", "中山路与汉中路交叉口", "玄武区", "320102", 32.0418, 118.7847},
            {"B0FFNJ0005", "金陵饭店", "100100", "汉中路2号", "鼓楼区", "320106", 32.0428, 118.7803},
            {"B0FFNJ0006", "江苏省美术馆", "140200", "长江路266号", "玄武区", "320102", 32.0455, 118.7930},
            {"B0FFNJ0007", "南京图书馆", "140500", "中山东路189号", "玄武区", "320102", 32.0430, 118.8020},
            {"B0FFNJ0008", "鼓楼医院", "090101", "中山路321号", "鼓楼区", "320106", 32.0575, 118.7803},
            {"B0FFNJ0009", "南京大学鼓楼校区", "141201", "汉口路22号", "鼓楼区", "320106", 32.0557, 118.7795},
            {"B0FFNJ0010", "南京市人民政府", "130101", "北京东路41号", "玄武区", "320102", 32.0608, 118.7969},
            {"B0FFNJ0011", "狮子桥美食街", "050000", "狮子桥", "鼓楼区", "320106", 32.0662, 118.7800},
            {"B0FFNJ0012", "夫子庙", "110202", "贡院街152号", "秦淮区", "320104", 32.0206, 118.7886},
            {"B0FFNJ0013", "老门东", "110202", "剪子巷", "秦淮区", "320104", 32.0140, 118.7920},
            {"B0FFNJ0014", "南京博物院", "140100", "中山东路321号", "玄武区", "320102", 32.0413, 118.8226},
            {"B0FFNJ0015", "玄武湖公园", "110101", "玄武巷1号", "玄武区", "320102", 32.0730, 118.7920},
            {"B0FFNJ0016", "南京站", "150200", "龙蟠路111号", "玄武区", "320102", 32.0892, 118.7976},
            {"B0FFNJ0017", "中山陵", "110202", "石象路7号", "玄武区", "320102", 32.0634, 118.8480},
            {"B0FFNJ0018", "南京奥林匹克体育中心", "080101", "江东中路222号", "建邺区", "320105", 32.0084, 118.7300},
            {"B0FFNJ0019", "南京南站", "150200", "玉兰路98号", "雨花台区", "320114", 31.9686, 118.7983},
            {"B0FFNJ0020", "南京禄口国际机场", "150104", "禄口街道", "江宁区", "320115", 31.7420, 118.8620},
            {"B0FFNJ0021", "新街口邮局", "070400", "中山南路2号", "秦淮区", "320104", 32.0398, 118.7852},
            {"B0FFNJ0022", "朝天宫", "110202", "王府大街", "秦淮区", "320104", 32.0353, 118.7708},
            {"B0FFNJ0023", "南京市口腔医院", "090101", "中央路30号", "鼓楼区", "320106", 32.0530, 118.7830},
            {"B0FFNJ0024", "莫愁湖公园", "110101", "汉中门大街35号", "建邺区", "320105", 32.0380, 118.7560},
            {"B0FFNJ0025", "白下路菜场", "050000", "白下路120号", "秦淮区", "320104", 32.0300, 118.7900},
    };

    public static void register(GatewayServer gateway) {
        gateway.register("alipay.mobile.map.searchpoi", (args, headers) -> searchPoi(args.getJSONObject(0)));
        gateway.register("alipay.mobile.map.regeocode", (args, headers) -> reGeocode(args.getJSONObject(0)));
    }

    static JSONArray searchPoi(JSONObject request) {
        String keywords = request.getString("keywords");
        String types = request.getString("types");
        String city = request.getString("city");
        JSONObject centre = request.getJSONObject("latlng");
        int radius = request.getIntValue("radius");
        List<Object[]> found = new ArrayList<>();
        for (Object[] place : PLACES) {
            if (!isEmpty(keywords) && !((String) place[1]).contains(keywords) && !((String) place[3]).contains(keywords)) {
                continue;
            }
            if (!isEmpty(types) && !ofType((String) place[2], types)) {
                continue;
            }
            // Every place in the table is in Nanjing, so only a city that is part of 南京市 (such as
            // 南京) or the code 025 leaves any places in the result. A live map search would also
            // answer for other cities.
            if (!isEmpty(city) && !CITY.contains(city) && !CITY_CODE.equals(city)) {
                continue;
            }
            if (centre != null && radius > 0 && distance(centre, place) > radius) {
                continue;
            }
            found.add(place);
        }
        if (centre != null) {
            found.sort(Comparator.comparingDouble(place -> distance(centre, place)));
        }
        int pageSize = request.getIntValue("pagesize") > 0 ? request.getIntValue("pagesize") : 15;
        int from = Math.min(found.size(), request.getIntValue("pagenum") * pageSize);
        JSONArray page = new JSONArray();
        for (Object[] place : found.subList(from, Math.min(found.size(), from + pageSize))) {
            JSONObject poi = new JSONObject();
            poi.put("id", place[0]);
            poi.put("title", place[1]);
            poi.put("snippet", place[4] + "" + place[3]);
            poi.put("latitude", place[6]);
            poi.put("longitude", place[7]);
            page.add(poi);
        }
        return page;
    }

    static JSONArray reGeocode(JSONObject point) {
        Object[] nearest = null;
        for (Object[] place : PLACES) {
            if (nearest == null || distance(point, place) < distance(point, nearest)) {
                nearest = place;
            }
        }
        JSONArray results = new JSONArray();
        if (nearest != null && distance(point, nearest) <= 5000) {
            JSONObject result = new JSONObject();
            result.put("country", "中国");
            result.put("province", PROVINCE);
            result.put("city", CITY);
            result.put("cityCode", CITY_CODE);
            result.put("district", nearest[4]);
            result.put("adCode", nearest[5]);
            result.put("street", nearest[3]);
            result.put("formatAddress", PROVINCE + CITY + nearest[4] + nearest[3] + "附近");
            results.add(result);
        }
        return results;
    }

    private static boolean ofType(String code, String types) {
        for (String type : types.split("\\|")) {
            if (!type.trim().isEmpty() && code.startsWith(type.trim())) {
                return true;
            }
        }
        return false;
    }

    /** Metres between a point {latitude, longitude} and a place, on a sphere. */
    static double distance(JSONObject point, Object[] place) {
        double lat1 = Math.toRadians(point.getDoubleValue("latitude"));
        double lat2 = Math.toRadians((Double) place[6]);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians((Double) place[7] - point.getDoubleValue("longitude"));
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
