/*
 * Static helpers that answer two yes/no questions: whether this build's paid_version string
 * resource reads PRO in any case, and whether a package with the given name is installed.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * バージョン判定ライブラリ
 * 構成
 * <ul>
 *     <li>ProVersion : 文字列リソース paid_version が「PRO」の場合プロ版</li>
 *     <li>パッケージインストール確認 : 指定したアプリがインストールされているか</li>
 * </ul>
 */
public class VersionsLib {

    public static boolean isProVersion(Context context){
        // The comparison ignores case, so pro and Pro also count.
        return context.getString(R.string.paid_version).equalsIgnoreCase("PRO");
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean bRet;
        PackageManager pm = context.getPackageManager();
        if(pm == null) {
            bRet = false;
        }else{
            try {
                // Flags 0 asks only whether the package exists; a lookup that fails with
                // NameNotFoundException gives false.
                pm.getPackageInfo(packageName, 0);
                bRet = true;
            } catch (PackageManager.NameNotFoundException e) {
                bRet = false;
            }
        }
        return bRet;
    }
}
