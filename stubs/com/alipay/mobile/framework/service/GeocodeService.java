/*
 * Stand-in for the mPaaS geocode service (outside code that can't be had): POI search and reverse
 * geocoding, asked of the map server through the RPC gateway ("alipay.mobile.map.searchpoi",
 * "alipay.mobile.map.regeocode"). A POI search runs on a background thread and answers its
 * listener there; a failed call answers with the RPC error's code.
 */
package com.alipay.mobile.framework.service;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.common.RpcService;
import com.alipay.mobile.map.model.LatLonPoint;
import com.alipay.mobile.map.model.SearchPoiRequest;
import com.alipay.mobile.map.model.geocode.PoiItem;
import com.alipay.mobile.map.model.geocode.ReGeocodeResult;

import java.util.ArrayList;
import java.util.List;

public class GeocodeService {

    /** The map server's operations. */
    public interface MapFacade {
        @OperationType("alipay.mobile.map.searchpoi")
        List<JSONObject> searchPoi(SearchPoiRequest request, String bizType);

        @OperationType("alipay.mobile.map.regeocode")
        List<ReGeocodeResult> reGeocode(LatLonPoint point);
    }

    public void searchpoi(Context context, final String bizType, final OnPoiSearchListener listener,
                          final SearchPoiRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<PoiItem> items = new ArrayList<PoiItem>();
                try {
                    for (JSONObject poi : facade().searchPoi(request, bizType)) {
                        items.add(new PoiItem(poi.getString("id"),
                                new LatLonPoint(poi.getDoubleValue("latitude"), poi.getDoubleValue("longitude")),
                                poi.getString("title"), poi.getString("snippet")));
                    }
                } catch (RpcException e) {
                    LoggerFactory.getTraceLogger().warn("GeocodeService", e);
                    listener.onPoiSearched(null, e.getCode());
                    return;
                }
                listener.onPoiSearched(items, 0);
            }
        }, "GeocodeService").start();
    }

    /** The addresses at a point, nearest first (empty where the server knows none), or null when the call fails. */
    public List<ReGeocodeResult> reGeocode(LatLonPoint point) {
        try {
            return facade().reGeocode(point);
        } catch (RpcException e) {
            LoggerFactory.getTraceLogger().warn("GeocodeService", e);
            return null;
        }
    }

    private static MapFacade facade() {
        RpcService rpcService = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .getExtServiceByInterface(RpcService.class.getName());
        return rpcService.getRpcProxy(MapFacade.class);
    }
}
