/*
 * Finds the newest application-not-responding (ANR) trace for this app's process in the system ANR
 * directory, reports it once through the monitor logger, and remembers its time so later scans
 * skip it. start() lets only its first call post ANRScanTask to APMTimer. scan() gathers candidate
 * files, filters them by name, readability, size and modification time, and reads them with
 * readAnrFile(). readAnrFile() uses parseAnrTime() on the line before each process header to find
 * the first block newer than the stored time. That stored time is shared across runs through
 * MonitorSPPrivate.
 */
package com.alipay.android.phone.mobilesdk.apm.anr;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.mobilesdk.apm.util.APMTimer;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.logmonitor.util.MonitorSPPrivate;
import com.app.nanjing.metro.BuildConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 描述：扫描ANR
 */
public class ANRScanner {
    /**
     * 防重启动
     */
    static AtomicBoolean sStarted = new AtomicBoolean(false);
    /**
     * 上次上报时间的存储键
     */
    private String lastReportKey = "ANRScanner.lastReport";
    /**
     * anr trace路径
     */
    private String anrTracesPath = "/data/anr/traces.txt";
    /**
     * 最大的文件扫描数
     */
    private int maxFileScanning = 20;
    /**
     * 前缀头
     */
    private String cmdLinePrefix = "Cmd line: ";
    /**
     * 分割线
     */
    private String separatorPrefix = "----- ";
    /**
     * 进程名
     */
    private String processName = BuildConfig.APPLICATION_ID;
    /**
     * Anr分割
     */
    private String atSeparator = " at ";
    /**
     * Anr结束分割
     */
    private String timeEndSeparator = " -----";

    /**
     * 启动ANR扫描，只执行一次
     */
    public static void start() {
        // compareAndSet lets only the first caller through, even when several threads race; every
        // later call does nothing.
        if (sStarted.compareAndSet(false, true)) {
            APMTimer.getInstance().post(new ANRScanTask());
        }
    }

    /**
     * ANRScanner扫描类运行
     */
    final void scan() {
        //所有的ANR文件
        Map<String, File> all = new HashMap<>();
        // A failure while listing is logged and swallowed, so the traces.txt path added below is
        // still checked.
        try {
            //初始化ANR列表
            File[] anrFileList = new File("/data/anr").listFiles();
            // listFiles returns null when the directory is missing or cannot be listed.
            if (anrFileList != null && anrFileList.length > 0) {
                for (File file : anrFileList) {
                    // Entries are keyed by absolute path, so if traces.txt is also listed here,
                    // the put below replaces it and it is not scanned twice.
                    all.put(file.getAbsolutePath(), file);
                }
            }
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().warn("ANRScanner", t);
        }

        //添加 anr trace path
        all.put(anrTracesPath, new File(anrTracesPath));
        //判断目标时间 anr的上次扫描时间
        long targetTime = MonitorSPPrivate.getInstance().getLong(lastReportKey, -1L);
        // On the first run nothing is stored yet, so the current time is saved. Any trace written
        // before now is then ignored, and only later ANRs can be reported.
        if (targetTime == -1L) {
            targetTime = System.currentTimeMillis();
            //存储上次anr时间
            MonitorSPPrivate.getInstance().putLong(lastReportKey, targetTime);
        }

        LoggerFactory.getTraceLogger().info("ANRScanner", "targetTime:" + targetTime);
        //已扫描数目
        int scannedCount = 0;
        // HashMap iteration order is unspecified, so which matching file is read first is not
        // fixed.
        for (Map.Entry<String, File> anrFileEntry : all.entrySet()) {
            // The test is > rather than >=, so up to maxFileScanning + 1 (21) files can be read
            // before this break.
            if (scannedCount > maxFileScanning) {
                LoggerFactory.getTraceLogger().info("ANRScanner", "exceed mMaxFileScanning:" + maxFileScanning);
                break;
            }

            // Only traces.txt, or a file whose path contains the application id, is examined.
            String anrFilePath = anrFileEntry.getKey();
            //只处理traces.txt或包含进程名的文件
            if (!anrTracesPath.equals(anrFilePath) && !anrFilePath.contains(processName)) {
                LoggerFactory.getTraceLogger().info("ANRScanner", "invalid File:" + anrFilePath);
                continue;
            }
            //anr文件
            File anrFile = anrFileEntry.getValue();
            //安全判断
            if (!anrFile.isFile()) {
                LoggerFactory.getTraceLogger().info("ANRScanner", "not file:" + anrFilePath);
                continue;
            }
            if (!anrFile.canRead()) {
                LoggerFactory.getTraceLogger().info("ANRScanner", "cannot read file:" + anrFilePath);
                continue;
            }
            //文件须在目标时间10s之后修改过
            if (anrFile.lastModified() - 10000 < targetTime) {
                // The file must have changed at least 10 s after targetTime. With targetTime
                // 1,000,000, a lastModified of 1,009,999 gives 999,999 and is skipped, while
                // 1,010,000 passes.
                LoggerFactory.getTraceLogger().info("ANRScanner", "file not updated since targetTime + 10s,file: " + anrFilePath
                    + " lastMDF:" + anrFile.lastModified());
                continue;
            }
            //文件大小
            if (anrFile.length() <= 0) {
                LoggerFactory.getTraceLogger().info("ANRScanner", "file is empty:" + anrFilePath);
                continue;
            }

            //读取ANR文件
            Bundle bundle = readAnrFile(anrFile, targetTime);
            // The count rises for every file that is read, even when no new ANR is found in it.
            scannedCount++;
            //anr详细信息
            String anrInfo = bundle.getString("anrInfo");
            //anrTime的时间
            long anrTime = bundle.getLong("anrTime");
            if (TextUtils.isEmpty(anrInfo) || anrTime <= 0) {
                // readAnrFile leaves anrTime at -1 when no block newer than targetTime exists,
                // which lands here.
                LoggerFactory.getTraceLogger().info("ANRScanner", "new anr not found:" + anrFilePath);
                continue;
            }
            //anr信息是否符合上报
            if (ANRUtil.isValidMainStack(1, anrInfo)) {
                //详细信息放入params当中
                Map<String, String> params = new HashMap<>();
                params.put("stackFrame", anrInfo);
                params.put("anrTime", String.valueOf(anrTime));
                //bundle列表
                String bundleUpdates = ANRUtil.getBundleUpdates(null);
                if (!TextUtils.isEmpty(bundleUpdates)) {
                    //更新的bundle列表
                    params.put("bundleUpdates", bundleUpdates);
                }
                //开始通知上报
                LoggerFactory.getMonitorLogger().mtBizReport("BIZ_APM", "APM_ANR_TRACE", "1000", params);
                // In both branches the stored time moves on to anrTime and the loop ends. So at
                // most one ANR is handled per scan, and a rejected stack is not rechecked next
                // time.
                LoggerFactory.getTraceLogger().warn("ANRScanner",
                    "report anrTrace found in: " + anrFilePath + " and anrTime: " + anrTime);
            } else {
                //anr不符合标准不上报
                LoggerFactory.getTraceLogger().warn("ANRScanner",
                    "do not report anrTrace found in: " + anrFilePath + " cause invalid main stack and anrTime: " + anrTime
                        + " and anrInfo: " + anrInfo);
            }
            //存储最新的上次anr时间
            MonitorSPPrivate.getInstance().putLong(lastReportKey, anrTime);
            //直接退出循环
            break;
        }

    }

