/*
 * Shows the result of a video or audio export and lets the user preview, delete or share the
 * output file. onCreate reads the file path and an optional export type from the launching intent.
 * When a type is given, init posts a Runnable that builds the exporter from the serialized "date"
 * extra, shows its dialog and, on completion, replaces mpath with the exported path. The preview,
 * delete and share buttons all read mpath when clicked, so after the export callback has run they
 * act on the new file. Counters in the application's shared preferences decide when a rating
 * prompt follows a successful export.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.movisoft.videoeditor.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.SingleMediaScanner;
import com.obsavel.videoeditor.tool.EdLog;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SerializeEditData;

public class ShareActivity extends Activity {
	Context context;
	private Button bt_back;
	TextView tx_share_info, tx_path;
	/**
	 * -1 means no export was requested, and init then hides the export area; 0 selects the
	 * MediaDatabase form of the "date" extra, and any other value selects SerializeEditData.
	 */
	int exporttype = -1;
	private Button bt_pre;
	private Button bt_dele;
	/**
	 * Dialog texts loaded from resources in init; being static, they are shared by every instance
	 * and reloaded each time init runs.
	 */
	private static String mSureUpdateText = null;
	private static String mSureText = null;
	private static String mCancelText = null;
	private LinearLayout ln_instagram;
	private LinearLayout ln_youtube;
	private LinearLayout ln_facebook;
	private LinearLayout ln_more;
	/**
	 * Store pages that showDownLoadDialog opens when getApp finds no matching share activity for
	 * the package.
	 */
	String InstagramUrl="https://play.google.com/store/apps/details?id=com.instagram.android";
	String youtubeUrl="https://play.google.com/store/apps/details?id=com.google.android.youtube";
	String FacebookUrl="https://play.google.com/store/apps/details?id=com.facebook.katana";
	/**
	 * Path of the file the buttons act on; it starts as the "path" extra and onComplete overwrites
	 * it with the exported file's path.
	 */
	String mpath;
	com.example.videoeditordemo.MainActivity exportVideo;
	private Handler mHandler;
	/**
	 * State for scanfile and SannerClient: filePath and fileType must be set before connect,
	 * because the connected callback reads them.
	 */
	private MediaScannerConnection mediaScanConn = null;//多媒体库扫描连接
	private SannerClient client = null;//媒体库扫描服务
	private File filePath = null;//扫描的文件路径或文件夹路径
	private String fileType = null;//扫描的类型
	/**
	 * Assigned in onCreate, so it holds the most recently created instance.
	 */
	public static ShareActivity shareactivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		mHandler=new Handler();
		 context=this;
		 shareactivity=this;
		Intent intent = this.getIntent();
		mpath = intent.getStringExtra("path");
			String itype = intent.getStringExtra("exporttype");
			if (itype != null) {
				// Integer.valueOf throws NumberFormatException for non-numeric text, so the extra
				// must be digits such as "0" or "1".
				exporttype = Integer.valueOf(itype);
			}
			// init must run after exporttype is parsed, because it decides from exporttype whether
			// to start an export.
			init();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The analytics agent's onResume and onPause calls bracket the time this screen is
		// visible.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
	
	public void init(){
		
		tx_share_info=(TextView) findViewById(R.id.tx_share_info);
		bt_back=(Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
		tx_path=(TextView) findViewById(R.id.sharepath);
		bt_pre=(Button) findViewById(R.id.bt_share_pre);
		bt_pre.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String type;
				// A result of 0 from getFileTypeFromName marks a video; any other result is opened
				// as audio, so the viewer is chosen only from the file name.
				if (Tools.getFileTypeFromName(mpath) == 0) {
					type = "video/*";
				} else {
					type = "audio/*";
				}
				// The path becomes a raw file URI, so the viewer that handles the intent must be
				// able to read that path directly.
				intent.setDataAndType(Uri.parse("file://" + mpath), type);
				context.startActivity(intent);
			}
		});
		mSureUpdateText = getResources().getString(R.string.sure_update);
		mSureText = getResources().getString(R.string.sure);
		mCancelText = getResources().getString(R.string.cancel);

		bt_dele=(Button) findViewById(R.id.bt_share_dele);
		bt_dele.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Deletion waits for confirmation; the negative button has no listener and only
				// closes the dialog.
				Builder deleteDialog = new AlertDialog.Builder(context);  
				deleteDialog.setTitle(R.string.sure_delete);  
				deleteDialog.setMessage(R.string.sure_delete_file); 
				deleteDialog.setPositiveButton(R.string.sure,  
						new DialogInterface.OnClickListener() {  
							@Override  
							public void onClick(DialogInterface dialog, int which) {
								// The toast, the SingleMediaScanner call and finish run whether or
								// not the file existed.
								File file = new File(mpath);// 删除掉不用的指定文件
								if (file.exists()) {
									file.delete();
								}
								Toast.makeText(
										context,
										context.getResources().getString(R.string.delete_ok),
										Toast.LENGTH_SHORT).show();
								new SingleMediaScanner(context,
										new File(mpath));
								finish();
							}  
						});  
				deleteDialog.setNegativeButton(R.string.cancel,null);  
				deleteDialog.create();  
				deleteDialog.show();  
			}
		});

		LinearLayout layout = (LinearLayout) findViewById(R.id.ln_share_ex);
		// Without an export type, the export section is hidden and the screen only offers actions
		// on the file passed in.
		if (exporttype != -1) {

			// Posting to the handler created in onCreate makes the export start only after
			// onCreate and init have returned.
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					if (exporttype == 0) {
						// The same "date" extra holds a MediaDatabase when exporttype is 0 and a
						// SerializeEditData otherwise; a mismatched extra makes the cast throw
						// ClassCastException.
						MediaDatabase mMediaDB = (MediaDatabase) getIntent().getSerializableExtra(
								"date");
						exportVideo = new com.example.videoeditordemo.MainActivity(ShareActivity.this, exporttype,
								mMediaDB, null);
					} else {
						SerializeEditData editData = (SerializeEditData) getIntent()
								.getSerializableExtra("date");
						exportVideo = new com.example.videoeditordemo.MainActivity(ShareActivity.this, exporttype,
								null, editData);
					}
					// When the exporter reports an error, the activity shows a toast and finishes;
					// the callback below is still registered afterwards.
					if (exportVideo.mResultNoError) {
						exportVideo.showExportDialog(ShareActivity.this);
					} else {
						Toast.makeText(context,getResources().getString(R.string.export_output_faild), Toast.LENGTH_SHORT).show();
						finish();
					}
					
					// onComplete swaps mpath for the exported path and rewrites both labels, so
					// every later share or delete uses the exported file.
					exportVideo.setOnExportCallback(new com.example.videoeditordemo.MainActivity.ExportCallback() {
						
						@Override
						public void onComplete(String path) {
							MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS");
							 mpath=path;
							tx_share_info.setText(getResources().getString(R.string.share_info1_1));
							tx_path.setText(getResources().getString(R.string.share_info2)+path);
							new SingleMediaScanner(context,
									new File(mpath));
							MainActivity.needLoadInterstitialAd = true;
							
							SharedPreferences sp = VideoEditorApplication.getSharedPreferences();
							// Rating rule: once "evaluate" is true, nothing is shown. If the user
							// chose later, each success increments the counter and the prompt
							// appears once it reaches 5, for example 4 becomes 5 and the prompt
							// shows. If not, the prompt shows on every success.
							if (sp.getBoolean("evaluate", false) == false) {
								boolean tiplater = sp.getBoolean("evaluate_tiplater", false);
								if (tiplater) {
									int tiplatercount = sp.getInt("evaluate_tiplater_count", 0);
									tiplatercount++;
									sp.edit().putInt("evaluate_tiplater_count", tiplatercount)
											.commit();
									if (tiplatercount >= 5) {
										popupEvaluateDialog();
									}
								} else {
									popupEvaluateDialog();
								}
							}
						}
					});
				}});
		} else {
			layout.setVisibility(View.GONE);
		}

		ln_instagram=(LinearLayout) findViewById(R.id.ln_instagram);
		ln_instagram.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_INSTAGRAM");
				// getApp searches the video share targets for this package; null means no match,
				// so a store page is offered instead.
				ResolveInfo resolveInfo=getApp(ShareActivity.this,"com.instagram.android");
				if(resolveInfo==null){
					showDownLoadDialog(InstagramUrl);
				}else if (mpath != null) {
					Uri uri = Uri.parse(mpath);
					ActivityInfo activityInfo = resolveInfo.activityInfo;
					ComponentName componet = new ComponentName(activityInfo.applicationInfo.packageName,
                            activityInfo.name);
			        Intent intent = new Intent(Intent.ACTION_SEND);
			        intent.setType("video/*");   
			        // NEW_TASK together with RESET_TASK_IF_NEEDED launches the explicit component
			        // in its own task.
			        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			        intent.setComponent(componet);
			        intent.putExtra(Intent.EXTRA_SUBJECT, "SUBJECT_NAME");
			        intent.putExtra(Intent.EXTRA_STREAM, uri);  
			        startActivity(intent);
				}
			}
		});
		ln_youtube=(LinearLayout) findViewById(R.id.ln_youtube);
		ln_youtube.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_YOUTUBE");
				// Inserts a media store row whose DATA column is mpath, so that the share gets a
				// content URI; DATE_ADDED is in seconds, hence the division by 1000.
				ContentValues content = new ContentValues(4);
				content.put(MediaStore.Video.VideoColumns.DATE_ADDED,
						System.currentTimeMillis() / 1000);
				content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
				EdLog.e("cxs", "share path = " + mpath);
				content.put(MediaStore.Video.Media.DATA, mpath);
				ContentResolver resolver = context.getContentResolver();
				Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						content);
				// Only on API level 18, the URI returned by insert is replaced with one built from
				// the _ID of the media row already stored for mpath.
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
					String videoUriStr = getVideoContentUriFromFilePath(ShareActivity.this, mpath);
					uri = Uri.parse(videoUriStr);
				}
				ResolveInfo resolveInfo=getApp(ShareActivity.this,"com.google.android.youtube");
				if(resolveInfo==null){
					showDownLoadDialog(youtubeUrl);
				}else{
					ActivityInfo activityInfo = resolveInfo.activityInfo;
					ComponentName componet = new ComponentName(activityInfo.applicationInfo.packageName,
                            activityInfo.name);
			        Intent intent = new Intent(Intent.ACTION_SEND);
			        intent.setType("video/*");   
			        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			        intent.setComponent(componet);
			        intent.putExtra(Intent.EXTRA_SUBJECT, "SUBJECT_NAME");
			        intent.putExtra(Intent.EXTRA_STREAM, uri);  
			        startActivity(intent);
				}
			}
		});
		ln_facebook=(LinearLayout) findViewById(R.id.ln_facebook);
		ln_facebook.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_FB");
				ContentValues content = new ContentValues(4);
				content.put(MediaStore.Video.VideoColumns.DATE_ADDED,
						System.currentTimeMillis() / 1000);
				content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
				EdLog.e("cxs", "share path = " + mpath);
				content.put(MediaStore.Video.Media.DATA, mpath);
				ContentResolver resolver = context.getContentResolver();
				Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						content);
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
					String videoUriStr = getVideoContentUriFromFilePath(ShareActivity.this, mpath);
					uri = Uri.parse(videoUriStr);
				}
				// The same flow as the previous button: a content URI from the media store, then
				// an explicit ACTION_SEND to the matched activity, or a store page if none
				// matched.
				ResolveInfo resolveInfo=getApp(ShareActivity.this,"com.facebook.katana");
				if(resolveInfo==null){
					showDownLoadDialog(FacebookUrl);
				}else{
			        ActivityInfo activityInfo = resolveInfo.activityInfo;
			        ComponentName componet = new ComponentName(activityInfo.applicationInfo.packageName,
			                                activityInfo.name);
			        Intent intent = new Intent(Intent.ACTION_SEND);
			        intent.setType("video/*");   
			        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			        intent.setComponent(componet);
			        intent.putExtra(Intent.EXTRA_SUBJECT, "SUBJECT_NAME");
			        intent.putExtra(Intent.EXTRA_STREAM, uri);  
			        startActivity(intent);
				}
			}
		});
		ln_more = (LinearLayout) findViewById(R.id.ln_more);
		ln_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_OTHERS");
				// Posted to the handler, so the media store insert and the chooser launch run
				// after this click handler returns.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						ContentValues content = new ContentValues(4);
						content.put(MediaStore.Video.VideoColumns.DATE_ADDED,
								System.currentTimeMillis() / 1000);
						content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
						EdLog.e("cxs", "share path = " + mpath);
						content.put(MediaStore.Video.Media.DATA, mpath);
						ContentResolver resolver = context.getContentResolver();
						Uri uri = resolver.insert(
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
						if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
							String videoUriStr = getVideoContentUriFromFilePath(ShareActivity.this,
									mpath);
							uri = Uri.parse(videoUriStr);
						}
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
							sharingIntent.setType("video/*");
							sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "SUBJECT");
							sharingIntent.putExtra(Intent.EXTRA_TEXT, "TEXT");
							sharingIntent.putExtra(Intent.EXTRA_TITLE, "TITLE");
							// 添加分享内容
							sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
							// The chooser lists every app that accepts video, so no particular
							// package has to be installed.
							context.startActivity(Intent.createChooser(sharingIntent,
									"Share Video"));
					}
				});
			}
		});
	}
	
	
	@Override
	protected void onDestroy() {
		// exportVideo is set only when an export was started, so deleNotifily is called only in
		// that case.
		if(exportVideo!=null){
			exportVideo.deleNotifily();
		}
		super.onDestroy();
	}

	
	/**
	 * Lists every activity that accepts ACTION_SEND with a video type and returns the first whose
	 * package name or class name contains packageName as a substring, or null if none does; this
	 * activity's PackageManager runs the query.
	 */
	private ResolveInfo getApp(Context context,String packageName){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("video/*");

		final PackageManager mPackageManager = this.getPackageManager();//获得PackageManager对象
		final List<ResolveInfo> canShareList = mPackageManager.queryIntentActivities(intent, 0);
		
		ResolveInfo resolveInfo=null;
		for (ResolveInfo resolve : canShareList) {  
            ActivityInfo activityInfo=resolve.activityInfo; 
            if (activityInfo.packageName.contains(packageName)||activityInfo.name.contains(packageName)) {  
                 resolveInfo=resolve;
           break;
         }  
        } 
		return resolveInfo;
	}
	
	public static String getVideoContentUriFromFilePath(
			Context ctx, final String filePath) {
			ContentResolver contentResolver = ctx.getContentResolver();
			Uri videosUri = MediaStore.Video.Media.getContentUri("external");

			String[] projection = new String[] { MediaStore.Video.Media._ID };
			Cursor cursor = contentResolver.query(
			videosUri, projection,
			MediaStore.Video.Media.DATA + " LIKE ?",
			new String[] { filePath }, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(projection[0]);
			EdLog.d("cxs", "columnIndex="+columnIndex);
			long videoId = cursor.getLong(columnIndex);
			cursor.close();
			String videoUriStr = null;
			if (videoId != -1)
			videoUriStr = videosUri.toString()+"/"+videoId;
			EdLog.e("cxs", "videoUriStr="+videoUriStr);
			return videoUriStr;

	}
	
	/**
	 * Asks whether to open url in a viewer; the positive button starts ACTION_VIEW, and cancel
	 * only closes the dialog.
	 */
	public void showDownLoadDialog(final String url) {
		Builder downDialog = new AlertDialog.Builder(context);  
		downDialog.setTitle(R.string.editor_text_dialog_title);	
		downDialog.setMessage(R.string.share_info6);  
		downDialog.setPositiveButton(R.string.sure,  
                        new DialogInterface.OnClickListener() {  
                                public void onClick(DialogInterface dialog, int which) {
                                	Intent i=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    				startActivity(i); 
                                }  
                        });  
		downDialog.setNegativeButton(R.string.cancel,null);  
				  
		downDialog.create();  
		downDialog.show(); 
	}
	
	/**
	 * 扫描文件
	 * f为需要扫描的文件或文件目录
	 */
	private void scanfile(File f) {
		// filePath is set before connecting because onMediaScannerConnected reads it once the
		// service is bound.
		filePath = f;//设置需要扫描的文件目录
		mediaScanConn.connect();//连接扫描媒体库的服务
	}
	/**
	 * Returns at once when the default locale's country is CN or the activity is finishing; any
	 * exception while building or showing the dialog is caught and ignored, so the export result
	 * screen is unaffected.
	 */
	private void popupEvaluateDialog() {
		try {
			if (Locale.getDefault().getCountry().equals("CN") || isFinishing()) {
				return;
			}
			final SharedPreferences sp = VideoEditorApplication.getSharedPreferences();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_evaluate, null);
			final Dialog dialog = new Dialog(context, R.style.Transparent);
			dialog.setContentView(layout);
			setDimAmount(dialog, 0.7f);
			// Confirm opens this app's store page and sets "evaluate", so the prompt never
			// returns.
			Button button = (Button) dialog.findViewById(R.id.bt_dialog_ok);
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The package name comes from the PackageManager lookup of this app and forms
					// the store URL below.
					String packageNames = null;
					try {
						PackageInfo info = context.getPackageManager().getPackageInfo(
								context.getPackageName(), 0);
						packageNames = info.packageName;
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
					String apkUrl = "https://play.google.com/store/apps/details?id=" + packageNames;
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.setData(Uri.parse(apkUrl));
					context.startActivity(i);
					sp.edit().putBoolean("evaluate", true).commit();
					dialog.dismiss();
				}
			});

			Button button2 = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
			button2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Choosing later sets the flag and resets the counter to 0, so onComplete
					// shows the prompt again after five more successful exports.
					sp.edit().putBoolean("evaluate_tiplater", true).commit();
					sp.edit().putInt("evaluate_tiplater_count", 0).commit();
					dialog.dismiss();
				}
			});

			Button button3 = (Button) dialog.findViewById(R.id.bt_dialog_cancel2);
			button3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sets "evaluate" without opening the store, which stops onComplete from ever
					// showing the prompt again.
					sp.edit().putBoolean("evaluate", true).commit();
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (Exception e) {
		}
	}
	
	/**
	 * dimAmount runs from 0, no dimming, to 1, fully dark; the rating dialog uses 0.7. The changed
	 * attributes only take effect once they are set back on the window.
	 */
	public static void setDimAmount(Dialog dialog, float dimAmount) {
		android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = dimAmount;
		dialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * 媒体库连接实现类
	 *
	 */
	class SannerClient implements MediaScannerConnectionClient {

		/**
		 * For a directory, each plain file is scanned with fileType and each subdirectory goes
		 * back through scanfile; a filePath that is not a directory is not scanned here, and both
		 * fields are cleared afterwards.
		 */
		public void onMediaScannerConnected() {
			Log.e("---------", "media service connected");
			if (filePath != null && filePath.isDirectory()) {//判断是不是一个文件目录
				File[] files = filePath.listFiles();//列出当前路径下所有文件
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						if (files[i].isDirectory()) {//递归扫描文件夹
							scanfile(files[i]);
						} else {
							mediaScanConn.scanFile(files[i].getAbsolutePath(), fileType);//扫描指定的文件
						}
					}
				}
			}
			filePath = null;
			fileType = null;
		}

		/**
		 * Each completed scan callback disconnects from the scanner service.
		 */
		public void onScanCompleted(String path, Uri uri) {//当扫描完成时执行
			mediaScanConn.disconnect();//断开连接
		}
	}
}
