/*
 * Static helpers for scene images: a per-scene in-memory bitmap cache filled from JPEG files in
 * the app's internal files directory, a second uncached loader for wpimage_ files, EXIF
 * orientation lookup, a power-of-two downsample calculation, fitting a bitmap to a target size by
 * centering or center-cropping, and access to separately installed icon-pack packages. The cache
 * array and mScene_Max are shared static state set by InitializeBitmapCache, which LoadLocalBitmap
 * calls while the array is still null. Icon-pack calls turn a volume number into a package name,
 * open a context for that package and resolve drawables and strings by name.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.util.Locale;

public class SceneBitmapLib {
	//背景画像
	static Bitmap[] cacheBitmap;					//背景イメージ
	static int mScene_Max;							/** 画面数 */
	
	/**
	 * 指定幅×高さのbitmapに対して、最大どの程度縮小したらよいかのサイズを取得する。<br/>
	 * （指定幅×高さを下回らない範囲で、一番サイズを小さくできる値を返す）<br/>
	 * 戻り値は縮小倍率（1,2,4,8…の値。2なら1/2のサイズになる）
	 * @param reqWidth 幅
	 * @param reqHeight 高さ
	 * @param stage_width　読込み元Bitmapの幅
	 * @param stage_height　読込み元Bitmapの高さ
	 * @return 倍率
	 */
	static int getBitmapScale(int reqWidth,int reqHeight,int stage_width,int stage_height){
		// The result stays 1 unless the source is at least twice the requested size in both width
		// and height. reqWidth and reqHeight are used as divisors, so they must be non-zero.
		int iScale = 1;
		int halfWidth,halfHeight,base;
		//縮小倍率サイズを指定できるサイズにするのは、Bitmapの幅と高さがNewBitmapの幅と高さを上回る時のみ
		if((stage_width / reqWidth) >= 2 && (stage_height / reqHeight) >= 2){
			//幅/reqWidthが最大でいくつになるかを取得(halfWidthが最大でいくつになるかを調べるイメージ)
			halfWidth = stage_width / 2;
			base = 2;
			// Doubles base until stage_width / base no longer exceeds reqWidth; base / 2 is then
			// the largest power of two that still leaves the reduced width above reqWidth.
			while ( halfWidth > reqWidth ) {
				base *= 2;
				halfWidth = stage_width / base;
			}
			iScale = base / 2;
			//高さ/reqHeightが最大でいくつになるかを取得(halfHeightが最大でいくつになるかを調べるイメージ)
			halfHeight = stage_height / 2;
			base = 2;
			while ( halfHeight > reqHeight ) {
				base *= 2;
				halfHeight = stage_height / base;
			}
			// Example: 800x500 source, 100x100 requested. Width halves to 400, 200, 100 and stops
			// at base 8, giving 4; height goes 250, 125, 62 and stops at base 8, giving 4; the
			// result is 4, which decodes to 200x125.
			iScale = Math.min(iScale, (base / 2));						//幅の倍率と高さの倍率の小さい方を採用する
		}
		return iScale;
	}
	
	/**
	 * 指定ファイルのExif情報から回転情報を取得する。<br.>
	 * 戻り値はExifで指定できる値に準じて"ExifInterface.ORIENTATION_xxxx"（0〜8）の値が返る。
	 * @param filepath : ファイルパス
	 * @return  0:ORIENTATION_UNDEFINED 1:ORIENTATION_NORMAL,2:ORIENTATION_FLIP_HORIZONTAL,3:ORIENTATION_ROTATE_180,
	 * 			 4:ORIENTATION_FLIP_VERTICAL,5:ORIENTATION_TRANSPOSE,6:ORIENTATION_ROTATE_90,
	 * 			 7:ORIENTATION_TRANSVERSE,8:ORIENTATION_ROTATE_270
	 */
	static int getExifOrientation(String filepath){
		// Returned unchanged when the file cannot be opened or has no orientation tag; a tag value
		// that is not an integer makes parseInt throw NumberFormatException.
		int degree = 1;
		ExifInterface exif = null;
		try {
		    exif = new ExifInterface(filepath);
		} catch (IOException e) {
		    return degree;
		}
		if( exif != null ){
		    // 回転角度の取得
			String tmpdegree = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			//回転情報がない場合は1(ORIENTATION_NORMAL)のまま
			if(tmpdegree != null)
				degree = Integer.parseInt(tmpdegree);
		}
		return degree;
	}
	
	//画像リソースキャッシュ初期化
	static void InitializeBitmapCache(Context context){
		//画面数チェック
		if (!VersionsLib.isProVersion(context)){
			// The scene count is 10 unless VersionsLib.isProVersion reports the pro build, in
			// which case it is 30.
			mScene_Max = 10;
		}
		else {
			mScene_Max = 30;
		}
		//セルキャッシュを全クリア
		if(cacheBitmap == null){
			// Allocation happens only while the array is null, so a later call keeps the existing
			// array and its length even though mScene_Max is reassigned above.
			cacheBitmap = new Bitmap[mScene_Max];	//シーン数分だけ用意
			for(int scene = 0;scene < mScene_Max;scene++)
				cacheBitmap[scene] = null;			//セルキャッシュをクリア
		}
	}
	
	/**
	 * Returns the cached bitmap for a scene and decodes image_<scene>.jpg on first use.
	 * Out-of-range scenes are clamped: with 10 slots, scene 12 uses slot 9 and -1 uses slot 0.
	 * With clearonly the slot is emptied and null is returned, so the next call reloads from disk.
	 * The class lock is held for the whole call.
	 */
	static synchronized Bitmap LoadLocalBitmap(Context context,int scene,boolean clearonly){
		//画像リソースキャッシュ初期化
		if(cacheBitmap == null)
			InitializeBitmapCache(context);
		
		//パラメータ補正
		if(scene < 0) scene = 0;
		else if(scene >= mScene_Max) scene = mScene_Max - 1;
		
		//画像リソースキャッシュ初期化
		if(cacheBitmap == null){
			cacheBitmap = new Bitmap[mScene_Max];	//シーン数分だけ用意
			for(int i = 0;i < mScene_Max;i++){
				cacheBitmap[i] = null;				//セルキャッシュをクリア
			}
		}
		//指定CELL番号のキャッシュをクリアするだけ
		if(clearonly == true){
			cacheBitmap[scene] = null;							//セルをクリア
			return null;
		}
		//すでに読み込み済みのセルは何もしない(ロード不要)
		if(cacheBitmap[scene] != null)
			return cacheBitmap[scene];
		//Local画像読込み
		Bitmap bitmap;
		// A failed decode is not cached, so the file is tried again on every later call.
		bitmap = LoadLocalBitmapFromFile(context,scene);
		if(bitmap == null)
			return null;
		//セルキャッシュに画像情報を反映
		cacheBitmap[scene] = bitmap;								//キャッシュメモリに保存
		return cacheBitmap[scene];
	}
		
	// アプリローカルファイルから画像をロード(内臓画像格納ディレクトリのみ。SDカードは対象としない)
	static synchronized Bitmap LoadLocalBitmapFromFile(Context context,int scene) {
		String full_filepath;
		// For scene 3 the path ends in /image_3.jpg, whether or not getPath already ends with a
		// slash.
		String filedir = context.getFilesDir().getPath();	//使用可能なアプリ内部の領域の絶対パスを取得
		
		if(filedir.endsWith("/"))							//パスがスラッシュで終わっていたらファイル名とそのまま連結
			full_filepath = filedir + "image_";
		else												//スラッシュがなかったら補う
			full_filepath = filedir + "/" + "image_";

		full_filepath += Integer.toString(scene) + ".jpg";	//シーン情報とjpegを文字連結(ファイル格納時がjpeg固定のため)

		// Decodes at full resolution with no sampling; the result is null when the file is missing
		// or cannot be decoded.
		Bitmap bitmap = BitmapFactory.decodeFile(full_filepath);	//デコード
		if(bitmap == null)
			return null;
		else
			return bitmap;
	}

	//背景画像を読み込み
	static synchronized Bitmap LoadLocalWallpaperBitmapFromFile(Context context, int scene) {
		// Uses the same path scheme as LoadLocalBitmapFromFile with the wpimage_ prefix; the
		// result is not placed in cacheBitmap.
		String full_filepath;
		String filedir = context.getFilesDir().getPath();	//使用可能なアプリ内部の領域の絶対パスを取得

		if(filedir.endsWith("/"))							//パスがスラッシュで終わっていたらファイル名とそのまま連結
			full_filepath = filedir + "wpimage_";
		else												//スラッシュがなかったら補う
			full_filepath = filedir + "/" + "wpimage_";

		full_filepath += Integer.toString(scene) + ".jpg";	//シーン情報とjpegを文字連結(ファイル格納時がjpeg固定のため)

		Bitmap bitmap = BitmapFactory.decodeFile(full_filepath);	//デコード
		if(bitmap == null)
			return null;
		else
			return bitmap;
	}
	

	
	/**
	 * Produces a mutable bitmap for a tox x toy target. A source smaller on both sides is centered
	 * on a new bitmap. A source smaller on one side is center-cropped on the other side and then
	 * centered. A source at least as large on both sides is scaled down by the smaller ratio and
	 * center-cropped.
	 */
	static Bitmap AdjustFlickSwitchBmpSize(Bitmap frombmp, int tox, int toy){
		Bitmap		tobmp;				//アジャストしたBitmap(View幅、View高さを上まわる場合)
		Bitmap		tmpbmp;				//アジャストするBitmap(View幅、View高さのいずれかが下まわる場合）
		int			fromx;				//読込みBitmap幅
		int			fromy;				//読込みBitmap高さ
		int			posx,posy;			//描画位置
		
		//背景Bitmapをviewサイズにフィッティング
		fromx = frombmp.getWidth();
		fromy = frombmp.getHeight();
		// New bitmaps reuse the source config when the source has alpha, otherwise they use
		// ARGB_8888; pixels the drawn source does not cover stay transparent. Example: 200x100
		// into 400x300 is drawn at (100,100).
		if(fromx < tox && fromy < toy){						//両方とも小さい場合
			//新しいBitmapを作成し、その中心に描き直す
			if(frombmp.hasAlpha() == true)					//元画像BitmapがAlpha情報を持っている場合、その情報をそのまま引き継がせる
				tobmp = Bitmap.createBitmap(tox, toy, frombmp.getConfig());
			else
				tobmp = Bitmap.createBitmap(tox, toy, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(tobmp);
			if(tobmp!=null){
				posx = (tox - fromx) / 2;				//描き始める位置のx座標
				posy = (toy - fromy) / 2;				//描き始める位置のy座標
				canvas.drawBitmap(frombmp,posx,posy,null);
			}
		}
		else if(fromx < tox){								//切り抜き範囲の幅のみが小さい場合
			//中央の切り抜き範囲のみ（SRCの端から端まで）を新しいBitmapに取得し、その中心に描き直す
			tmpbmp = Bitmap.createBitmap(frombmp, 0,(fromy-toy)/2, fromx, toy);			//中央から切り抜き範囲分だけ抽出
			// Reaching this branch means fromy is at least toy, so the strip cut above holds the
			// middle toy rows at full source width. Example: 300x800 into 400x600 takes rows 100
			// to 699 and draws them at x 50.
			if(frombmp.hasAlpha() == true)					//元画像BitmapがAlpha情報を持っている場合、その情報をそのまま引き継がせる
				tobmp = Bitmap.createBitmap(tox, toy, frombmp.getConfig());
			else
				tobmp = Bitmap.createBitmap(tox, toy, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(tobmp);
			if(tobmp!=null) {
				posx = (tox - fromx) / 2;		//描き始める位置のx座標
				canvas.drawBitmap(tmpbmp, posx, 0, null);
			}
		}
		else if(fromy < toy){								//切り抜き範囲の高さのみが小さい場合
			//中央の切り抜き範囲のみ（SRCの端から端まで）を新しいBitmapに取得し、その中心に描き直す
			tmpbmp = Bitmap.createBitmap(frombmp, (fromx-tox)/2,0, tox, fromy);			//中央から切り抜き範囲分だけ抽出
			// Mirrors the previous branch: fromx is at least tox, so the middle tox columns are
			// kept. Example: 800x300 into 600x400 takes columns 100 to 699 and draws them at y 50.
			if(frombmp.hasAlpha() == true)					//元画像BitmapがAlpha情報を持っている場合、その情報をそのまま引き継がせる
				tobmp = Bitmap.createBitmap(tox, toy, frombmp.getConfig());
			else
				tobmp = Bitmap.createBitmap(tox, toy, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(tobmp);
			if(tobmp!=null) {
				posy = (toy - fromy) / 2;				//描き始める位置のy座標
				canvas.drawBitmap(tmpbmp,0,posy,null);
			}
		}
		else{												//幅、高さとも指定サイズ以上の場合
			//幅、高さとも余る場合は、中央から余りの範囲を切り抜いてtobmpを作成する
			//TODO:本当は大きい方をViewに指定するのが正しい。今回は、小さい方をViewに固定して都合の良いものを抽出する
			float scale = Math.min((float)fromx / (float)tox, (float)fromy / (float)toy);	//幅の倍率と高さの倍率の小さい方を採用する
			tobmp = null;
			//新しいBitmapを作成し、その中心に描き直す
			if(scale > 1){
				// Dividing by the smaller ratio makes one side equal its target and leaves the
				// other at least as large. Example: 1000x600 into 500x500 gives ratios 2 and 1.2,
				// so scale is 1.2; that yields an 833x500 copy, which is then cropped to 500x500
				// starting at x 166 (416 - 250).
				int madex = (int)((float)fromx / scale);						//幅の倍率に基づいて新しく作るBitmapの幅を求める
				int madey = (int)((float)fromy / scale);						//高さの倍率に基づいて新しく作るBitmapの高さを求める
				tmpbmp = Bitmap.createScaledBitmap(frombmp,madex,madey,false);	//指定サイズに縮小（フィルタなしの検知状態のコピー）
			}
			else{
				// Both ratios are at least 1 in this branch, so this case covers a scale of
				// exactly 1, where one side already equals its target and no resize is needed.
				tmpbmp = Bitmap.createScaledBitmap(frombmp,frombmp.getWidth(),frombmp.getHeight(),false);	//指定サイズに縮小（フィルタなしの検知状態のコピー）
			}
			//幅がtoxを超える場合、または高さがtoyを超える場合、切り抜きを実施
			int madex = tmpbmp.getWidth();		
			int madey = tmpbmp.getHeight();	
			tobmp = tmpbmp;
			// The width crop comes first, centered on madex / 2; the height passed is capped at
			// madey so the rectangle stays inside tmpbmp.
			if(madex > tox)
				tobmp = Bitmap.createBitmap(tmpbmp,madex / 2 - tox / 2, 0, tox, Math.min(toy, madey));
			tmpbmp = tobmp;
			// The height crop follows, centered on madey / 2.
			if(madey > toy) 
				tobmp = Bitmap.createBitmap(tmpbmp,0, madey / 2 - toy / 2, tmpbmp.getWidth(), toy);
			tmpbmp = tobmp;
		}
		//書き込み可能にする
		Bitmap result = tobmp;
		// Whichever branch ran, an immutable result is copied into a mutable bitmap of the same
		// config so callers can draw on it.
		if(!result.isMutable())
			result = result.copy(result.getConfig(), true);
		return result;
	}
	
	
	/*------------------------------------------------------------------------*
	 * Icon Packに関するユーティリティ
	 *------------------------------------------------------------------------*/
	//指定巻のアイコンパッケージがインストールされているかチェックする
	static boolean IsIconPackInstalled(Context context,int vol){
		// Volumes 1 to 999 fit the three-digit suffix that getIconPackageName builds.
		if(vol < 1 || vol > 999)	//対象巻番号が範囲外の場合
			return false;
		String pkgname = getIconPackageName(vol);
		return VersionsLib.isPackageInstalled(context, pkgname);
	}

	//最初に見つかったインストールされているアイコンパッケージを取得する(見つかったら1〜999の値が返る　見つからなかったら0を返す)
	static int getFirstInstalledIconPackVol(Context context){
		// Checks volumes in ascending order, which means up to 999 package lookups when none is
		// installed.
		for(int i = 1;i <= 999;i++){
			if(IsIconPackInstalled(context,i) == true)
				return i;
		}
		return 0;
	}
	
	//パッケージ名取得
	static String getIconPackageName(int vol){
		if(vol < 1 || vol > 999)	//対象巻番号が範囲外の場合
			return "";
		// Example: vol 7 yields the base name followed by 007.
		return String.format(Locale.US, "%s%03d", "jp.gr.java_conf.matchama.SceneSwitch_IconPack.vol_",vol);
	}
	
	//アイコン番号からリソースIDを取得させる
	static int getResouceIdFromIconPack(Context remopcontext,String pkgname,int iconno){
		// Looks up a drawable named ic_pack_ plus a three-digit number in pkgname; for example,
		// icon 5 gives ic_pack_005. getIdentifier returns 0 when no such resource exists.
		int resId = 0;
		//指定コンテキストが取れなかった場合は戻る
		if(remopcontext == null)
			return 0;
		//ex.) ic_pack_001
		resId = remopcontext.getResources().getIdentifier("ic_pack_" + String.format(Locale.US, "%03d",iconno), "drawable", pkgname);
		return resId;
	}
	
	//リソースIDを取得する
	static int getResourceIdFromIconPack(Context context,int vol,int iconno){
		String pkgname = "";
		//該当巻のアイコンパックがインストールされていない場合
		if(IsIconPackInstalled(context,vol)==false)
			return 0;
		pkgname = getIconPackageName(vol);
		
		//指定パッケージ名のコンテキストを取得
		Context remopcontext = null;
		try {
			// Created with no flags and used only for resource lookup; a missing package is logged
			// and leads to a result of 0.
			remopcontext = context.createPackageContext(pkgname, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		//指定コンテキストが取れなかった場合
		if(remopcontext == null)
			return 0;
		
		return getResouceIdFromIconPack(remopcontext,pkgname,iconno);
	}

	
	//指定アイコンパックのContextを取得する
	static Context getContextOfIconPack(Context context,int vol){
		//巻が範囲外の場合は終わる
		if(vol <= 0)
			return null;

		String pkgname = getIconPackageName(vol);
		//指定パッケージ名のコンテキストを取得
		Context remopcontext = null;
		try {
			// Unlike getResourceIdFromIconPack, this requests the package's code and ignores
			// security. NameNotFoundException and SecurityException are logged and yield null.
			remopcontext = context.createPackageContext(pkgname, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return remopcontext;
	}
	
	//アイコンパック内付箋画像からbitmapを取得
	static Bitmap getBitmapOfIconPack(Context context,int vol,int iconno){
		//巻と番号が範囲外の場合は終わる
		if(vol <= 0 || vol > 999 || iconno <= 0 || iconno > 100)
			return null;
		
		Resources res = null;
		//指定パッケージ名のリソースを取得
		Context remopcontext = getContextOfIconPack(context,vol);
		if(remopcontext == null)
			return null;						//指定コンテキストが取れなかった場合
		else
			res = remopcontext.getResources();	//指定コンテキストから対象のアプリのリソースを取得
		//指定コンテキストからリソース取れなかった場合
		if(res == null)
			return null;
		
		//指定アイコン番号に対するリソースIDを取得
		int resId = getResourceIdFromIconPack(context,vol,iconno);
		// The id is resolved through a second context for the same package, so it matches res
		// above; 0 means the pack has no such icon.
		if(resId == 0)
			return null;
		
		//リソースIDからDrawableを取得
		Drawable icon_canvas = null;
		icon_canvas = res.getDrawable(resId);
		//コンテキストから対象のアプリのリソースを取得
		Bitmap bitmap = null;
		// The drawable is cast to BitmapDrawable, so a pack icon of any other drawable type would
		// throw ClassCastException.
		if(icon_canvas !=null)
			bitmap = ((BitmapDrawable)icon_canvas).getBitmap();
		return bitmap;
	}
	

	//アイコンパック内の説明情報を取得
	static String getDescOfIconPack(Context context,int vol){
		//巻が範囲外の場合は終わる
		if(vol <= 0 || vol > 999)
			return null;

		String desc = null;
		String pkgname = getIconPackageName(vol);

		//指定パッケージ名のリソースを取得
		Context remopcontext = getContextOfIconPack(context,vol);
		if(remopcontext == null)
			return null;
		//コンテキストから対象のアプリのリソースを取得
		Resources res = remopcontext.getResources();
		if(res !=null){
			// When the pack has no app_desc string, getIdentifier gives 0 and getString then
			// throws Resources.NotFoundException.
			int resId = res.getIdentifier("app_desc", "string", pkgname);
			desc = res.getString(resId);
		}
		return desc;
	}
	
}
