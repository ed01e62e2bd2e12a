/*
 * Reaches hidden WifiManager and ConnectivityManager methods through reflection so that Wi-Fi
 * tethering can be queried and switched. Each name constant pairs with a static Method field that
 * caches its lookup. A lookup runs lazily on first use, either from Initialize_WifiTether for four
 * of them at once or from the matching wrapper. Each wrapper invokes the cached Method on the
 * system service, which it fetches again on every call. Failures become false or null with a
 * printed stack trace rather than an exception, and the synchronized wrappers share the class
 * lock.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TetheringLib
{
	/** テザリング機能サポート有無判定用 */
	static String 	DEF_ISTETHERINGSUPPORTED	= "isTetheringSupported";
	/**
	 * Filled by getCmTargetMethod. It stays null until a lookup succeeds, so a failed lookup is
	 * tried again on the next call.
	 */
	static Method	mIsTetheringSupported		= null;
	/** テザリング有効無効設定用 */
	static String 	DEF_SETWIFIAPENABLED	   	= "setWifiApEnabled";
	/**
	 * The only name getWmTargetMethod resolves with a parameter list, (WifiConfiguration,
	 * boolean).
	 */
	static Method	mSetWifiApEnabled			= null;
	/** テザリング設定有効無効確認用 */
	static String 	DEF_ISWIFIAPENABLED		   	= "isWifiApEnabled";
	static Method	mIsWifiApEnabled			= null;
	/** テザリング設定情報取得用 */
	static String 	DEF_GETWIFIAPCONFIGURATION 	= "getWifiApConfiguration";
	static Method	mGetWifiApConfiguration		= null;


	/**
	 * Fills whichever of the four cached Methods are still null. Returns 0 when all four resolved
	 * and -1 when at least one did not, and a failed lookup does not stop the remaining ones. The
	 * four wrappers below also resolve their own Method on demand.
	 */
	static int Initialize_WifiTether(Context con)
	{
		int nRes = 0;
		{
			if(null == mIsTetheringSupported)
				mIsTetheringSupported = getCmTargetMethod(con, DEF_ISTETHERINGSUPPORTED);
			if(null == mIsTetheringSupported)
				nRes  = -1;
		}

		{
			if(null == mSetWifiApEnabled)
				mSetWifiApEnabled = getWmTargetMethod(con, DEF_SETWIFIAPENABLED);
			if(null == mSetWifiApEnabled)
				nRes  = -1;
		}

		{
			if(null == mIsWifiApEnabled)
				mIsWifiApEnabled = getWmTargetMethod(con, DEF_ISWIFIAPENABLED);
			if(null == mIsWifiApEnabled)
				nRes = -1;
		}

		{
			if(null == mGetWifiApConfiguration)
				mGetWifiApConfiguration = getWmTargetMethod(con, DEF_GETWIFIAPCONFIGURATION);
			if(null == mGetWifiApConfiguration)
				nRes = -1;
		}
		return nRes;
	}

	/** 対象メソッドを返す
	 * @param con
	 * @param methodname
	 * @return */
	static Method getWmTargetMethod(Context con, String methodname)
	{
		// Takes the WifiManager from the application context, whereas getCmTargetMethod asks the
		// given context directly.
		WifiManager wm = (WifiManager)con.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		Method method = null;
		if(null!=wm)
		{
			Class<?> theClass;
			try // to avoid ClassNotFoundException
			{
				// Resolves the runtime implementation class of the service. If that fails, null is
				// returned and no method is searched.
				theClass = Class.forName(wm.getClass().getName());
			} catch (ClassNotFoundException e2)
			{
				e2.printStackTrace();
				return method;
			}
			try
			{
				// getDeclaredMethod needs the exact parameter list and sees only methods declared
				// on that class itself, not inherited ones. DEF_SETWIFIAPENABLED is looked up with
				// (WifiConfiguration, boolean), and every other name with no parameters. A missing
				// method throws NoSuchMethodException, which the last handler catches, leaving the
				// result null.
				Method methods = DEF_SETWIFIAPENABLED.equals(methodname)
						? theClass.getDeclaredMethod(methodname, WifiConfiguration.class, boolean.class)
						: theClass.getDeclaredMethod(methodname);
				if(null != methods)
					method = methods;
			} catch (SecurityException e1)
			{
				e1.printStackTrace();
			} catch (IllegalArgumentException e1)
			{
				e1.printStackTrace();
			}catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
		return method;
	}

	/** 対象メソッドを返す
	 * @param con
	 * @param methodname
	 * @return */
	static Method getCmTargetMethod(Context con,String methodname)
	{
		ConnectivityManager cm = (ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);
		Method method = null;
		if(null!=cm)
		{
			Class<?> theClass;
			try // to avoid ClassNotFoundException
			{
				theClass = Class.forName(cm.getClass().getName());
			} catch (ClassNotFoundException e2)
			{
				e2.printStackTrace();
				return method;
			}
			try
			{
				// Unlike getWmTargetMethod, this matches by substring and ignores parameters. The
				// first declared method, in whatever order getDeclaredMethods returns them, whose
				// name contains methodname is taken.
				Method[] methods = theClass.getDeclaredMethods();
				for (Method method2 : methods)
				{
					if(method2.getName().contains(methodname))
					{
						method = method2;
						break;
					}
				}
			} catch (SecurityException e1)
			{
				e1.printStackTrace();
			} catch (IllegalArgumentException e1)
			{
				e1.printStackTrace();
			}
		}
		return method;
	}

	static synchronized boolean isWifiApEnabled(Context con)
	{
		boolean bRes = false;
		if(null==mIsWifiApEnabled)
			mIsWifiApEnabled = getWmTargetMethod(con, DEF_ISWIFIAPENABLED);
		if(null!=mIsWifiApEnabled)
		{
			try
			{
				WifiManager wm = (WifiManager)con.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				// Reads the result through its string form. A Boolean true prints as "true" and
				// gives true, and any text other than true, ignoring case, gives false.
				String strWmres= mIsWifiApEnabled.invoke(wm).toString();
				bRes = strWmres.equalsIgnoreCase("true")?true:false;
			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			} catch (IllegalAccessException e)
			{
				e.printStackTrace();
			} catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
		}
		return bRes;
	}

	/**
	 * Passes wificonf and bforAp straight to the hidden method. Returns true only when that call
	 * reports true, and false when the method cannot be found or invocation throws.
	 */
	static synchronized boolean setWifiApEnabled(Context con,WifiConfiguration wificonf,boolean bforAp)
	{
		boolean bRes = false;
		if(null==mSetWifiApEnabled)
			mSetWifiApEnabled = getWmTargetMethod(con, DEF_SETWIFIAPENABLED);
		if(null!=mSetWifiApEnabled)
		{
			try
			{
				WifiManager wm = (WifiManager)con.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				String strWmres = mSetWifiApEnabled.invoke(wm, wificonf, bforAp).toString();
				bRes = strWmres.equalsIgnoreCase("true")?true:false;
			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			} catch (IllegalAccessException e)
			{
				e.printStackTrace();
			} catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
		}
		return bRes;
	}

	static synchronized WifiConfiguration getWifiApConfiguration(Context con)
	{
		WifiConfiguration bRes = null;
		if(null==mGetWifiApConfiguration)
			mGetWifiApConfiguration = getWmTargetMethod(con, DEF_GETWIFIAPCONFIGURATION);
		if(null!=mGetWifiApConfiguration)
		{
			try
			{
				WifiManager wm = (WifiManager)con.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				// The returned object is cast directly. null comes back when the method is
				// unavailable or the call throws.
				bRes = (WifiConfiguration) mGetWifiApConfiguration.invoke(wm);
			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			} catch (IllegalAccessException e)
			{
				e.printStackTrace();
			} catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
		}
		return bRes;
	}

	static synchronized boolean isTetheringSupported(Context con)
	{
		boolean bRes = false;
		if(null==mIsTetheringSupported)
			mIsTetheringSupported = getCmTargetMethod(con, DEF_ISTETHERINGSUPPORTED);
		if(null!=mIsTetheringSupported)
		{
			try
			{
				// Invoked on the ConnectivityManager taken from the given context, the same way
				// getCmTargetMethod obtained the class it searched.
				ConnectivityManager cm = (ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);
				String strCmres = mIsTetheringSupported.invoke(cm).toString();
				bRes = strCmres.equalsIgnoreCase("true")?true:false;
			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			} catch (IllegalAccessException e)
			{
				e.printStackTrace();
			} catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
		}
		return bRes;
	}

	/** テザリング機能を有効無効化 */
	static String 	DEF_SETBLUETOOTHTETHERING 	= "setBluetoothTethering";
	static Method	mSetBluetoothTethering		= null;

	/** テザリング中か判定 */
	static String 	DEF_ISTETHERINGON 			= "isTetheringOn";
	static Method	mIsBluetoothTetheringOn		= null;

	/** Bluetooth版 */
	static String	DEF_CLASSNAME_BLUETOOTHPAN	= "android.bluetooth.BluetoothPan";
	static Object	mProfileListener 			= null;

	/* ConnectivityManager Method */
	/** テザリング開始 tether(INTERFACENAME) */ // (外部非公開API)
	static String	DEF_TETHER					= "tether";
	static Method	mTether						= null;
	/** テザリング停止 untether(INTERFACENAME) */ // (外部非公開API)
	static String	DEF_UNTETHER				= "untether";
	static Method	mUntether					= null;
	/** サポート可能インターフェース数列挙 */
	static String	DEF_GETTETHERABLEIFACES		= "getTetherableIfaces";
	static Method	mGetTetherableIfaces		= null;
	/** サポート対象インターフェース数列挙 */
	static String	DEF_GETTETHEREDIFACES		= "getTetheredIfaces";
	static Method	mGetTetheredIfaces			= null;
	static String	DEF_GETTETHERABLEUSBREGEXS		= "getTetherableUsbRegexs";
	static Method	mGetTetherableUsbRegexs			= null;
	static String	DEF_GETTETHERABLEBLUETOOTHREGEXS		= "getTetherableBluetoothRegexs";
	static Method	mGetTetherableBluetoothRegexs			= null;
}
