/*
 * Loads the download configuration, first from the network and then from a local file if that
 * fails. start picks the configuration URL, resolves its host through DnsCore and reports the DNS
 * outcome to the listener handler. It writes the built-in default configuration to
 * download_config.txt, then asks ConfigCore2 for the configuration using the first resolved IP. If
 * that call fails, start launches a background thread that retries every DNS IP and then the Lvsip
 * addresses, and in the same call falls back to the local file. The resulting ConfigParams2
 * singleton is what getResult and clean read or reset.
 */
package com.netease.download.config2;

import android.content.Context;
import android.text.TextUtils;

import com.netease.download.Const;
import com.netease.download.dns.DnsCore;
import com.netease.download.dns.DnsParams;
import com.netease.download.downloader.DownloadInitInfo;
import com.netease.download.downloader.DownloadProxy;
import com.netease.download.listener.DownloadListenerCore;
import com.netease.download.reporter.KeyConst;
import com.netease.download.reporter.ReportInfo;
import com.netease.download.reporter.ReportUtil;
import com.netease.download.util.LogUtil;
import com.netease.download.util.StrUtil;
import com.netease.ntunisdk.base.ReplacebyPatch;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载配置代理
 */
public class ConfigProxy {

    /**
     * 配置文件请求重试次数
     */
    private int mRetry = 3;

    /**
     * 是否是首次执行
     */
    private boolean isFirst = true;

    /**
     * Created lazily by getInstances on its first call and reused by every later call.
     */
    private static ConfigProxy sConfigProxy;

    private ConfigProxy() {
    }

    /**
     * 获取实例
     */
    public static ConfigProxy getInstances() {
        if (sConfigProxy == null) {
            sConfigProxy = new ConfigProxy();
        }
        return sConfigProxy;
    }

    /**
     * 配置文件流程
     */
    public int start(Context context, final String projectId) {
        // Returns 0 when a configuration was loaded, either from the network or from the local
        // file, and 11 otherwise. On 11 it also sets DownloadProxy.mIsStart to false.
        LogUtil.i(TAG, "ConfigProxy [start] start");

        //DNS
        if (!TextUtils.isEmpty(DownloadInitInfo.getInstances().mConfigurl)) {
            // A configUrl set in DownloadInitInfo takes priority over the URL built from the
            // project template.
            LogUtil.i(TAG, "ConfigProxy [start] use param configUrl");
            DnsCore.getInstances().init(DownloadInitInfo.getInstances().mConfigurl);
        } else {
            LogUtil.i(TAG, "ConfigProxy [start] use project");
            String oversea = DownloadInitInfo.getInstances().getOverSea();

            String url = "https://mbdl.update.vendor.example/%s.mbdl";
            // Only an oversea value of "2" swaps the template's domains through
            // StrUtil.replaceDomain; every other value, including empty, keeps the default
            // template.
            if (!TextUtils.isEmpty(oversea) && "2".equals(oversea)) {
                url = StrUtil.replaceDomain("https://mbdl.update.vendor.example/%s.mbdl", new String[]{"vendor.example", "mirror.example"}, "vendor-global.example");
            }
            DnsCore.getInstances().init(url);
        }
        // DNS解析配置文件域名
        ArrayList<DnsParams.Unit> dnsIpNodeUnitList = DnsCore.getInstances().start();

        LogUtil.i(TAG, "ConfigProxy [start] 配置文件做DNS解析，DNS结果=" + dnsIpNodeUnitList.toString());
        // The listener gets the same DNS-resolved event either way, with code 0 when at least one
        // unit came back and 11 when none did.
        if (dnsIpNodeUnitList != null && dnsIpNodeUnitList.size() > 0) {
            DownloadListenerCore.getInstances().getDownloadListenerHandler().sendFinishMsg(0, 0, 0,
                    "__DOWNLOAD_DNS_RESOLVED__", "__DOWNLOAD_DNS_RESOLVED__",
                    ReportUtil.getInstances().getCurrentSessionId());
        } else {
            DownloadListenerCore.getInstances().getDownloadListenerHandler().sendFinishMsg(11, 0, 0,
                    "__DOWNLOAD_DNS_RESOLVED__", "__DOWNLOAD_DNS_RESOLVED__",
                    ReportUtil.getInstances().getCurrentSessionId());
        }
        ReportInfo.getInstance().mDetectData.put(KeyConst.KEY_COLLECT_CONDITION, "46");


        //将内置的配置信息写入到文件
        JSONObject defaultConfigJson = ConfigParams2.getDefaultConfing();
        String defaultConfigStr = defaultConfigJson.toString();
        LogUtil.i(TAG, "ConfigProxy [start] 默认配置文件内容，写入到本地配置文件=" + defaultConfigStr);
        // The built-in defaults are written to this file before any request, so useLocalFileConfig
        // below reads the file this call wrote unless something overwrites it in between.
        String targetFilePathFullName = DownloadProxy.getInstance().mContext.getFilesDir().getAbsolutePath() + "/download_config.txt";
        StrUtil.info2File(targetFilePathFullName, defaultConfigStr, false);

        // Stays at 11 unless the first-IP request below runs and succeeds, so an empty DNS result
        // or a blank first IP goes straight to the fallbacks.
        int ret = 11;

        // DNS是否请求成功，如果成功，请求配置文件
        final ConfigCore2 configCore2 = new ConfigCore2();
        if (dnsIpNodeUnitList != null && dnsIpNodeUnitList.size() > 0) {
            // Only the first unit's IP list is recorded for reporting and used for this
            // synchronous attempt; the other units are tried only by the background thread.
            ReportInfo.getInstance().mUpdateSvrIps = dnsIpNodeUnitList.get(0).ipArrayList;
            ArrayList<String> ipArrayList = dnsIpNodeUnitList.get(0).ipArrayList;
            if (ipArrayList != null && ipArrayList.size() > 0) {
                String ip = ipArrayList.get(0);
                LogUtil.i(TAG, "dnsIpNodeUnitList" + dnsIpNodeUnitList.toString() + ", ip=" + ip);
                if (!TextUtils.isEmpty(ip)) {
                    //使用DNS解析出的第一个ip请求配置文件
                    LogUtil.i(TAG, "ConfigProxy [start] 下载配置文件=" + defaultConfigStr);
                    // This is the only call that passes true as the last argument; the background
                    // retries pass false.
                    ret = configCore2.start(context, projectId, ip, true);
                }
            }
        }

        if (ret != 0) { // 请求配置文件失败，新线程中依次采用dns结果和lvsip请求配置文件
            LogUtil.i(TAG, "ConfigProxy [start] 开启新线程，下载配置文件");
            // The thread runs on its own, and its result never changes ret here, so the local-file
            // fallback on the next step runs at once, without waiting for the retries.
            downloadConfig(context, projectId, dnsIpNodeUnitList);
        }

        if (ret != 0) { // 请求配置文件失败，读本地文件
            LogUtil.i(TAG, "ConfigProxy [start] 采用本地配置文件");
            ret = useLocalFileConfig();
        }

        // Local JSON that lacks the current region's key, or that fails to parse, leaves ret at 11
        // and stops the download flow.
        if (ret != 0) {
            DownloadProxy.mIsStart = false;
        }
        return ret;
    }

