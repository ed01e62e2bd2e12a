/*
 * Keeps what a ringtone selection dialog needs: a RingtoneManager type mask, two flags for showing
 * silent and default entries, and the chosen sound as a string. Getters and setters only touch the
 * fields; saveValueName alone persists the choice through the preference framework and notifies
 * listeners, and only when the value differs.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.content.Context;
import android.media.RingtoneManager;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

//Preference拡張クラス（リングトーン選択ダイアログ用）
public class RingtoneDialogPreference extends DialogPreference {
	/**
	 * Bitwise OR of the notification, ringtone and alarm flags, so all three kinds are offered
	 * unless setRingtoneType narrows it.
	 */
	int mRingtoneType = RingtoneManager.TYPE_NOTIFICATION | RingtoneManager.TYPE_RINGTONE | RingtoneManager.TYPE_ALARM;	//デフォルトは着信音、通知、アラーム
	String mRingtone = "";		//選択された値(文字列型→URIでも大丈夫)
	boolean mbShowSilent;		//「サイレント」を表示
	boolean mbShowDefault;		//「デフォルト」を表示
	
	//コンストラクタ
	public RingtoneDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
        mbShowSilent = false;
        mbShowDefault = false;
    }

	public RingtoneDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        mbShowSilent = false;
        mbShowDefault = false;
    }  
	
	public RingtoneDialogPreference(Context context) {
        super(context);
        mbShowSilent = false;
        mbShowDefault = false;
    }

	//選択された値を保存する
	public void saveValueName(String ruri) {
		// The comparison ignores case, so a value that differs only in letter case is neither
		// stored nor persisted.
		if (!mRingtone.equalsIgnoreCase(ruri)) {
			mRingtone = ruri;			//選択した値を保持
			persistString(mRingtone);	//選択した値を保存
			notifyChanged();
		}
	}
	
	//リングトーンタイプ
	public int getRingtoneType() {
		return this.mRingtoneType;
	}

	//選択された値
	public String getRingtoneValue() {
		return this.mRingtone;
	}
	
	//「デフォルト」を表示
	public boolean getShowDefault() {
		return this.mbShowDefault;
	}

	//「サイレント」を表示
	public boolean getShowSilent() {
		return this.mbShowSilent;
	}

	//リングトーンタイプ
	public void setRingtoneType(int rt) {
		this.mRingtoneType = rt;
	}

	//選択された値
	public void setRingtoneValue(String rv) {
		// Unlike saveValueName, this neither persists the value nor notifies listeners.
		this.mRingtone = rv;
	}
	
	//「デフォルト」を表示
	public void setShowDefault(boolean sd) {
		this.mbShowDefault = sd;
	}

	//「サイレント」を表示
	public void setShowSilent(boolean ss) {
		this.mbShowSilent = ss;
	}

}
