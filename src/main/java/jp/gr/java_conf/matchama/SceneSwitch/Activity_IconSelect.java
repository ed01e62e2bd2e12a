/*
 * Lets the user choose the icon for one scene and returns that choice to the activity that started
 * it. The scene number, name and current icon are read from the launching intent and shown, and
 * the pending choice is kept in the mSceneEdit_ fields. The icon code picks the kind of icon: -2
 * is a bitmap, -4 is an icon-pack entry, -3 means no icon, and any other code names a built-in
 * icon. Three sources can change the choice: the built-in grid, an image picked through a content
 * chooser (shrunk and rotated here), and the icon-pack selection activity. OK packs the fields
 * into the result intent; cancel and invalid input end without one.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Activity_IconSelect extends AppCompatActivity {

	/**
	 * Set to this activity in onCreate, so the result callbacks and click handlers use it as a
	 * Context and cast it back to AppCompatActivity for the spinner dialogs.
	 */
	private Context mContext = null;
	/**
	 * Holds the subsampled decode of the last picked image. It is the first of three stages, and
	 * each stage is recycled before being replaced and again in onDestroy.
	 */
	private Bitmap mIconOrgBmp = null;
	/**
	 * Holds the second stage: the original scaled so that its longer side fits the target size, or
	 * copied unchanged when it already fits.
	 */
	private Bitmap mIconSizedBmp = null;
	/**
	 * Holds the third stage: the scaled bitmap rotated to match the EXIF orientation. After a
	 * pick, mSceneEdit_Bitmap points to this same object.
	 */
	private Bitmap mIconRotateBmp = null;

	/**
	 * Holds the pending icon code that OK returns: -2 bitmap, -4 icon pack, -3 none, otherwise a
	 * built-in code (grid position plus one).
	 */
	private int mSceneEdit_SceneIconCode;
	/**
	 * Holds the bitmap returned under "bitmap_data". It is only sent when the code is -2, and it
	 * is set to null when falling back to no icon or a built-in code.
	 */
	private Bitmap mSceneEdit_Bitmap;
	/**
	 * Holds 0 for JPG or 1 for PNG, as computed by getBitmapFormatCode, or -1 when no bitmap is
	 * held.
	 */
	private int mSceneEdit_BitmapFormatCode;
	/**
	 * Holds the icon-pack volume and icon number. They are returned when the code is -4, and they
	 * are also passed to the icon-pack screen as its starting selection.
	 */
	private int mSceneEdit_IconPackVol;
	private int mSceneEdit_IconPackIconNo;

    /**
     * Holds the drawable ids of the built-in icons in grid order, so that index i shows icon code
     * i + 1.
     */
    private List<Integer> ilist = new ArrayList<Integer>();


	/**
	 * Registered in a field initializer, so the launcher exists before the activity is started,
	 * which registerForActivityResult requires. It handles the image chosen through
	 * ACTION_GET_CONTENT.
	 */
	ActivityResultLauncher<Intent> LauncherImagingAppActivity
			= registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {

					// Any result other than OK is ignored, so the previous choice stays in place.
					if (result.getResultCode() == Activity.RESULT_OK) {
						Intent data = result.getData();

						// Stays empty when the URI cannot be turned into a file path. In that case
						// the EXIF orientation is not read and the image keeps its stored
						// orientation.
						String sCameraPath = "";

						// Any exception here, such as a null result intent or a stream that fails
						// to open, ends in the same load-failed toast as a zero-size image.
						try {
							// --- 選択した画像ファイルのURIを取得 ---
							Uri uri = data.getData();

							sCameraPath = SceneSwitchLib.getRealPathFromURI(mContext, uri);
							
							
							// --- リソースからの入力ストリームの取得 ---
							ContentResolver resolver = getContentResolver();
							InputStream in = null;
							if (resolver != null && uri != null) {
								in = resolver.openInputStream(uri);
							}
							
							
							// --- 画像の大きさを取得 ---
							BitmapFactory.Options options = null;
							// First pass: with inJustDecodeBounds set, only outWidth and outHeight
							// are filled and no pixels are allocated. That pass consumes the
							// stream, so the stream is closed here and reopened before the real
							// decode.
							if (in != null) {
								options = new BitmapFactory.Options();
								options.inJustDecodeBounds = true;
								BitmapFactory.decodeStream(in, null, options);
								in.close();
							}
							if (in != null && options != null) {
								final int imageWidth  = options.outWidth;
								final int imageHeight = options.outHeight;
								// A zero or negative size means the header could not be decoded,
								// which leads to the load-failed toast in the else branch.
								if (imageWidth > 0 && imageHeight > 0) {
									// --- 縮小サイズ ---
									int newSize = AndroidDisplayUtil.dipToPixel(mContext, 72);
									// The factor from SceneBitmapLib becomes inSampleSize, so the
									// second pass decodes an already reduced image instead of the
									// full-resolution file.
									int scale = SceneBitmapLib.getBitmapScale(newSize, newSize, imageWidth, imageHeight);
									options.inJustDecodeBounds = false;
									options.inSampleSize = scale;
									
									Rect padding = new Rect(-1, -1, -1, -1);
									in = null;
									if (resolver != null && uri != null) {
										in = resolver.openInputStream(uri);
									}

									// Second pass, on a freshly opened stream, with
									// inJustDecodeBounds now false so that pixels are actually
									// decoded.
									Bitmap decodedBmp = BitmapFactory.decodeStream(in, padding, options);
									if (in != null) {
										in.close();
										in = null;
									}
									// The previous original is recycled only when the new decode
									// succeeded, so a failed decode leaves the old one in
									// mIconOrgBmp.
									if (decodedBmp != null) {
										if (mIconOrgBmp != null) {
											mIconOrgBmp.recycle();
										}
										mIconOrgBmp = decodedBmp;
									}

									// 縮小読み込み後の画像サイズ
									int decodedWidth = decodedBmp.getWidth();
									int decodedHeight = decodedBmp.getHeight();

									int helpWidth = 0;
									int helpHeight = 0;
									Matrix matrix = new Matrix();
									int bUseMatrix = 0;

									int orientation = 0;
									// An empty path skips the EXIF read, leaves orientation at 0,
									// and shows a warning dialog instead.
									boolean bGotCameraPath = !sCameraPath.equals("");
									if (bGotCameraPath) {
										orientation = SceneBitmapLib.getExifOrientation(sCameraPath);
									} else {
										SceneSwitchLib.DisplayMeesageDialog(mContext, getString(R.string.msg_InternalStorageBitmapLoad_Warning));
									}


									// Any nonzero orientation swaps the helper width and height,
									// but only the 90, 180 and 270 values add a rotation to the
									// matrix. dScale takes the larger of the two ratios, so the
									// swap does not change it.
									if (orientation == 0) {
										helpWidth = decodedWidth;
										helpHeight = decodedHeight;
									} else {
										helpWidth = decodedHeight;
										helpHeight = decodedWidth;
										switch (orientation) {
											case ExifInterface.ORIENTATION_ROTATE_90: {
												bUseMatrix = 1;
												matrix.postRotate(90);
												break;
											}
											case ExifInterface.ORIENTATION_ROTATE_180: {
												bUseMatrix = 1;
												matrix.postRotate(180);
												break;
											}
											case ExifInterface.ORIENTATION_ROTATE_270: {
												bUseMatrix = 1;
												matrix.postRotate(270);
												break;
											}
										}
									}

									// 縮小した画像の大きさ(比率維持)
									float dScale = Math.max((float) helpWidth / (float)newSize
												, (float) helpHeight / (float)newSize);
									
									if (mIconSizedBmp != null) {
										mIconSizedBmp.recycle();
										mIconSizedBmp = null;
									}
									// A dScale above 1 means the longer side exceeds newSize, and
									// both sides are divided by it. Example: with newSize 216 and
									// a 400x300 decode, dScale = max(400/216, 300/216) ≈ 1.852,
									// giving a 216x162 bitmap. Smaller images are copied, not
									// enlarged.
									if (dScale > 1.0f) {
										mIconSizedBmp
													= Bitmap.createScaledBitmap(mIconOrgBmp
												, (int)((float)decodedWidth  / dScale)
												, (int)((float)decodedHeight / dScale)
												, false);
									} else {
										mIconSizedBmp = Bitmap.createBitmap(mIconOrgBmp);
									}

									if (mIconRotateBmp != null) {
										mIconRotateBmp.recycle();
										mIconRotateBmp = null;
									}
									// The rotation is applied after scaling, so the matrix works
									// on the small icon rather than the full decode.
									if (bUseMatrix == 1) {
										mIconRotateBmp 
												= Bitmap.createBitmap(mIconSizedBmp
												, 0, 0
												, mIconSizedBmp.getWidth()
												, mIconSizedBmp.getHeight()
												, matrix, false);
									} else {
										mIconRotateBmp = Bitmap.createBitmap(mIconSizedBmp);
									}
									ImageView imagePicture01 = findViewById(R.id.imageView_sceneicon);
									if (imagePicture01 != null) {
										imagePicture01.setImageBitmap(mIconRotateBmp);
									}

									// The previous result bitmap is recycled before
									// mSceneEdit_Bitmap is pointed at mIconRotateBmp, which makes
									// the two fields share one object.
									if (mSceneEdit_Bitmap != null) {
										mSceneEdit_Bitmap.recycle();
										mSceneEdit_Bitmap = null;
									}
									
									mSceneEdit_Bitmap = mIconRotateBmp;
									// -2: ビットマップデータ
									mSceneEdit_SceneIconCode = -2;
									// The format is taken from the resolved path's extension. An
									// empty path gives 0 (JPG).
									mSceneEdit_BitmapFormatCode = getBitmapFormatCode(sCameraPath);

								} else {
									Toast.makeText(mContext, getString(R.string.msg_BitmapLoad_Failed), Toast.LENGTH_SHORT).show();
								}


							}
						} catch (Exception e){
							Toast.makeText(mContext, getString(R.string.msg_BitmapLoad_Failed), Toast.LENGTH_SHORT).show();
						}
					}

				}
			});


	/**
	 * Receives the icon-pack selection made in the icon-pack activity, which is started from the
	 * icon-pack button.
	 */
	ActivityResultLauncher<Intent> LauncherIconPackSelectActivity
			= registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {

					if (result.getResultCode() == Activity.RESULT_OK) {
						Intent data = result.getData();

						// Both extras default to 0 when missing.
						int iconpackvol = data.getIntExtra("selected_iconpack_vol", 0);
						int iconno = data.getIntExtra("selected_iconpack_iconno", 0);

						Bitmap iconpack000Bmp = SceneBitmapLib.getBitmapOfIconPack(mContext, iconpackvol, iconno);
						ImageView imageIcon = findViewById(R.id.imageView_sceneicon);
						// A null bitmap from the icon pack makes the choice fall back to -3 (no
						// icon) and clears the bitmap. In that case the stored pack volume and
						// icon number stay as they were.
						if (iconpack000Bmp != null) {
							if (imageIcon != null) {
								imageIcon.setImageBitmap(iconpack000Bmp);
							}
							// -4: アイコンパック
							mSceneEdit_SceneIconCode = -4;
							mSceneEdit_IconPackVol = iconpackvol;
							mSceneEdit_IconPackIconNo = iconno;
						} else {
							if (imageIcon != null) {
								imageIcon.setImageResource(R.drawable.ic_noimage);
							}
							// -3: アイコンなし
							mSceneEdit_SceneIconCode = -3;
							mSceneEdit_Bitmap = null;
							mSceneEdit_BitmapFormatCode = -1;
						}
					}

				}
			});
					
	
	/**
	 * Reads the launching intent, shows the current icon, wires the buttons and the grid, and
	 * fills ilist before the adapter reads it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_iconselect);

		mContext = this;
		
		final Intent intent = getIntent();
		final String sSceneName = intent.getStringExtra("selected_scenename");
		final int iSceneno = intent.getIntExtra("selected_sceneno", -1);
		// When extras are missing, the icon code defaults to -3 (no icon) and the scene number to
		// -1, which is rejected just below.
		final int iSceneIconCode = intent.getIntExtra("selected_sceneiconcode", -3);
		final int ibitmapformatcode = intent.getIntExtra("bitmap_formatcode", 0);
		final int iNewIconPackVol = intent.getIntExtra("selected_iconpack_vol", 0);
		final int iNewIconPackIconNo = intent.getIntExtra("selected_iconpack_iconno", 0);
		
		// finish() does not return from onCreate, so the rest of the setup still runs after the
		// invalid-number toast.
		if (iSceneno == -1) {
			Toast.makeText(this, getString(R.string.msg_Wrong_SceneNo), Toast.LENGTH_SHORT).show();
	        setResult(RESULT_CANCELED);
		    finish();
		}

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }


		TextView sceneedit_sceneno = findViewById(R.id.sceneedit_sceneno);
		if (sceneedit_sceneno != null) {
			// The scene number is shown one-based: internal 0 is displayed as 1.
			sceneedit_sceneno.setText(String.format(Locale.US, "%d", iSceneno + 1));
		}

		TextView sceneedit_scenename = findViewById(R.id.sceneedit_scenename);
		if (sceneedit_scenename != null) {
			sceneedit_scenename.setText(sSceneName);
		}

		ImageView imageIcon = findViewById(R.id.imageView_sceneicon);

		//シーンアイコン画像を設定
		if (iSceneIconCode == -2) {
			Bitmap extractBitmap = SceneSwitchLib.GetIntentBmp(intent, "bitmap_data");
			if (extractBitmap != null) {
				if (imageIcon != null) {
					imageIcon.setImageBitmap(extractBitmap);
				}
				mSceneEdit_Bitmap = extractBitmap;
				mSceneEdit_SceneIconCode = -2;
				mSceneEdit_BitmapFormatCode = ibitmapformatcode;
			} else {
				if (imageIcon != null) {
					imageIcon.setImageResource(R.drawable.ic_noimage);
				}
				mSceneEdit_SceneIconCode = -3;
				mSceneEdit_Bitmap = null;
				mSceneEdit_BitmapFormatCode = -1;
			}
		} else if (iSceneIconCode == -4) {
			Bitmap iconpackBmp = SceneBitmapLib.getBitmapOfIconPack(this, iNewIconPackVol, iNewIconPackIconNo);
			if (iconpackBmp != null) {
				if (imageIcon != null) {
					imageIcon.setImageBitmap(iconpackBmp);
				}
				mSceneEdit_SceneIconCode = -4;
				mSceneEdit_IconPackVol = iNewIconPackVol;
				mSceneEdit_IconPackIconNo = iNewIconPackIconNo;
			} else {
				if (imageIcon != null) {
					imageIcon.setImageResource(R.drawable.ic_noimage);
				}
				mSceneEdit_SceneIconCode = -3;
				mSceneEdit_Bitmap = null;
				mSceneEdit_BitmapFormatCode = -1;
			}
		} else {
			// Every other code, including -3, is shown through getIconIdFromIconCode. Any bitmap
			// is dropped and the format is reset to -1.
			int iconId = SceneSwitchLib.getIconIdFromIconCode(this, iSceneIconCode);
			if (imageIcon != null) {
				imageIcon.setImageResource(iconId);
			}
			mSceneEdit_SceneIconCode = iSceneIconCode;
			mSceneEdit_Bitmap = null;
			mSceneEdit_BitmapFormatCode = -1;
		}

		
		Button btnok = findViewById(R.id.btn_ok);
		if (btnok != null) {
			btnok.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// The result uses the same extra keys as the launching intent. The bitmap and
					// its format are added only for -2, and the pack fields only for -4.
					Intent intent = new Intent();
					
					intent.putExtra("selected_sceneno", iSceneno);
					intent.putExtra("selected_sceneiconcode", mSceneEdit_SceneIconCode);
					if (mSceneEdit_SceneIconCode == -2) {
						intent.putExtra("bitmap_data", mSceneEdit_Bitmap);
						intent.putExtra("bitmap_formatcode", mSceneEdit_BitmapFormatCode);
					} else if (mSceneEdit_SceneIconCode == -4) {
						intent.putExtra("selected_iconpack_vol", mSceneEdit_IconPackVol);
						intent.putExtra("selected_iconpack_iconno", mSceneEdit_IconPackIconNo);
					}
			        setResult(RESULT_OK, intent);
				    finish();
				}
			});
		}
		
		Button btncancel = findViewById(R.id.btn_cancel);
		if (btncancel != null) {
			btncancel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
			        setResult(RESULT_CANCELED);
				    finish();
				}
			});
		}

		// Both spinner dialogs are created once and then shown on each button press.
		final String sProgress = getString(R.string.txt_Activity_ScenePictureSelect_Progress_Message);
		final String sWait = getString(R.string.msg_PleaseWait);
		final ProgressFragment progressDialog_OtherImage = SceneSwitchLib.MakeSpinnerDialog(this, sProgress, sWait);

		Button btnexternalpicture = findViewById(R.id.btn_externalpicture);
		if (btnexternalpicture != null) {
			btnexternalpicture.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// The spinner is shown on the UI thread. The worker thread dismisses it right
					// after launch() returns, not when the picker finishes.
					SceneSwitchLib.ShowSpinnerDialog((AppCompatActivity) mContext, progressDialog_OtherImage);


					new Thread(new Runnable() {
						public void run() {

							Intent intent = new Intent();
							// Any image provider can answer this chooser request, and its result
							// arrives in LauncherImagingAppActivity.
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							LauncherImagingAppActivity.launch(intent);

							SceneSwitchLib.DismissSpinnerDialog(progressDialog_OtherImage);
						}
					}).start();
				}
			});
		}

		final ProgressFragment progressDialog_IconPack = SceneSwitchLib.MakeSpinnerDialog(this, getString(R.string.txt_IconPackSelect_Progress_Meessage), sWait);
		Button btnIconPacks = findViewById(R.id.btn_iconpacks);
		if (btnIconPacks != null) {
			btnIconPacks.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
                    SceneSwitchLib.ShowSpinnerDialog((AppCompatActivity) mContext, progressDialog_IconPack);

					new Thread(new Runnable() {
						public void run() {

							Intent intent = new Intent(getApplicationContext(), Activity_IconPackSelect.class);
							// The current pack volume and icon number are sent so the selection
							// screen starts from the current choice.
							intent.putExtra("selected_iconpack_vol", mSceneEdit_IconPackVol);
							intent.putExtra("selected_iconpack_iconno", mSceneEdit_IconPackIconNo);
							LauncherIconPackSelectActivity.launch(intent);

							SceneSwitchLib.DismissSpinnerDialog(progressDialog_IconPack);
						}
					}).start();
				}
			});
			//アイコンパックが存在する場合のみボタンを表示する
			if (SceneBitmapLib.getFirstInstalledIconPackVol(this) > 0) {
				// The button is visible only when getFirstInstalledIconPackVol returns a positive
				// volume.
				btnIconPacks.setVisibility(View.VISIBLE);
			} else {
				btnIconPacks.setVisibility(View.GONE);
			}
		}

	    // One hundred built-in icons are added in order ic_scene_001 to ic_scene_100. The grid
	    // shows them in this order, and a click maps position p to code p + 1.
	    ilist.add(R.drawable.ic_scene_001);
	    ilist.add(R.drawable.ic_scene_002);
	    ilist.add(R.drawable.ic_scene_003);
	    ilist.add(R.drawable.ic_scene_004);
	    ilist.add(R.drawable.ic_scene_005);
	    ilist.add(R.drawable.ic_scene_006);
	    ilist.add(R.drawable.ic_scene_007);
	    ilist.add(R.drawable.ic_scene_008);
	    ilist.add(R.drawable.ic_scene_009);
	    ilist.add(R.drawable.ic_scene_010);

	    ilist.add(R.drawable.ic_scene_011);
	    ilist.add(R.drawable.ic_scene_012);
	    ilist.add(R.drawable.ic_scene_013);
	    ilist.add(R.drawable.ic_scene_014);
	    ilist.add(R.drawable.ic_scene_015);
	    ilist.add(R.drawable.ic_scene_016);
	    ilist.add(R.drawable.ic_scene_017);
	    ilist.add(R.drawable.ic_scene_018);
	    ilist.add(R.drawable.ic_scene_019);
	    ilist.add(R.drawable.ic_scene_020);

	    ilist.add(R.drawable.ic_scene_021);
	    ilist.add(R.drawable.ic_scene_022);
	    ilist.add(R.drawable.ic_scene_023);
	    ilist.add(R.drawable.ic_scene_024);
	    ilist.add(R.drawable.ic_scene_025);
	    ilist.add(R.drawable.ic_scene_026);
	    ilist.add(R.drawable.ic_scene_027);
	    ilist.add(R.drawable.ic_scene_028);
	    ilist.add(R.drawable.ic_scene_029);
	    ilist.add(R.drawable.ic_scene_030);

	    ilist.add(R.drawable.ic_scene_031);
	    ilist.add(R.drawable.ic_scene_032);
	    ilist.add(R.drawable.ic_scene_033);
	    ilist.add(R.drawable.ic_scene_034);
	    ilist.add(R.drawable.ic_scene_035);
	    ilist.add(R.drawable.ic_scene_036);
	    ilist.add(R.drawable.ic_scene_037);
	    ilist.add(R.drawable.ic_scene_038);
	    ilist.add(R.drawable.ic_scene_039);
	    ilist.add(R.drawable.ic_scene_040);

	    ilist.add(R.drawable.ic_scene_041);
	    ilist.add(R.drawable.ic_scene_042);
	    ilist.add(R.drawable.ic_scene_043);
	    ilist.add(R.drawable.ic_scene_044);
	    ilist.add(R.drawable.ic_scene_045);
	    ilist.add(R.drawable.ic_scene_046);
	    ilist.add(R.drawable.ic_scene_047);
	    ilist.add(R.drawable.ic_scene_048);
	    ilist.add(R.drawable.ic_scene_049);
	    ilist.add(R.drawable.ic_scene_050);

	    ilist.add(R.drawable.ic_scene_051);
	    ilist.add(R.drawable.ic_scene_052);
	    ilist.add(R.drawable.ic_scene_053);
	    ilist.add(R.drawable.ic_scene_054);
	    ilist.add(R.drawable.ic_scene_055);
	    ilist.add(R.drawable.ic_scene_056);
	    ilist.add(R.drawable.ic_scene_057);
	    ilist.add(R.drawable.ic_scene_058);
	    ilist.add(R.drawable.ic_scene_059);
	    ilist.add(R.drawable.ic_scene_060);

	    ilist.add(R.drawable.ic_scene_061);
	    ilist.add(R.drawable.ic_scene_062);
	    ilist.add(R.drawable.ic_scene_063);
	    ilist.add(R.drawable.ic_scene_064);
	    ilist.add(R.drawable.ic_scene_065);
	    ilist.add(R.drawable.ic_scene_066);
	    ilist.add(R.drawable.ic_scene_067);
	    ilist.add(R.drawable.ic_scene_068);
	    ilist.add(R.drawable.ic_scene_069);
	    ilist.add(R.drawable.ic_scene_070);

	    ilist.add(R.drawable.ic_scene_071);
	    ilist.add(R.drawable.ic_scene_072);
	    ilist.add(R.drawable.ic_scene_073);
	    ilist.add(R.drawable.ic_scene_074);
	    ilist.add(R.drawable.ic_scene_075);
	    ilist.add(R.drawable.ic_scene_076);
	    ilist.add(R.drawable.ic_scene_077);
	    ilist.add(R.drawable.ic_scene_078);
	    ilist.add(R.drawable.ic_scene_079);
	    ilist.add(R.drawable.ic_scene_080);

	    ilist.add(R.drawable.ic_scene_081);
	    ilist.add(R.drawable.ic_scene_082);
	    ilist.add(R.drawable.ic_scene_083);
	    ilist.add(R.drawable.ic_scene_084);
	    ilist.add(R.drawable.ic_scene_085);
	    ilist.add(R.drawable.ic_scene_086);
	    ilist.add(R.drawable.ic_scene_087);
	    ilist.add(R.drawable.ic_scene_088);
	    ilist.add(R.drawable.ic_scene_089);
	    ilist.add(R.drawable.ic_scene_090);

	    ilist.add(R.drawable.ic_scene_091);
	    ilist.add(R.drawable.ic_scene_092);
	    ilist.add(R.drawable.ic_scene_093);
	    ilist.add(R.drawable.ic_scene_094);
	    ilist.add(R.drawable.ic_scene_095);
	    ilist.add(R.drawable.ic_scene_096);
	    ilist.add(R.drawable.ic_scene_097);
	    ilist.add(R.drawable.ic_scene_098);
	    ilist.add(R.drawable.ic_scene_099);
	    ilist.add(R.drawable.ic_scene_100);

	    
		// The adapter reads ilist on demand, which is why the list is filled before setAdapter.
		GridView gridview = findViewById(R.id.GridView01);
		if (gridview != null) {
			gridview.setAdapter(new ImageAdapter(this));
			gridview.setOnItemClickListener(IconGridViewItemClickListner);
		}
	}

	
	// MARK: アイコングリッドビュークリック
	AdapterView.OnItemClickListener IconGridViewItemClickListner = new AdapterView.OnItemClickListener(){

		// Position 0 gives icon code 1. Only the code changes here; a stored bitmap is not
		// cleared, but OK sends it only when the code is -2.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			int iSelectedIconIndex = position;
			int iSelectedIconCode = iSelectedIconIndex + 1;
			

			ImageView imageIcon = findViewById(R.id.imageView_sceneicon);
			int iconId = SceneSwitchLib.getIconIdFromIconCode(getApplicationContext(), iSelectedIconCode);
			if (imageIcon != null) {
				imageIcon.setImageResource(iconId);
			}
			mSceneEdit_SceneIconCode = iSelectedIconCode;
			
		}
	};


	
	
	/**
	 * Recycles the three image stages. mSceneEdit_Bitmap is not recycled separately, and after a
	 * pick it is the same object as mIconRotateBmp.
	 */
	@Override
	protected void onDestroy() {

		if (mIconOrgBmp != null) {
			mIconOrgBmp.recycle();
			mIconOrgBmp = null;
		}
		if (mIconSizedBmp != null) {
			mIconSizedBmp.recycle();
			mIconSizedBmp = null;
		}
		if (mIconRotateBmp != null) {
			mIconRotateBmp.recycle();
			mIconRotateBmp = null;
		}

		super.onDestroy();
	}

	/**
	 * Only the superclass state is saved here; none of the mSceneEdit_ fields are written to
	 * outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation finishes without setResult, so the caller receives RESULT_CANCELED,
        // Android's default result.
        if (item.getItemId() == android.R.id.home) {
            Activity_IconSelect.this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


	
	/**
	 * Supplies one square ImageView per built-in icon from ilist, sized by a dimension resource.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		int iImageSize;

		
		public ImageAdapter(Context c) {
			mContext = c;
			
			//サムネイル表示するイメージのサイズ
			iImageSize = (int)getResources().getDimension(R.dimen.columnWidth_IconSelect_GridView);
			
		}

		public int getCount() {
			return Activity_IconSelect.this.ilist.size();
		}

		/**
		 * Both the item and the id are simply the position. The click listener uses only the
		 * position.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// A recycled view keeps the size and scale settings it was given when created, so only
			// its image resource is replaced.
			if (convertView == null) {
				// if it's not recycled, initialize some attributes
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new AbsListView.LayoutParams(iImageSize, iImageSize));
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				
			} else {
				imageView = (ImageView) convertView;
			}

			imageView.setImageResource(ilist.get(position));
			return imageView;
		}
	}


	// MARK: BitmapFormatCode取得 (0: JPG, 1: PNG)
	int getBitmapFormatCode(String sFileName) {
		// Returns 1 only when the last four characters equal ".png", ignoring case: "a.PNG" gives
		// 1, while "pic.jpeg", a bare ".png" (length not over 4), an empty string and null give 0.
		int iRet = 0;

		if (sFileName != null) {
			int iLen = sFileName.length();
			if (iLen > 4) {
				String ext = sFileName.substring(iLen - 4, iLen);
				if (ext.equalsIgnoreCase(".png")) {
					iRet = 1;
				}
			}
		}

		return iRet;
	}



	
}