    /**
     * 在新线程中依次采用dns结果和lvsip下载配置文件
     */
    private void downloadConfig(Context context, final String projectId, final ArrayList<DnsParams.Unit> dnsIpNodeUnitList) {
        LogUtil.i(TAG, "ConfigProxy [downloadConfig] start");
        // Runs detached, and its outcome is never returned to start. A success only shows through
        // whatever ConfigCore2.start does.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = 11;


                //Core
                ConfigCore2 configCore2 = new ConfigCore2();

                // Tries every IP of every DNS unit in order and stops both loops at the first
                // request that returns 0. For example, with units [[a,b],[c]] and b succeeding, c
                // is never tried.
                if (dnsIpNodeUnitList != null && dnsIpNodeUnitList.size() > 0) {
                    for (DnsParams.Unit dnsIpNodeUnit : dnsIpNodeUnitList) {
                        ArrayList<String> ipArrayList = dnsIpNodeUnit.ipArrayList;
                        for (String ip : ipArrayList) {
                            LogUtil.i(TAG, "ConfigProxy [downloadConfig] dnsIpNodeUnitList=" + dnsIpNodeUnitList.toString() + ", ip=" + ip);
                            //请求配置文件
                            ret = configCore2.start(context, projectId, ip, false);
                            if (0 == ret) {
                                break;
                            }
                        }
                        if (0 == ret) {
                            break;
                        }
                    }
                }
                LogUtil.stepLog("ConfigProxy [downloadConfig] 请求配置文件，采用dns请求，请求结果=" + ret);
                //依次使用LVS进行尝试请求配置文件
                if (0 != ret) {
                    //lvs
                    //创建ip，只创建一次
                    LogUtil.stepLog("ConfigProxy [downloadConfig] 请求配置文件，采用lvsip, 是否创建过ip=" + Lvsip.getInstance().isCteateIp());
                    // The Lvsip list is built at most once per process; later failures reuse the
                    // existing list and its current iteration position.
                    if (!Lvsip.getInstance().isCteateIp()) {
                        String oversea = DownloadInitInfo.getInstances().getOverSea();
                        LogUtil.i(TAG, "ConfigProxy [downloadConfig] 海外=" + oversea);
                        // "1" and "2" use the oversea list, "0" and "-1" use the China list, and
                        // any other value, including null, uses the default list.
                        if ("1".equals(oversea) || "2".equals(oversea)) {
                            //海外，走海外、港台线路
                            Lvsip.getInstance().init(Const.REQ_IPS_WS_OVERSEA);
                        } else if ("0".equals(oversea) || "-1".equals(oversea)) {
                            //国内，走国内路线
                            Lvsip.getInstance().init(Const.REQ_IPS_WS_CHINA);
                        } else {
                            //其他为默认路线
                            Lvsip.getInstance().init(Const.REQ_IPS_WS);
                        }
                        Lvsip.getInstance().createLvsip();
                    }

                    // Walks the remaining Lvsip addresses until one request returns 0 or hasNext
                    // reports no more. Blank addresses are skipped without a request.
                    while (Lvsip.getInstance().hasNext()) {
                        if (0 != ret) {
                            String ip = Lvsip.getInstance().getNewIpFromArray();
                            LogUtil.i(TAG, "ConfigProxy [downloadConfig] 请求配置文件环节--采用lvsip，将要使用的ip=" + ip);
                            if (!TextUtils.isEmpty(ip)) {
                                ret = configCore2.start(context, projectId, ip, false);
                                if (0 == ret) {
                                    break;
                                }
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 读取本地配置文件
     */
    private int useLocalFileConfig() {
        LogUtil.i(TAG, "ConfigProxy [useLocalFileConfig] 采用本地配置信息");
        // Same path that start writes the default configuration to.
        String targetFilePathFullName = DownloadProxy.getInstance().mContext.getFilesDir().getAbsolutePath() + "/download_config.txt";
        String localConfigInfo = StrUtil.file2Info(targetFilePathFullName);
        try {
            // An empty or malformed file makes the JSONObject constructor throw. The exception is
            // caught below and the method returns 11.
            JSONObject localConfigJson = new JSONObject(localConfigInfo);
            LogUtil.i(TAG, "ConfigProxy [useLocalFileConfig] local config info = " + localConfigInfo);
            JSONObject regionConfig = null;
            String oversea = DownloadInitInfo.getInstances().getOverSea();
            LogUtil.i(TAG, "ConfigProxy [useLocalFileConfig] oversea = " + oversea);
            // "0", "1" and "2" pick the "guonei", "haiwai" and "taiwan" objects. "-1" and any
            // other value leave regionConfig null, which makes the method return 11.
            if ("0".equals(oversea)) {
                LogUtil.i(TAG, "ConfigProxy [useLocalFileConfig] 国内");
                if (localConfigJson.has("guonei")) {
                    regionConfig = localConfigJson.getJSONObject("guonei");
                }
            } else if ("1".equals(oversea)) {
                LogUtil.i(TAG, "ConfigProxy [useLocalFileConfig] 海外");
                if (localConfigJson.has("haiwai")) {
                    regionConfig = localConfigJson.getJSONObject("haiwai");
                }
            } else if ("2".equals(oversea)) {
                LogUtil.i(TAG, "ConfigProxy [useLocalFileConfig] 台湾");
                if (localConfigJson.has("taiwan")) {
                    regionConfig = localConfigJson.getJSONObject("taiwan");
                }
            } else if ("-1".equals(oversea)) {
                //不做处理
            }
            if (regionConfig != null) {
                LogUtil.i(TAG, "ConfigProxy [useLocalFileConfig] regionConfig = " + regionConfig.toString());
                if (ConfigParams2.getInstance() != null) {
                    // Clears the previous ConfigParams2 before the local data replaces it.
                    ConfigParams2.getInstance().clean();
                }
                LogUtil.i(TAG, "ConfigProxy [useLocalFileConfig] ProjectId = " + DownloadInitInfo.getInstances().getProjectId());
                // Every "<$gameid>" placeholder in the region JSON is replaced with the project id
                // from DownloadInitInfo, not the projectId passed to start. For example, a value
                // ".../<$gameid>/..." becomes ".../g1/..." for project id "g1".
                String configInfo = regionConfig.toString().replace("<$gameid>", DownloadInitInfo.getInstances().getProjectId());
                LogUtil.i(TAG, "ConfigProxy [useLocalFileConfig] configInfo = " + configInfo);
                LogUtil.i(TAG, "ConfigProxy [useLocalFileConfig] configParams = " + ConfigParams2.init(configInfo, false));
                // Returns 0 even if ConfigParams2.init could not use the text; its result is only
                // logged.
                return 0;
            } else {
                LogUtil.i(TAG, "ConfigProxy [useLocalFileConfig] regionConfig is null");
            }
        } catch (JSONException e) {
            LogUtil.i(TAG, "ConfigProxy [useLocalFileConfig] JSONException = " + e);
        }
        return 11;
    }

    /**
     * 清空
     */
    public void clean() {
        // Resets the shared ConfigParams2, if one exists, which is the same object getResult
        // returns.
        if (ConfigParams2.getInstance() != null) {
            ConfigParams2.getInstance().clean();
        }
    }

    /**
     * 获取下载配置信息
     */
    public ConfigParams2 getResult() {
        return ConfigParams2.getInstance();
    }

    private void supportPatch() {
        LogUtil.v("patch", ReplacebyPatch.class.toString());
    }

    private static final String TAG = "ConfigProxy";
}