    /**
     * 读取ANR文件
     */
    private Bundle readAnrFile(File anrFile, long targetTime) {
        Bundle bundle = new Bundle();

        BufferedReader br = null;
        //是否开始记录anr信息
        boolean anrIgnition = false;
        // The timestamp sits on the line before the "Cmd line: " header, so the previous line is
        // kept.
        String line = null;
        String lastLine = null;
        //初始化Anr详细信息
        StringBuilder anrInfo = new StringBuilder(8192);
        long anrTime = -1L;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(anrFile)), 8192);
            lastLine = "";
            while ((line = br.readLine()) != null) {
                if (!anrIgnition) {
                    //处理段落开始的第一行
                    if (line.startsWith(cmdLinePrefix) && line.substring(cmdLinePrefix.length()).endsWith(processName)) {
                        //从上一行解析ANR时间，只取目标时间之后的ANR
                        anrTime = parseAnrTime(lastLine, targetTime);
                        // Blocks that are too old or have no time yield -1 and are skipped while
                        // the search goes on. The first newer block in the file is the one
                        // returned.
                        if (anrTime > 0) {
                            //开始记录ANR
                            anrIgnition = true;
                            //ANR信息
                            anrInfo.append(lastLine).append("\n").append(line).append("\n");
                        }
                    }
                } else {
                    //记录anr信息，遇到下一段落时结束
                    anrInfo.append(line);
                    // The line that starts the next section has already been appended, without a
                    // newline, so the text ends with that header line.
                    if (line.startsWith(separatorPrefix) || line.startsWith(cmdLinePrefix)) {
                        break;
                    }
                    anrInfo.append("\n");
                }
                // lastLine is updated on every line, including those read before a block starts.
                lastLine = line;
            }
        } catch (Throwable t) {
            // On a read error, whatever text and time were collected so far are still returned.
            LoggerFactory.getTraceLogger().warn("ANRScanner", t);
        } finally {
            //关闭流
            if (br != null) {
                try {
                    br.close();
                } catch (Throwable t) {
                    LoggerFactory.getTraceLogger().warn("ANRScanner", t);
                }
            }
        }

        //返回anr信息以及anr时间
        bundle.putString("anrInfo", anrInfo.toString());
        // anrTime is -1 when no block matched, so callers test for a value <= 0.
        bundle.putLong("anrTime", anrTime);
        return bundle;
    }

    /**
     * 解析ANR时间，早于目标时间时返回-1
     */
    private long parseAnrTime(String timeLine, long targetTime) {
        //初始化
        long ret = -1L;
        // On the file's first line lastLine is "", so no time can be parsed.
        if (TextUtils.isEmpty(timeLine)) {
            return ret;
        } else {
            //初始化长整形
            ret = -1L;
        }
        int begin = timeLine.indexOf(atSeparator);
        int ends = timeLine.indexOf(timeEndSeparator);
        String anrTimeStr = "";
        // begin > 0 requires text before " at ". For "X at T -----" the substring T is taken.
        if (begin > 0 && ends > 0 && ends > begin) {
            anrTimeStr = timeLine.substring(begin + atSeparator.length(), ends);
        }
        if (!TextUtils.isEmpty(anrTimeStr)) {
            //anr当前的时间
            long anrTime = System.currentTimeMillis();
            // Parsing uses the device's default locale and time zone, and SimpleDateFormat.parse
            // may ignore trailing text.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                anrTime = sdf.parse(anrTimeStr).getTime();
            } catch (Throwable t) {
                LoggerFactory.getTraceLogger().warn("ANRScanner", t);
            }
            // The comparison is strict, so a time equal to the stored one (the last reported ANR)
            // is not returned again.
            if (anrTime > targetTime) {
                ret = anrTime;
            }

        }
        return ret;
    }
}
