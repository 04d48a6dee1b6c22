/*
 * Keeps the station list file "line" in the app's private files directory current. syncStations
 * first seeds a missing file with the built-in StationData JSON on a background thread, then asks
 * HttpRequestManager for the server's station data. The reply arrives in a Handler that overwrites
 * the file only when the server version number is higher, and records the sync time in shared
 * preferences. readLocalStations reads that same file back and returns it only if it parses with a
 * version and a non-empty stationList.
 */
package com.zenvono.library.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenvono.library.http.HttpRequestManager;
import com.zenvono.library.log.LogUtil;
import com.zenvono.library.log.MpassMonitorUtil;
import com.zenvono.library.util.FileUtil;
import com.zenvono.library.util.ServiceMethodNames;
import com.zenvono.library.util.SharedPrefsUtil;
import com.zenvono.library.util.StationData;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：控制站点信息
 */
public class StationDataManager {
    /**
     * 控制本地站点数据的更新
     * 1.私有目录中没有站点文件时先写入内置的站点数据
     * 2.再联网获取站点数据，服务端版本更高时覆盖私有目录中的文件
     */
    public static void syncStations(Context context) {
        // A null context makes the whole sync a no-op.
        if (context != null) {
            final String filePath = context.getFilesDir().getPath() + File.separator + "line";
            // The no-argument Handler binds to the calling thread's Looper, so syncStations must
            // run on a thread that has one, such as the main thread, and handleMessage later runs
            // there too.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // msg.obj is expected to be the server's JSONObject; a null obj skips the
                    // update entirely, and any other type would throw ClassCastException, caught
                    // by the generic handler below.
                    JSONObject json = (JSONObject) msg.obj;
                    try {
                        if (json != null) {
                            // A missing version key throws JSONException and a non-numeric value
                            // throws NumberFormatException, both ending the update before any
                            // write.
                            int serverVersion = Integer.parseInt(json.getString("version"));
                            byte[] fileBytes = FileUtil.readFileBytes(filePath);
                            // When readFileBytes returns null the server data is neither compared
                            // nor written and no sync time is stored.
                            if (fileBytes != null) {
                                int localVersion;
                                try {
                                    JSONObject localJsonObject = new JSONObject(new String(fileBytes));
                                    localVersion = Integer.parseInt(localJsonObject.getString("version"));
                                } catch (Exception e) {
                                    // Local content that cannot be parsed is replaced by the server data.
                                    LogUtil.error("StationDataUtils", "本地站点文件解析失败" + (e.getMessage() == null ? "" : e.getMessage()));
                                    // MIN_VALUE makes any parsed server version larger, e.g.
                                    // server "3" against an unparsable local file gives 3 >
                                    // MIN_VALUE and the file is rewritten.
                                    localVersion = Integer.MIN_VALUE;
                                }
                                LogUtil.info2("StationDataUtils", "站点更新 服务端版本:" + serverVersion + " 本地版本：" + localVersion);
                                // Strictly greater: server 12 over local 10 rewrites the file,
                                // while equal versions or an older server version leave it as is.
                                if (serverVersion > localVersion) {
                                    //更新私有目录中的站点文件
                                    LogUtil.info2("StationDataUtils", "进行站点更新");
                                    OutputStream fileOutputStream = null;
                                    try {
                                        // openFileOutput("line", MODE_PRIVATE) addresses the same
                                        // getFilesDir()/line path as filePath and replaces its
                                        // contents with the whole server JSON rather than merging.
                                        fileOutputStream = context.openFileOutput("line", Context.MODE_PRIVATE);
                                        fileOutputStream.write(json.toString().getBytes());
                                        fileOutputStream.flush();
                                        LogUtil.info2("StationDataUtils", "站点更新成功");
                                    } catch (Exception e) {
                                        LogUtil.error("StationDataUtils", "服务器站点数据写入私有目录失败" + (e.getMessage() == null ? "" : e.getMessage()));
                                        MpassMonitorUtil.logCopyLineFailure(e.getMessage());

                                    } finally {
                                        try {
                                            if (fileOutputStream != null) {
                                                fileOutputStream.close();
                                            }
                                        } catch (IOException e) {
                                            LogUtil.error("StationDataUtils", "服务器数据写入私有目录 释放资源失败" + (e.getMessage() == null ? "" : e.getMessage()));
                                            MpassMonitorUtil.logCopyLineFailure(e.getMessage());
                                        }
                                    }
                                }
                                // The timestamp is stored whenever both versions were compared,
                                // even if no update was needed or the write failed.
                                SharedPrefsUtil.putLong2(context, "getStationDate", new Date().getTime());
                            }
                        }

                    } catch (JSONException e) {
                        LogUtil.error("StationDataUtils", "联网获取站点信息后的json解析异常:" + e.getMessage());
                    } catch (Exception e) {
                        LogUtil.error("StationDataUtils", "联网获取站点信息后的其他异常:" + e.getMessage());
                    }
                }
            };

            // Seeding and the request run off the calling thread; the request is issued only after
            // the seed write attempt, so the handler's version comparison normally finds a file to
            // read.
            new Thread() {
                @Override
                public void run() {
                    File file = new File(filePath);
                    if (!file.exists()) {
                        OutputStream fileOutputStream = null;
                        try {
                            file.createNewFile();
                            fileOutputStream = context.openFileOutput("line", Context.MODE_PRIVATE);
                            // Written only when the file is missing, so an existing file, even an
                            // older one, is never replaced here; updates come only through the
                            // handler.
                            fileOutputStream.write(StationData.stationListJson.getBytes());
                            fileOutputStream.flush();
                        } catch (Exception e) {
                            LogUtil.error("StationDataUtils", "本地站点写入私有目录失败" + (e.getMessage() == null ? "" : e.getMessage()));
                            MpassMonitorUtil.logCopyLineFailure(e.getMessage());
                        } finally {
                            try {
                                if (fileOutputStream != null) {
                                    fileOutputStream.close();
                                }
                            } catch (IOException e) {
                                LogUtil.error("StationDataUtils", "本地站点写入私有目录 释放资源失败" + (e.getMessage() == null ? "" : e.getMessage()));
                                MpassMonitorUtil.logCopyLineFailure(e.getMessage());
                            }
                        }
                    }
                    HttpRequestManager.getInstance().request(context, ServiceMethodNames.STATION_VERSION_METHOD, handler);
                }
            }.start();

        }
    }

    /**
     * 返回json的string，读取失败返回null
     */
    public static String readLocalStations(Context context) {
        String stationString = null;
        if (context != null) {
            String stationFilePath = context.getFilesDir().getPath() + File.separator + "line";
            File file = new File(stationFilePath);
            if (file.exists()) {
                //直接读取私有目录中缓存的站点文件
                try {
                    byte[] fileBytes = FileUtil.readFileBytes(stationFilePath);
                    if (fileBytes != null) {
                        stationString = new String(fileBytes);
                        JSONObject stationJsonObject = new JSONObject(stationString);
                        // getString and getJSONArray throw JSONException when the key is missing,
                        // which the catch turns into null; so {"version":"3","stationList":[]}
                        // yields null through the length check, and a missing stationList yields
                        // null through the exception.
                        if (stationJsonObject.getString("version") == null || stationJsonObject.getJSONArray("stationList").length() <= 0) {
                            stationString = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.error("StationDataUtils", "读取私有目录文件数据失败或文件格式不对" + e.getMessage());
                    stationString = null;
                }
            }
        }
        return stationString;
    }
}
