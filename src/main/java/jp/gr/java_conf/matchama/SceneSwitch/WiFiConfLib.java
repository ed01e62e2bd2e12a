/*
 * Helpers that read and rewrite the saved Wi-Fi network list held by WifiManager, reorder the
 * networks by priority, and connect to a chosen networkId. Every public operation that needs the
 * list calls WiFiConfGetNetworkConfigs, which retries until it gets a non-empty list.
 * WiFiConfSetHighPriority gives one network the top priority, renumbers all networks from 1, and
 * then writes them back through WiFiConfUpdateAndSave. The connect methods disconnect, enable the
 * target network with a connection attempt, reconnect and then call saveConfiguration. Methods
 * that return int give 0 on success and -1 on any failure.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import androidx.core.app.ActivityCompat;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WiFiConfLib {
    /**
     * Used as a multiplier on the comparator result, so -1 reverses the sort order.
     */
    static final int DEF_DESCEND = -1;
    /**
     * Multiplier for ascending order; WiFiConfReAssignPriority also uses it as the first new
     * priority, 1.
     */
    static final int DEF_ASCEND = 1;
    /**
     * Priority threshold. Once the current maximum exceeds it, WiFiConfSetHighPriority renumbers
     * all networks before it raises the target.
     */
    static final int DEF_MAX_PRIORITY = 99999;

    /**
     * wifiリストから指定のSSIDが含まれているWifiConfigurationのインデックスを返す。
     *
     * @param pWifiConfigList 　　対象のWifiConfigurationリスト
     * @param pSsid           　　検索SSID
     * @param pNetId         　  *optional*検索NetworkId(未使用の場合は-1を指定)
     *
     * @return pWifiConfigListのインデックス
     */
    public static int WiFiConfGetIndex(List<WifiConfiguration> pWifiConfigList, String pSsid, int pNetId) {
        // Stays -1 when no entry's SSID equals pSsid. pSsid must not be null, because equals is
        // called on it.
        int ret_index = -1;
        WifiConfiguration conf_tmp;

        for (int i = 0; i < pWifiConfigList.size(); i++) {
            conf_tmp = pWifiConfigList.get(i);
            if (pSsid.equals(conf_tmp.SSID)) {
                // An exact networkId match ends the search. Otherwise the last SSID-only match
                // wins. For [A id1, B id2, A id3] with pSsid A, pNetId 1 returns 0 and pNetId 5
                // returns 2.
                if (pNetId == conf_tmp.networkId) {         //networkIdも一致すれば即確定
                    ret_index = i;
                    break;
                }
                ret_index = i;      //SSIDのみ一致したインデックスを保持
            }
        }

        return ret_index;
    }

    /**
     * Priority順でソートする。
     *
     * @param pWifiConfigList 対象のWifiConfigurationリスト
     * @param iAscending      DEF_ASCEND否ならDEF_DESCEND
     */
    public static void WiFiConfSortByPriority(List<WifiConfiguration> pWifiConfigList, final int iAscending) {
        Collections.sort(pWifiConfigList, new Comparator<WifiConfiguration>() {
            @Override
            public int compare(WifiConfiguration left, WifiConfiguration right) {
                // Multiplying by iAscending flips the sign for descending order. For priorities 3
                // and 5, ascending gives -2, so 3 comes first, and descending gives 2, so 5 comes
                // first.
                return (left.priority - right.priority) * iAscending;
            }
        });
    }

    /**
     * Defaults to ascending order. The list is sorted in place.
     */
    public static void WiFiConfSortByPriority(List<WifiConfiguration> pWifiConfigList) {
        WiFiConfSortByPriority(pWifiConfigList, DEF_ASCEND);
    }

    /**
     * 最大Priorityを取得する．
     *
     * @param pWifiConfigList 対象のWifiConfigurationリスト
     * @return 各WifiConfigurationに割り振られているpriorityの最大値
     */
    public static int WiFiConfGetMaxPriority(List<WifiConfiguration> pWifiConfigList) {
        // Starting at 0 means an empty list, or one with only zero or negative priorities, returns
        // 0.
        int b_max_priority = 0;

        for (int i = 0; i < pWifiConfigList.size(); i++) {
            WifiConfiguration conf = pWifiConfigList.get(i);
            if (conf.priority > b_max_priority) {
                b_max_priority = conf.priority;
            }
        }

        return b_max_priority;
    }

    /**
     * Priority値を1から1ずつ振り直す．
     *
     * @param pWifiConfigList 対象のWifiConfigurationリスト
     * @return 振り直した最大Priority値+1
     */
    public static int WiFiConfReAssignPriority(List<WifiConfiguration> pWifiConfigList) {
        // Sorting first keeps the existing relative order. The lowest priority becomes 1 and the
        // highest becomes n.
        WiFiConfSortByPriority(pWifiConfigList);

        /* Re Assign Priority from 1 */
        int b_priority = DEF_ASCEND;

        for (int i = 0; i < pWifiConfigList.size(); i++) {
            WifiConfiguration conf = pWifiConfigList.get(i);
            conf.priority = b_priority;
            // Writes the same object back at the same index. The priority was already changed on
            // it in place.
            pWifiConfigList.set(i, conf);
            b_priority++;
        }

        // Returns n+1. For priorities 7, 2 and 40, the new values are 2, 3 and 1, and the method
        // returns 4.
        return b_priority;
    }

    /**
     * updateNetworkしてからsaveConfiguration
     *
     * @param pWifi           WifiManager
     * @param pWifiConfigList 対象のWifiConfigurationリスト
     * @return 処理結果
     */
    public static int WiFiConfUpdateAndSave(WifiManager pWifi, List<WifiConfiguration> pWifiConfigList) {
        if (pWifi == null) {
            // A null manager is reported as failure without touching the list.
            return -1;
        }

        try {
        /* updateNetwork() */
            for (int i = 0; i < pWifiConfigList.size(); i++) {
                pWifi.updateNetwork(pWifiConfigList.get(i));
            }

        /* savedConfiguration() */
            if (pWifi.saveConfiguration()) {
                return 0;
            }
        } catch (SecurityException eSec) {
        }

        return -1;
    }

    /**
     * 指定のNetorkIdのConfigurationにmaxPriorityあるいはmaxPriority+1を割り当てる．
     *
     * @param context         Context
     * @param pWifi           WifiManager
     * @param pNetId          対象NetworkId
     * @param pN              Retry回数
     * @param pDelay_ms       Retryごとのdelay[ミリ秒]
     * @return 処理結果
     */
    public static int WiFiConfSetHighPriority(Context context, WifiManager pWifi, int pNetId, int pN, long pDelay_ms) {
        List<WifiConfiguration> configList = null;

        /* configured networkは必ず最低でも一つはある */
        configList = WiFiConfGetNetworkConfigs(context, pWifi, pN, pDelay_ms);
        if (configList == null) {
            return -1;
        }

        /* configured networkが一つもなければ何もしないで終了する */
        if (configList.size() < 1) {
            return -1;
        }

        /* maxPriortyを求める */
        int b_max_priority = WiFiConfGetMaxPriority(configList);
        // The target normally gets one more than the current highest priority, so it sorts last,
        // meaning highest.
        int b_new_priority = b_max_priority + 1;

        /* maxPriorityが上限に達していればPriority再割り当てする */
        if (b_max_priority > DEF_MAX_PRIORITY) {
            // After renumbering, the highest value is the list size n, so n+1 is again above every
            // other network.
            b_new_priority = WiFiConfReAssignPriority(configList);
        }

        for (int i = 0; i < configList.size(); i++) {
            WifiConfiguration conf_tmp = configList.get(i);

            if (conf_tmp.networkId == pNetId) {
                conf_tmp.priority = b_new_priority;
                configList.set(i, conf_tmp);
                break;
            }
        }
        // Renumbers again so the target, now the largest, ends with priority n and the others take
        // 1..n-1. For priorities 5 and 9 with the target at 5, the target gets 10, then 2, and the
        // other network gets 1. If pNetId is not in the list, the networks are only renumbered and
        // saved.
        WiFiConfReAssignPriority(configList);

        int ret = WiFiConfUpdateAndSave(pWifi, configList);
        // Clears the local list after saving. The result comes only from WiFiConfUpdateAndSave.
        configList.clear();

        return ret;
    }

    /**
     * pN回　, pDelay_ms[msec]以内にgetConfiguredNetworks()を実行する．
     *
     * @param context   Context
     * @param pWifi     WifiManager
     * @param pN        Retry回数
     * @param pDelay_ms Retryごとのdelay[ミリ秒]
     * @return configured networksのリスト(取得できなければnull)
     */
    public static synchronized List<WifiConfiguration> WiFiConfGetNetworkConfigs(Context context, WifiManager pWifi, int pN, long pDelay_ms) {
        List<WifiConfiguration> lConfiguredNetworks = null;
        boolean lLoopCnt = false;

        if (pWifi == null) {
            return null;
        }

        // A zero retry count or a zero delay yields null immediately, before any query.
        if ((pN < 1) || (pDelay_ms < 1)) {
            return null;
        }

        // Tries up to pN times. The method is synchronized on the class, so concurrent callers
        // wait. The thread is blocked for up to pN times pDelay_ms; for example, 3 tries at 500 ms
        // is about 1.5 s.
        for (int i = 0; i < pN; i++) {
            try {
                 ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION");
                lConfiguredNetworks = pWifi.getConfiguredNetworks();
            } catch (Exception e) {
                // Any exception from the query is logged, and the attempt counts as a failure.
                e.printStackTrace();
            }

            if (lConfiguredNetworks != null) {
                // An empty list is treated like no list and is retried. So a non-null result is
                // always non-empty.
                if (lConfiguredNetworks.size() > 0) {
                    lLoopCnt = true;        //success
                    break;
                } else {
                    lConfiguredNetworks.clear();
                    lConfiguredNetworks = null;
                }
            }

            try {
                // The sleep also runs after the final failed attempt. An interrupt is only logged,
                // and the loop goes on.
                Thread.sleep(pDelay_ms);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Both branches return the same value: a non-empty list, or null after all attempts fail.
        if (lLoopCnt != true) {     //yet-a-try
            return (lConfiguredNetworks);
        } else {                    //do-a-try
            return (lConfiguredNetworks);
        }
    }

    /**
     * WiFiのConfigurationを固定する．
     *
     * @param pWifi           WifiManager
     * @param pNetId          対象NetworkId
     * @param pN              Retry回数
     * @param pDelay_ms       Retryごとのdelay[ミリ秒]
     * @return 処理結果
     */
    public static int WiFiConfConnectFixNetwork(Context context, WifiManager pWifi, int pNetId, int pN, long pDelay_ms) {
        List<WifiConfiguration> lConfiguredNetworks;

        if (pWifi == null) {
            return -1;
        }

        /* configured networkは必ず最低でも一つはある */
        lConfiguredNetworks = WiFiConfGetNetworkConfigs(context, pWifi, pN, pDelay_ms);

        // Disconnects before enabling. With attemptConnect set to true, enableNetwork disables the
        // other configured networks and connects to pNetId.
        pWifi.disconnect();
        pWifi.enableNetwork(pNetId, true);
        pWifi.reconnect();

        int ret = -1;
        // The outcome reflects only saveConfiguration, not the enable or reconnect calls.
        if (pWifi.saveConfiguration()) {
            ret = 0;
        }

        if (lConfiguredNetworks != null) {
            lConfiguredNetworks.clear();
        }

        return ret;
    }

    /**
     * WiFiのConfigurationをpNetIdに最高優先度にする。
     *
     * @param pWifi           WifiManager
     * @param pNetId          対象NetworkId
     * @param pN              Retry回数
     * @param pDelay_ms       Retryごとのdelay[ミリ秒]
     * @return 処理結果
     */
    public static int WiFiConfConnectPriorityNetwork(Context context, WifiManager pWifi, int pNetId, int pN, long pDelay_ms) {

        if (pWifi == null) {
            return -1;
        }
        pWifi.disconnect();

        // If raising the priority fails, the method returns -1 before the enable and reconnect
        // steps.
        if (WiFiConfSetHighPriority(context, pWifi, pNetId, pN, pDelay_ms) != 0) {
            return -1;
        }

        pWifi.enableNetwork(pNetId, true);
        pWifi.reconnect();
        // Re-enables the other networks, which the call above disabled, without trying to connect
        // to them. Its result does not affect the return value.
        WiFiConfEnableNetworks(context, pWifi, pNetId, pN, pDelay_ms);

        int ret = -1;
        if (pWifi.saveConfiguration()) {
            ret = 0;
        }

        return ret;
    }

    /**
     * configured networksを全てenableする
     *
     * @param pWifi      WifiManager
     * @param pN         Retry回数
     * @param pDelay_ms  Retryごとのdelay[ミリ秒]
     * @return 処理結果
     */
    public static int WiFiConfEnableAllNetworks(Context context, WifiManager pWifi, int pN, long pDelay_ms) {
        List<WifiConfiguration> lConfiguredNetworks;

        if (pWifi == null) {
            return -1;
        }

        /* configured networkは必ず最低でも一つはある */
        lConfiguredNetworks = WiFiConfGetNetworkConfigs(context, pWifi, pN, pDelay_ms);
        if (lConfiguredNetworks == null) {
            return -1;
        }

        /* configured networkが一つもなければ何もしないで終了する */
        if (lConfiguredNetworks.size() < 1) {
            return -1;
        }

        for (int i = 0; i < lConfiguredNetworks.size(); i++) {
            // Passing false enables each network without choosing it for connection.
            pWifi.enableNetwork(lConfiguredNetworks.get(i).networkId, false);
        }

        int ret = -1;
        // Returns 0 only if saveConfiguration succeeds. An empty or unavailable list already
        // returned -1.
        if (pWifi.saveConfiguration()) {
            ret = 0;
        }
        lConfiguredNetworks.clear();

        return ret;
    }

    /**
     * configured networkをenableにする(pNetId以外をenableにする)．
     *
     * @param pWifi           WifiManager
     * @param pNetId          対象NetworkId
     * @param pN              Retry回数
     * @param pDelay_ms       Retryごとのdelay[ミリ秒]
     * @return 処理結果
     */
    public static int WiFiConfEnableNetworks(Context context, WifiManager pWifi, int pNetId, int pN, long pDelay_ms) {
        List<WifiConfiguration> lConfiguredNetworks;
        WifiConfiguration conf_tmp;

        if (pWifi == null) {
            return -1;
        }

        /* configured networkは必ず最低でも一つはある */
        lConfiguredNetworks = WiFiConfGetNetworkConfigs(context, pWifi, pN, pDelay_ms);
        if (lConfiguredNetworks == null) {
            return -1;
        }

        /* configured networkが一つもなければ何もしないで終了する */
        if (lConfiguredNetworks.size() < 1) {
            return -1;
        }

        for (int i = 0; i < lConfiguredNetworks.size(); i++) {
            conf_tmp = lConfiguredNetworks.get(i);
            // Leaves pNetId untouched. The caller has already enabled it with a connection
            // attempt, and enabling it again here is not needed.
            if (conf_tmp.networkId == pNetId) {                     //pNetIdとマッチすればスキップ
                continue;
            } else {
                pWifi.enableNetwork(conf_tmp.networkId, false);
            }
        }

        int ret = -1;
        // As in WiFiConfEnableAllNetworks, the result is decided only by saveConfiguration.
        if (pWifi.saveConfiguration()) {
            ret = 0;
        }
        lConfiguredNetworks.clear();

        return ret;
    }

}
