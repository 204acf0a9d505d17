/*
 * Runs the editor screen for a MediaDatabase of video and image clips passed in its intent. Clips
 * play in sequence with background music from a bound AudioService, and the user can trim, set
 * image durations, place timed text overlays, change clips and export. Player callbacks become
 * messages for mEventHandler, which seeks, moves the bar, lays out the overlay and ends clips. A
 * clip change is a relay: with mChangingVideo set, a destroyed surface or PlayImg posts message 0
 * to mReplayHandler, which shows the next clip's surface (whose surfaceCreated builds the player)
 * or reloads a visible image player. mCurClip, mMediaPlayer and mMediaDB are shared by all these
 * paths.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.XVideo.IceCream.InstaCamRS;
import com.example.XVideo.IceCream.InstaCamRenderer;
import com.example.videoeditordemo.FfmpegApi;
import com.kyview.AdViewInterface;
import com.kyview.AdViewLayout;
import com.movisoft.videoeditor.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.mBaseAdapter;
import com.obsavel.videoeditor.guide.MaskModel;
import com.obsavel.videoeditor.tool.EdLog;
import com.obsavel.videoeditor.tool.EdToast;
import com.obsavel.videoeditor.tool.HorizontalListView;
import com.obsavel.videoeditor.tool.SlidingLayout;
import com.obsavel.videoeditor.tool.TextEditView;
import com.obsavel.videoeditor.tool.TextEditViewItem;
import com.obsavel.videoeditor.tool.TextRangeSeekBar;
import com.obsavel.videoeditor.tool.TrimRangeSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ljh.opengl.command.GLFont;

import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.AbsMediaPlayer;
import org.stagex.danmaku.player.DefMediaPlayer;
import org.stagex.danmaku.player.PicMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayerv6;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * Implements the AbsMediaPlayer listener interfaces listed here, so one instance receives the
 * callbacks of whichever player is current. Each callback only packs a Message for mEventHandler,
 * and the actual work then runs on the thread that created that handler.
 */
public class EditorActivity extends Activity implements AbsMediaPlayer.OnBufferingUpdateListener,
    AbsMediaPlayer.OnCompletionListener, AbsMediaPlayer.OnErrorListener,
    AbsMediaPlayer.OnInfoListener, AbsMediaPlayer.OnPreparedListener,
    AbsMediaPlayer.OnProgressUpdateListener, AbsMediaPlayer.OnVideoSizeChangedListener,
    AbsMediaPlayer.OnImageSizeChangedListener, AbsMediaPlayer.OnOutOfMemoryErrorListener,
    View.OnTouchListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener,
    TextRangeSeekBar.drawGraphics, AdViewInterface {
    /**
     * Main position bar. In plain preview it spans the whole project (max from getTotalDuration);
     * while a trim, text or record panel is active the progress handler sets its max to the clip
     * length the player reports instead.
     */
    SeekBar seekbar;
    private ImageView img_fx;
    private FrameLayout fm_editor;
    private FrameLayout fm_title_editor;
    private LinearLayout ln_top;
    private LinearLayout ln_top_trim;
    private LinearLayout ln_top_music;
    private Button bt_back;
    private Button bt_start;
    private Button bt_export;
    TextView tx_bar_1;
    TextView tx_bar_2;
    private String mpath;
    /**
     * trim_start and trim_end are clip times chosen on the trim bar. They are only written to the
     * clip when the trim OK button is pressed; the back key leaves them uncommitted.
     */
    private int trim_start;
    private int trim_end;
    private String title;
    /**
     * Time range of the text being placed or moved, derived from the text range bar as percentages
     * of mLength and passed to AddText when a new text is created.
     */
    private int text_start;
    private int text_end;
    private float f_voice;// 视频声音
    private float f_music;// 音乐的声音
    /**
     * f_video and f_music receive the music picker's result extras. The player and music service
     * volumes are read from mMediaDB.f_video and mMediaDB.f_music, which arrive with the returned
     * database.
     */
    private float f_video = 1.0F;

    private Button bt_trim_ok;
    private FrameLayout fm_title_trim;
    private LinearLayout ln_bottom_trim;
    private LinearLayout ln_seekbar;
    private TextView tx_trim_start;
    private TextView tx_trim_end;
    // 视频声音的设置和音乐的设置
    private int voiceset_video = 50;// 视频声音
    private int voiceset_voice = 50;
    /**
     * musicset_video and musicset_voice are sent to the music picker as extras and replaced from
     * its result, falling back to 50 when the result has no such extra.
     */
    private int musicset_video = 50;// 音乐的声音
    private int musicset_voice = 50;
    /**
     * Trim bar whose selected values are percentages of mLengthReal, the first length the player
     * reported for the current clip.
     */
    private TrimRangeSeekBar<Number> rangeseekBar;

    private Button bt_record;
    private Button bt_record_delete;
    long bt_record_downtime;
    private Button bt_record_music_set;
    private Button bt_record_ok;
    private FrameLayout fm_title_record;
    LinearLayout ln_record;
    private boolean isRecording;
    private boolean isRecordload;
    private boolean isRecordplay;
    int start_recordtime;

    private Button bt_text_ok;
    private Button bt_text_add;
    private Button bt_text_delete;
    private FrameLayout fm_title_text;
    TextView tx_record1;
    TextView tx_record2;
    private TextView tx_text_start;
    private TextView tx_text_end;
    SeekBar fontSeekBar;
    TextEditViewItem textItem;
    /**
     * Text entity currently selected for editing. When it is null the add button opens the title
     * dialog; otherwise the add button commits this entity's range, size and colour.
     */
    TextEntity findtext;
    /**
     * X position of the last ACTION_DOWN, shared by the range bar and text strip touch listeners;
     * on ACTION_UP a movement under 10 pixels counts as a tap rather than a drag.
     */
    float fx = 0.0F;
    int rc_start;
    int rc_end;
    /**
     * rc_min and rc_max hold the screen x range of the blank slot last tapped in the text strip
     * while it shows add rectangles.
     */
    float rc_min;
    float rc_max;
    private LinearLayout ln_bottom_text;
    private Button bt_color;
    private LinearLayout ln_editor_color_hsview;
    private Button bt_font;
    private LinearLayout ln_editor_font_hsview;
    /**
     * Text range bar. Its selected values are percentages of mLength, so a value of 25 with
     * mLength 20000 stands for time 5000.
     */
    private TextRangeSeekBar<Number> rangeseekBar_text;
    private FrameLayout fm_editor_glview = null;
    /**
     * Tracks whether glSurfaceView is attached to fm_editor_glview. onPause detaches it and clears
     * this flag; onResume re-adds the view and re-shows the player surface only when the flag is
     * false.
     */
    private boolean mTextSurfaceViewExist = true;
    /**
     * Index of the chosen entry in the colour strip, not a colour value; it is stored as-is in
     * TextEntity.color and passed back to slidingLayout.selectPress.
     */
    private int fontcolor;
    /**
     * Starts at 50, matching the initial progress of fontSeekBar; the size check in textDialog may
     * lower it and then moves the seek bar to match.
     */
    private int fontsize = 50;

    private SlidingLayout slidingLayout;
    private LinearLayout ln_editor_color;
    
    private SurfaceView mSurfaceViewDef;
    private SurfaceHolder mSurfaceHolderDef;
    private SurfaceView mSurfaceViewVlc;
    private SurfaceHolder mSurfaceHolderVlc;

    private SurfaceView mSurfaceViewImg;
    private SurfaceHolder mSurfaceHolderImg;
    private int mFilterMode = 0;

    /**
     * Current player, replaced for each clip. It is null between destroyMediaPlayer and the next
     * surfaceCreated, so handlers test it before use.
     */
    private AbsMediaPlayer mMediaPlayer = null;
    private TextGLSurfaceView glSurfaceView = null;
    /**
     * Set whenever a player is created. The first progress update afterwards re-measures the
     * clip's surface, passes its position and sizes to glSurfaceView, and clears the flag.
     */
    private boolean textRenderNeedReset = true;
    private InstaCamRS mInstaCamRS;
    Handler mhandler;
    
    private boolean mMediaPlayerLoaded = false;
    private boolean mMediaPlayerStarted = false;
    private LinearLayout adMobLayout = null;
    private AdViewLayout adViewLayout = null;
    private boolean mAdmobViewVisible = false;

    private MediaDatabase mMediaDB = null;
    private MediaClip mCurClip = null;
    /**
     * Set before the current clip's surface is hidden or PlayImg runs. The destroy path clears it
     * and posts message 0 to load the next clip; a surface destroyed while it is false, as in
     * onPause, does not advance playback.
     */
    private boolean mChangingVideo = false;

    /**
     * Message codes for mEventHandler; they only need to differ from one another inside that
     * handler.
     */
    private final static int MEDIA_PLAYER_BUFFERING_UPDATE = 16385;
    private final static int MEDIA_PLAYER_COMPLETION = 16386;
    private final static int MEDIA_PLAYER_ERROR = 16387;
    private final static int MEDIA_PLAYER_INFO = 16388;
    private final static int MEDIA_PLAYER_PREPARED = 16389;
    private final static int MEDIA_PLAYER_PROGRESS_UPDATE = 16390;
    private final static int MEDIA_PLAYER_VIDEO_SIZE_CHANGED = 16391;
    private final static int MEDIA_PLAYER_IMAGE_SIZE_CHANGED = 16392;
    private Handler mEventHandler;

    private boolean isShowOpenglFlag = true;

    int localDuration = 0;// 临时时间
    private static final int VIDEO_EDIT_DEFAULT_STATE = 0;
    private static final int VIDEO_EDIT_SUBTITLE_STATE = 1;
    private static final int VIDEO_EDIT_TRIM_STATE = 2;
    private static final int VIDEO_EDIT_FILTER_STATE = 3;
    private static final int VIDEO_EDIT_PREVIEW_STATE = 4;
    private static final int VIDEO_EDIT_SUBTITLE_PREVIEW_STATE = 5;
    private static final int VIDEO_EDIT_EXTRA_STATE = 6;
    /**
     * Set to VIDEO_EDIT_EXTRA_STATE in onCreate before initializeControls, which then builds the
     * image surface and the text overlay. enterVideoEditState takes a state argument but does not
     * write this field.
     */
    private int mVideoEditState = VIDEO_EDIT_DEFAULT_STATE;

    /**
     * Bar position in the unit the player reports; the progress handler makes it project-relative
     * in preview and clip-relative in panels, with the trim start subtracted and a floor of 0.
     */
    private int mTime = -1;
    private int mLength = -1;
    /**
     * First length reported for the current clip after selectMediaPlayerNew cleared
     * mGetDurationOK; the trim bar converts its percentages against it.
     */
    private int mLengthReal = 0;
    /**
     * 0 until the first progress update with a length for the current clip, then 1; it latches
     * mLengthReal once per clip.
     */
    private int mGetDurationOK = 0;
    private boolean mCanSeek = true;
    private int mAspectRatio = 0;
    /**
     * Aspect modes used by both surface sizing methods. mAspectRatio stays at SURFACE_NONE, which
     * fits the surface to the clip's own aspect.
     */
    private static final int SURFACE_NONE = 0;
    private static final int SURFACE_FILL = 1;
    private static final int SURFACE_ORIG = 2;
    private static final int SURFACE_4_3 = 3;
    private static final int SURFACE_16_9 = 4;
    private static final int SURFACE_16_10 = 5;
    private static final int SURFACE_MAX = 6;
    /**
     * False from a completion until the next prepared or progress message, so the play button is
     * ignored while one clip hands over to the next.
     */
    private boolean mAllowPlayPause = true;

    private boolean isrecordShow;
    private String[] text_fx;

    private Handler mReplayHandler;

    // 音频服务
    private AudioService audioService = null;
    /**
     * True only when bindService reported success; stopAudioService unbinds and stops the service
     * only when it is set.
     */
    private boolean audioBound = false;
    /**
     * istrimShow and istextShow mark the open panel. They decide what a pause, a completion or the
     * back key restores, and make progress updates use clip time instead of project time.
     */
    private boolean istrimShow;
    private boolean istextShow;
    // Playing background music start time
    private int audio_start_time = 5000;
    // Stop playing background music end time
    private int audio_end_time = 0;

    private int mImageWidth = 0;
    private int mImageHeight = 0;
    private int mVideoRotate = 0;
    private int mErrorCount = 0;
    /**
     * displayWidth and displayHeight are working values of the sizing methods. The Global pair
     * keeps the first fitted size of the screen and is what setDisplaySize receives; the Full pair
     * is the size handed to the overlay as its full area.
     */
    private int displayWidth = 0;
    private int displayHeight = 0;
    private int displayWidthFull = 0;
    private int displayHeightFull = 0;
    private int displayWidthGlobal = 0;
    private int displayHeightGlobal = 0;
    private int mVideoFileSize = 0;

    boolean hasMeasured = false;
    List<MaskModel> masklist = new ArrayList<MaskModel>();


    /**
     * Receives the renderer's texture callback on the RenderScript path and builds or re-targets
     * the player on it.
     */
    private final RendererObserver mObserverRenderer = new RendererObserver();
    private SurfaceHolder mRendererHolder = null;
    /**
     * Set in onPause on the RenderScript path and cleared at the end of onResume.
     */
    private boolean mPlayShouldClose = false;
    private SurfaceRenderNew mSurfaceRender = null;

    /**
     * exportVideoQuality is set to 1 on each export click. exportVideoSize is the index chosen in
     * the export dialog, where 1 forces a 480x480 display size.
     */
    int exportVideoQuality = 0;
    int exportVideoSize = 0;
    /**
     * One TextEditView per clip, keyed by the clip's hashCode as a string, so each clip keeps its
     * own strip of text items across clip changes.
     */
    HashMap<String, TextEditView> map_text_edit;
    private FrameLayout fm_text_edit;
    private TextEditView texteditview;

    /**
     * Request code of the music picker. The filter and clip picker results use the literal codes 3
     * and 4 in onActivityResult.
     */
    public static final int FILE_RESULT_CODE = 1;
    public static final String PATH = "path";
    // 开始播放视频 start
    protected void createMediaPlayerSurfaceTexture(String uri, Surface surface) {
        // Builds a player that draws into a Surface wrapping the renderer's texture, for video
        // clips on the RenderScript path. RendererObserver calls it when no player exists yet. It
        // mirrors createMediaPlayer but hands the Surface straight to the player and asks
        // getMediaPlayerNew for kind 0 regardless of clip type.
        EdLog.d("VIDEOEDIT", "createMediaPlayerSurfaceTexture() " + uri);
        // Makes the next progress update re-measure the surface and reconfigure the text overlay
        // for this player.
        textRenderNeedReset = true;
        mMediaPlayer = AbsMediaPlayer.getMediaPlayerNew(0);

        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnProgressUpdateListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setOnImageSizeChangedListener(this);
        mMediaPlayer.setDuration(mCurClip.duration);
        mMediaPlayer.setOnOutOfMemoryErrorListener(this);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setDisplaySurface(surface);
        mMediaPlayer.setDataSource(uri);
        // prepareAsync returns at once; the later prepared callback posts MEDIA_PLAYER_PREPARED,
        // whose handler seeks to the trim start and starts playback with the music.
        mMediaPlayer.prepareAsync();
        // The overlay gets the new player and clip so its text timing follows this clip.
        glSurfaceView.ResetMediaPlayer(mMediaPlayer, mCurClip);
        if (horizontalListView != null) {
            Log.e("cxs", "mMediaPlayer=" + mMediaPlayer);
            horizontalListView.setMediaPlayer(mMediaPlayer);
        }

        // The last text in the clip's list becomes the selected one, or none when the clip has no
        // text.
        if (mCurClip.getTextList().size() == 0) {
            findtext = null;
        } else {
            findtext = mCurClip.getTextList().get(mCurClip.getTextList().size() - 1);
        }
        EdLog.d("VIDEOEDIT", "createMediaPlayerSurfaceTexture() OK");
        // Mute mode 1 silences the clip's own audio; the project's video volume is applied
        // afterwards in either case.
        int curMuteState = mCurClip.getMuteMode();
        if (curMuteState == 1) {
            mMediaPlayer.setMute(1, 0);
        }
        mMediaPlayer.setVolume(mMediaDB.f_video, mMediaDB.f_video);
    }
 // 开始播放视频 end

    private void initSurfaceRenderScript() {
        // Creates the renderer on first use and builds the filter strip through initFx; later
        // calls reuse it, making it visible and resetting it as on resume. The current clip's
        // filter is applied either way, so mCurClip must already be set.
        if (mSurfaceRender == null) {
            mSurfaceRender = new SurfaceRenderNew(context, mObserverRenderer);
            mSurfaceRender.initSurfaceRender();
            initFx();
        } else {
            mSurfaceRender.makeVisible(true);
            mSurfaceRender.onResumeReset();
        }

        mSurfaceRender.setFilterMode(mCurClip.getFilterMode());
    }

    @SuppressLint("HandlerLeak")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int androidSdkVer = Build.VERSION.SDK_INT;
        // forced below ICE_CREAM_SANDWICH, so the RenderScript path stays off
        androidSdkVer = Build.VERSION_CODES.HONEYCOMB;
        // Because androidSdkVer was overwritten above, this test compares HONEYCOMB with
        // ICE_CREAM_SANDWICH and takes the else branch, leaving the stored preference unread.
        if (androidSdkVer >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            boolean useRenderScript = VideoEditorApplication.getSharedPreferences().getBoolean(
                "useRenderScript", true);
            if (useRenderScript && !this.isFinishing()) {
                MainActivity.useRenderScript = true;
            } else {
                MainActivity.useRenderScript = false;
            }
        } else {
            MainActivity.useRenderScript = false;
        }
        // With the SDK value forced to HONEYCOMB the flag is always false at this point, so
        // editor_activity is the layout loaded. The RenderScript branches elsewhere run only if
        // another class sets the static flag.
        if (MainActivity.useRenderScript) {
            setContentView(R.layout.editor_activity_new);
        } else {
            setContentView(R.layout.editor_activity);
        }

        // context and editorActivity are static fields set before the init calls, since the
        // listeners and adapters created there use context.
        context = this;
        editorActivity = this;
        // init, initTrim and initSubtitles bind views and listeners; initializeEvents creates
        // mEventHandler, which must exist before any player is built in a surfaceCreated callback
        // and starts posting events.
        init();
        initTrim();
        initSubtitles();
        initializeEvents();

        initializeData();
        // Creates the export folder if it is missing; the working directory path is read but not
        // used further here.
        String outputDir = VideoEditorApplication.getVideoPath();
        String tempdir = VideoEditorApplication.getWorkingDir();
        File sddir = new File(outputDir);
        if (!sddir.exists()) {
            sddir.mkdirs();
        }

        Intent intent = getIntent();
        // The database must be read before initAddImg hands its clip list to the strip adapter and
        // before initializeControls, whose surface callbacks call getClip on it.
        mMediaDB = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        // Must be set before initializeControls, which builds the image surface and the text
        // overlay only in this state.
        mVideoEditState = VIDEO_EDIT_EXTRA_STATE;
        // initText runs before netRequest because netRequest fills slidingLayout, which initText
        // looks up, and before selectMediaPlayerNew, whose InittextEditview uses the map initText
        // creates.
        initText();
        netRequest();
        initAddImg();
        // With at least one clip the strip is shown with the first item highlighted; with none it
        // is hidden.
        if (mMediaDB.getClipArray().size() > 0) {
            horizontalListView.setVisibility(View.VISIBLE);
            mAdapter.setSelectedItem(0);
        } else {
            horizontalListView.setVisibility(View.GONE);
        }
        // getClip may return null; selectMediaPlayerNew is then skipped, and the surface callbacks
        // later fall back to clip 0.
        mCurClip = mMediaDB.getClip();
        initializeControls();
        if (mCurClip != null) {
            selectMediaPlayerNew(mCurClip.mediaType);
        } 

        mChangingVideo = false;
        // Message 0 moves playback to the clip getClip now returns, 1 reports a video that failed
        // to open and 3 an out-of-memory failure; both error cases show a toast and close the
        // screen.
        mReplayHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:// 加载下一段视频
                        Log.v("emmaplayer", "receive restart another video msg\n");
                        Log.e("cxs", "getClipArray().size=" + mMediaDB.getClipArray().size());
                        // The caller has already moved the database with setToNextClip,
                        // setCurrentClip or SelectClip, so this reads the clip to play next; null
                        // means the last clip has finished.
                        mCurClip = mMediaDB.getClip();
                        if (mCurClip != null) {
                            selectMediaPlayerNew(mCurClip.mediaType);
                            EdLog.e("cxs", "mCurClip.index=" + mCurClip.index);
                            if (mAdapter != null) {
                                mAdapter.setSelectedItem(mCurClip.index);
                                // The strip scroll is posted to run on a later pass of the message
                                // loop, after setSelectedItem has been applied.
                                mReplayHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        horizontalListView.setSelectionZero(mCurClip.index);
                                    }
                                });
                            }
                        } else {// 如果到了尽头，视频会从头开始播起
                            // After the last clip playback wraps to clip 0 and the music is
                            // rewound, so the project loops.
                            mMediaDB.setCurrentClip(0);
                            if (audioService != null) {
                                audioService.SeekAudio(0);
                            }
                            if (mAdapter != null) {
                                mAdapter.setSelectedItem(0);
                                mReplayHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        horizontalListView.setSelectionZero();
                                    }
                                });

                            }
                            mCurClip = mMediaDB.getClip();
                            selectMediaPlayerNew(mCurClip.mediaType);
                        }
                        break;
                    case 1:
                        Toast.makeText(context, getResources().getString(R.string.opencliperror),
                            Toast.LENGTH_LONG).show();
                        finish();
                        break;
                    case 3:// outofmemory
                        Toast.makeText(context, getResources().getString(R.string.export_outofmemory),
                            Toast.LENGTH_LONG).show();
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };

        mErrorCount = 0;
        mPlayShouldClose = false;

        // Tools.firstUse equal to 1 adds the banner view unless Tools reports WebView as probably
        // corrupt; mAdmobViewVisible records that it is attached so onResume can add a new one
        // after onPause removed it.
        if (1 == Tools.firstUse) {
            adMobLayout = (LinearLayout) findViewById(R.id.ad_holder);
            if (adMobLayout != null) {
                if (!Tools.webViewIsProbablyCorrupt(this)) {
                    adViewLayout = new AdViewLayout(this, Tools.ADVIEW_KEY);
                    adViewLayout.setAdViewInterface(this);
                    adMobLayout.addView(adViewLayout);
                    adMobLayout.invalidate();
                    mAdmobViewVisible = true;
                }
                Log.e("UniPlayer", "$$$$$$$$UniPlayer Free Version");
            }
        } else {
            Log.e("UniPlayer", "$$$$$$$$UniPlayer Pro Version");
        }

    }


    /**
     * Returns to the text panel after playback pauses or ends there, and writes the text bar's
     * range into the selected text. Percentages become times against mLength: with mLength 20000
     * and a range of 10 to 35 percent, the text runs from 2000 to 7000.
     */
    private void back2SubtitleEdit() {
        enterVideoEditState(VIDEO_EDIT_SUBTITLE_STATE);
        if (findtext != null) {
            int n_text_start = (int) (mLength * (rangeseekBar_text.getSelectedMinValue().floatValue() / 100));
            int n_text_end = (int) (mLength * (rangeseekBar_text.getSelectedMaxValue().floatValue() / 100));
            findtext.start_time = n_text_start;
            findtext.end_time = n_text_end;
            mCurClip.updateText(findtext);
            glSurfaceView.requestForceRender(findtext);
        }

    }

    /**
     * Screen size in pixels, stored by init; screenHeigh is passed to each TextEditViewItem
     * created for the text strip.
     */
    public static int screenWidth;
    public static int screenHeigh;
    public static EditorActivity editorActivity;
    public static Context context;

    /**
     * Binds the top bar, main seek bar and action buttons and wires their listeners; it must run
     * after setContentView, since every view comes from findViewById.
     */
    public void init() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeigh = dm.heightPixels;
        mpath = getIntent().getStringExtra(PATH);
        fm_title_editor = (FrameLayout) findViewById(R.id.fm_title_editor);
        ln_top = (LinearLayout) findViewById(R.id.ln_editor_top);
        ln_top_trim = (LinearLayout) findViewById(R.id.ln_top_trim);
        ln_top_music = (LinearLayout) findViewById(R.id.ln_top_music);
        ln_bottom_trim = (LinearLayout) findViewById(R.id.ln_bottom_trim);
        ln_seekbar = (LinearLayout) findViewById(R.id.ln_seekbar);


        fm_editor = (FrameLayout) findViewById(R.id.fm_editor);
        // Tapping the preview toggles the top bar only when neither the trim nor the text panel is
        // open; showing it also plays the slide-in animation.
        fm_editor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (istrimShow == false && istextShow == false) {
                    EdLog.e("cxs", "fm_editor press");
                    if (ln_top.getVisibility() == View.GONE) {
                        ln_top.setVisibility(View.VISIBLE);
                        Animation animation_top =
                            AnimationUtils.loadAnimation(context, R.anim.editor_top);
                        ln_top.setAnimation(animation_top);
                    } else {
                        ln_top.setVisibility(View.GONE);
                    }
                }
            }
        });

        tx_bar_1 = (TextView) findViewById(R.id.tx_bar_1);
        tx_bar_2 = (TextView) findViewById(R.id.tx_bar_2);
        seekbar = (SeekBar) findViewById(R.id.SeekBar01);
        seekbar.setProgress(0);

            // Only the release of the thumb seeks the player and the music, so dragging does not
            // issue a seek for each step.
            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int progress = seekBar.getProgress();
                    if (mMediaPlayer != null) {
                        // The bar spans the project, so the player seeks to trim start plus
                        // progress less where the clip starts, while the music service gets
                        // progress unchanged. Example: progress 3000 with a trim start of 1000 on
                        // the first clip seeks the player to 4000.
                        mMediaPlayer.seekTo(mCurClip.getTrimStartTime() + progress - localDuration);
                    }
                    EdLog.e("cxs", "progress=" + progress);
                    if (audioService != null) {
                        audioService.SeekAudio(progress);
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

            });
        
            
        bt_back = (Button) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Acts only when a player exists and mAllowPlayPause is true, which blocks it from a
        // completion until the next player reports prepared or progress.
        bt_start = (Button) findViewById(R.id.img_video);
        bt_start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EdLog.e("VIDEOSHOW", "$$$ click play/pause button");
                if (mMediaPlayer != null && mAllowPlayPause) {
                    // Pausing also pauses the music and restores the panel in use: the text panel
                    // goes back through back2SubtitleEdit, trim re-shows its title and bottom bar,
                    // and plain preview re-shows the top bar, strip and seek bar.
                    if (mMediaPlayer.isPlaying()) {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.pause();
                        }
                        if (audioService != null) {
                            audioService.pauseAudioService();
                        }
                        bt_start.setBackgroundResource(R.drawable.btn_preview_play);
                        if (istextShow) {
                            back2SubtitleEdit();
                        } else if (istrimShow) {
                            fm_title_editor.setVisibility(View.GONE);
                            fm_title_trim.setVisibility(View.VISIBLE);
                            ln_top.setVisibility(View.GONE);
                            ln_seekbar.setVisibility(View.GONE);
                            ln_bottom_trim.setVisibility(View.VISIBLE);
                        } else {
                            if (ln_top.getVisibility() == View.GONE) {
                                ln_top.setVisibility(View.VISIBLE);
                                Animation animation_top =
                                    AnimationUtils.loadAnimation(context, R.anim.editor_top);
                                ln_top.setAnimation(animation_top);
                            }
                            if (horizontalListView != null
                                && horizontalListView.getVisibility() == View.GONE) {
                                horizontalListView.setVisibility(View.VISIBLE);
                            }
                            seekbar.setVisibility(View.VISIBLE);

                            if (MainActivity.useRenderScript && ln_b_fx != null) {
                                ln_b_fx.setVisibility(View.GONE);
                            }

                        }
                    } else {
                        // Resuming clears the overlay's text render state, restarts video and
                        // music, and switches to the preview layout before the strip toggle below.
                        if (glSurfaceView != null) {
                            glSurfaceView.resetTextRenderState();
                        }
                        if (mMediaPlayer != null) {
                            mMediaPlayer.start();
                        }
                        bt_start.setBackgroundResource(R.drawable.btn_preview_pause);
                        startAudioService();
                        enterVideoEditState(VIDEO_EDIT_PREVIEW_STATE);
                        // Starting playback toggles the clip strip. A visible strip is hidden
                        // together with the seek bar; a hidden strip is shown. Pausing shows both.
                        if (horizontalListView != null) {
                            if(horizontalListView.getVisibility() == View.GONE){
                                horizontalListView.setVisibility(View.VISIBLE);
                            }else{
                                horizontalListView.setVisibility(View.GONE);
                                seekbar.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });
        // For an image clip this opens the duration dialogs instead of the trim panel, since an
        // image has a duration to set rather than a span to cut.
        ln_top_trim.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                EdLog.e("cxs", "ln_top_trim");
                if (mCurClip != null && mCurClip.mediaType == VideoEditData.IMAGE_TYPE) {
                    setPhotoDurationDialog();
                } else {
                    enterVideoEditState(VIDEO_EDIT_TRIM_STATE);
                }
            }
        });

        // mDemoTesting is initialised to false, so MusicActivityTo is what opens. Both branches
        // pass the whole database and use FILE_RESULT_CODE, handled in onActivityResult.
        ln_top_music.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mDemoTesting) {
                    Intent it = new Intent(EditorActivity.this, TestAddBGMActivity.class);
                    Bundle bl = new Bundle();
                    bl.putSerializable("serializableData", mMediaDB);
                    it.putExtras(bl);
                    startActivityForResult(it, FILE_RESULT_CODE);
                } else {
                    EdLog.e("cxs", "ln_top_music");
                    Intent it = new Intent(context, MusicActivityTo.class);
                    Bundle bl = new Bundle();
                    bl.putSerializable("serializableData", mMediaDB);
                    it.putExtra("musicset_video",musicset_video);
                    it.putExtra("musicset_voice",musicset_voice);
                    it.putExtras(bl);
                    startActivityForResult(it, FILE_RESULT_CODE);
                }
            }
        });

        // Export begins only once a display size is known; changeSurfaceSize and
        // changeSurfaceSizeImage store it with setDisplaySize after the first progress update. A
        // click within a second of the last accepted one is dropped.
        bt_export = (Button) findViewById(R.id.btn_export);
        bt_export.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mMediaDB != null 
                    && 0 != mMediaDB.getDisplayWidth() && 0 != mMediaDB.getDisplayHeight()) {

                    if (isFastDoubleClick()) {
                        return;
                    }
                    
                    SharedPreferences sp = VideoEditorApplication.getSharedPreferences();
                    // The saved export type is read and then overwritten with 1, so
                    // entryVideoExport sees quality 1.
                    exportVideoQuality = sp.getInt("export_type", 0);

                    exportVideoQuality = 1;
                    setVideoQualityDialog2();
                }

            }
        });

    }

    /**
     * Fixes the output size and quality, checks free space, and when both succeed hands the
     * database to ShareActivity and closes this screen.
     */
    private void entryVideoExport() {
        mMediaDB.updateTrimMusicInfo();
        // Quality 1 exports at mRealWidth x mRealHeight. Those values are filled by
        // changeSurfaceSize from FfmpegApi and stay 0 until then, when the display size is taken.
        // Quality 2 halves frames up to 172800 pixels (480x360 becomes 240x180) and uses 480x360
        // above that.
        if (exportVideoQuality == 1) {
            // 当前选择的视频比特率
            mMediaDB.setOutputQuality(1);
            mMediaDB.setOutputWidthHeight(mRealWidth > 0 ? mRealWidth : mMediaDB.getDisplayWidth(),
                mRealWidth > 0 ? mRealHeight : mMediaDB.getDisplayHeight());
        } else if (exportVideoQuality == 2) {
            if (mRealWidth * mRealHeight <= 172800) {
                mMediaDB.setOutputWidthHeight(mRealWidth / 2, mRealHeight / 2);
            } else {
                mMediaDB.setOutputWidthHeight(480, 360);
            }
            mMediaDB.setOutputQuality(0);
        }

        // Determine the storage space
        int NeedSize = 0;
        // The space estimate counts 1024 per image and each video file's size in KB, then doubles
        // it. Example: one 10485760-byte video and one image give 10240 + 1024 = 11264, doubled to
        // 22528. A missing file has length 0 and adds nothing.
        for (MediaClip clip : mMediaDB.getClipArray()) {
            if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
                NeedSize += 1024;
            } else {
                File curFile = new File(clip.path);
                long fileSize = curFile.length();
                if (fileSize > 0L) {
                    long fileSizeKB = fileSize / 1024L;
                    NeedSize += fileSizeKB;
                }

            }
        }
        NeedSize = NeedSize * 2;
        // Get available space
        long curSize = Tools.getAvailaleSize();
        // The doubled estimate is compared with the value Tools.getAvailaleSize returns; too
        // little space shows a toast and the screen stays open.
        if (NeedSize > curSize) {
            Toast.makeText(context, getResources().getString(R.string.noenough_space),
                Toast.LENGTH_LONG).show();

        } else {
            // exportVideoSize 1 is the second entry of the export dialog and sets a 480x480
            // display size before the database is handed on.
            if (exportVideoSize == 1) {
                mMediaDB.setDisplaySize(480, 480);
            }

            // 当视频支持导出时执行
            if (mMediaDB.getConvertType() != -1) {
                Intent intent = new Intent();
                intent.setClass(this, ShareActivity.class);
                intent.putExtra("path", "");
                intent.putExtra("exporttype", "0");
                intent.putExtra("date", mMediaDB);
                startActivity(intent);
                // This screen closes once the share screen is started, so its player and music are
                // released through onPause.
                finish();
            } else {
                Toast.makeText(context, getResources().getString(R.string.export_info),
                    Toast.LENGTH_LONG).show();
            }


        }



    }



    /**
     * Clip strip under the preview; mAdapter holds the clip list and the highlighted position, and
     * the strip is given the current player so it can use it.
     */
    HorizontalListView horizontalListView;
    mBaseAdapter mAdapter;


    /**
     * Fills the text colour strip. Each entry stores a drawable resource id as a string, which
     * SlidingAdapter parses back to an int in getView.
     */
    public void netRequest() {


        // One entry per colour of editor_text_colors, so a position is the text's colour index.
        // SlidingAdapter reads it on each getCount, so it must be set before the adapter is attached.
        list = new ArrayList<HashMap<String, String>>();
        android.content.res.TypedArray colors =
            getResources().obtainTypedArray(R.array.editor_text_colors);
        for (int i = 0; i < colors.length(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            // getResourceId yields 0 for an entry that is not a resource reference.
            map.put("drawable", String.valueOf(colors.getResourceId(i, 0)));
            list.add(map);
        }
        // The typed array is recycled once the ids have been copied into the list.
        colors.recycle();


        adapter = new SlidingAdapter(context);
        adapter.setList(list);

        // Old child views are cleared before the adapter is set, so a repeated call does not stack
        // swatches.
        slidingLayout.removeAllViews();
        slidingLayout.setpadding(2);
        slidingLayout.setAdapter(adapter);



    }

    /**
     * Closes the trim panel without saving trim_start and trim_end and restores the preview
     * layout; the back key uses it.
     */
    public void HidetrimUI() {
        istrimShow = false;
        ln_top.setVisibility(View.VISIBLE);
        ln_seekbar.setVisibility(View.VISIBLE);
        horizontalListView.setVisibility(View.VISIBLE);
        bt_add_img.setVisibility(View.VISIBLE);
        ln_bottom_trim.setVisibility(View.GONE);
        fm_title_trim.setVisibility(View.GONE);
        fm_title_editor.setVisibility(View.VISIBLE);
    }

 

    // 剪切设置 start
    public void initTrim() {
        // Wires the trim panel: the range bar keeps trim_start and trim_end in step and seeks to
        // the moved thumb, and OK commits them to the clip.
        fm_title_trim = (FrameLayout) findViewById(R.id.fm_title_trim);
        bt_trim_ok = (Button) findViewById(R.id.btn_trim_ok);
        // OK stores the trim on the clip, seeks to its start and sets the bar to the trimmed
        // length. Example: a trim of 2000 to 9000 gives a bar of 0 to 7000. With an empty or
        // reversed range the bar is left as it was.
        bt_trim_ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                istrimShow = false;
                mCurClip.updateTrimDuration(trim_start, trim_end);
                if (mMediaPlayer != null) {
                    mMediaPlayer.seekTo(trim_start);
                }
                int newLength = trim_end - trim_start;
                if (newLength > 0) {
                    tx_bar_1.setText(SystemUtility.getTimeString(0));
                    seekbar.setProgress(0);
                    tx_bar_2.setText(SystemUtility.getTimeString(newLength));
                    seekbar.setMax(newLength);
                }
                enterVideoEditState(VIDEO_EDIT_PREVIEW_STATE);
                if (ln_top.getVisibility() == View.GONE) {
                    ln_top.setVisibility(View.VISIBLE);
                    Animation animation_top =
                        AnimationUtils.loadAnimation(context, R.anim.editor_top);
                    ln_top.setAnimation(animation_top);
                }
            }
        });
        tx_trim_start = (TextView) findViewById(R.id.tx_trim_1);
        tx_trim_end = (TextView) findViewById(R.id.tx_trim_2);
        rangeseekBar = (TrimRangeSeekBar) findViewById(R.id.betweens);
        rangeseekBar.setOnRangeSeekBarChangeListener(new TrimRangeSeekBar.OnRangeSeekBarChangeListener<Number>() {
            public void rangeSeekBarValuesChanged(TrimRangeSeekBar<Number> bar, Number minValue,
                    Number maxValue, int type) {

                // Values are percent of mLengthReal. Example: mLengthReal 30000 and 40 percent
                // give 12000.
                trim_start =
                    (int) (mLengthReal * (minValue.floatValue() / 100));
                tx_trim_start.setText("" + SystemUtility.getTimeString(trim_start));
                trim_end =
                    (int) (mLengthReal * (maxValue.floatValue() / 100));
                tx_trim_end.setText("" + SystemUtility.getTimeString(trim_end));
                // type 0 is the left thumb, so the preview shows the frame at whichever end moved.
                if (mMediaPlayer != null) {
                    if (type == 0) {
                        mMediaPlayer.seekTo(trim_start);
                    } else {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.seekTo(trim_end);
                        }
                    }
                }

            }
        });
    }

    // 剪切设置 end


    public void initSubtitles() {
        // The text button enters the text panel; enterVideoEditState pauses video and music first.
        findViewById(R.id.ln_top_text).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                enterVideoEditState(VIDEO_EDIT_SUBTITLE_STATE);
            }
        });
    }

    private SlidingAdapter adapter;
    List<HashMap<String, String>> list;
    /**
     * Opens the clip picker; it is hidden while the trim or text panel is open.
     */
    Button bt_add_img;

    /**
     * Back is not passed to the superclass: it closes an open trim or text panel first, and only
     * with no panel open goes to the exit confirmation in onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Leaving trim this way also resets the bar position and its label to zero.
            if (istrimShow) {
                tx_bar_1.setText(SystemUtility.getTimeString(0));
                seekbar.setProgress(0);
                HidetrimUI();
            } else if (istextShow) {
                HidetextUI();
            } else {
                onBackPressed();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    boolean isfinished;

    /**
     * A first back shows a toast and opens a two-second window in which a second back finishes the
     * activity; a helper thread sets isfinished, sleeps 2000 and clears it. Example: presses at 0
     * and 1500 ms close the screen, presses at 0 and 2500 ms show the toast twice.
     */
    @Override
    public void onBackPressed() {
        if (isfinished) {
            finish();
        } else {
            Toast.makeText(context, getResources().getString(R.string.pressagain_tip),
                Toast.LENGTH_LONG).show();
            Thread thread = new Thread() {
                public void run() {
                    isfinished = true;
                    try {
                        Thread.sleep(2000);
                        isfinished = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Builds the player for the given surface holder: kind 0 for VIDEO_TYPE, kind 2 for any other
     * type. Listeners are registered before setDataSource. A failed setDataSource posts message 1
     * for video or 3 otherwise, both of which close the screen; success continues with
     * prepareAsync and the overlay, selected text, mute and volume setup.
     */
    protected void createMediaPlayer(int mediaType, String uri, SurfaceHolder holder) {
        EdLog.d("VIDEOEDIT", "createMediaPlayer() " + uri);
        textRenderNeedReset = true;

        if (mediaType == VideoEditData.VIDEO_TYPE) {
            mMediaPlayer = AbsMediaPlayer.getMediaPlayerNew(0);
        } else {
            mMediaPlayer = AbsMediaPlayer.getMediaPlayerNew(2);
        }
        if (horizontalListView != null) {
            Log.e("cxs", "mMediaPlayer=" + mMediaPlayer);
            horizontalListView.setMediaPlayer(mMediaPlayer);
        }
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnProgressUpdateListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.reset();
        mMediaPlayer.setDisplay(holder);
        mMediaPlayer.setOnImageSizeChangedListener(this);
        mMediaPlayer.setDuration(mCurClip.duration);
        mMediaPlayer.setOnOutOfMemoryErrorListener(this);

        if (mMediaPlayer.setDataSource(uri) != true) {
            if (mediaType == VideoEditData.VIDEO_TYPE) {
                mReplayHandler.sendEmptyMessageDelayed(1, 0);
            } else {// must image
                mReplayHandler.sendEmptyMessageDelayed(3, 0);
            }
        } else {
            mMediaPlayer.prepareAsync();
            glSurfaceView.ResetMediaPlayer(mMediaPlayer, mCurClip);

            if (mCurClip.getTextList().size() == 0) {
                findtext = null;
            } else {
                findtext = mCurClip.getTextList().get(mCurClip.getTextList().size() - 1);
                Log.e("cxs", "数据=" + mCurClip.local_min + "---" + mCurClip.local_max);

            }
            int curMuteState = mCurClip.getMuteMode();
            if (curMuteState == 1) {
                mMediaPlayer.setMute(1, 0);
            }
            mMediaPlayer.setVolume(mMediaDB.f_video, mMediaDB.f_video);
        }
    }

    // 播放器二级显示预览 start
    protected void initializeControls() {
        // Ties the player's life to its surface: creation builds a player for the current clip, a
        // size change re-attaches the display and destruction releases it. The VLC surface builds
        // with type 0; the default and image surfaces fall back to clip 0 when getClip returns
        // null.
        mSurfaceViewVlc = (SurfaceView) findViewById(R.id.player_surface_vlc);
        mSurfaceHolderVlc = mSurfaceViewVlc.getHolder();
        mSurfaceHolderVlc.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        mSurfaceHolderVlc.addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                createMediaPlayer(0, mCurClip.path, mSurfaceHolderVlc);
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (mSurfaceViewVlc.getVisibility() == View.VISIBLE) {
                }
                mMediaPlayer.setDisplay(holder);
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                EdLog.e("emmaplayer", "VLC surfaceDestroyed\n");
                destroyMediaPlayer(false);
            }
        });

        mSurfaceViewVlc.setOnTouchListener(this);

        mSurfaceViewDef = (SurfaceView) findViewById(R.id.player_surface_def);
        mSurfaceViewDef.setOnTouchListener(this);
        mSurfaceHolderDef = mSurfaceViewDef.getHolder();
        mSurfaceHolderDef.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The default surface's destruction is how a video clip change continues: after
        // destroyMediaPlayer(true), a set mChangingVideo is cleared and message 0 is posted to
        // load the next clip.
        mSurfaceHolderDef.addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                mCurClip = mMediaDB.getClip();
                if (mCurClip == null) {
                    mMediaDB.setCurrentClip(0);
                    mCurClip = mMediaDB.getClip();
                }
                createMediaPlayer(mCurClip.mediaType, mCurClip.path, mSurfaceHolderDef);
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                EdLog.e("emmaplayer", "DEF surfaceChanged w:h=" + width + ":" + height);
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDisplay(holder);
                }

            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                EdLog.e("emmaplayer", "DEF surfaceDestroyed\n");
                destroyMediaPlayer(true);
                if (glSurfaceView != null) {
                    glSurfaceView.releaseRenderBitmap();
                }
                if (mChangingVideo) {
                    mChangingVideo = false;
                    mReplayHandler.sendEmptyMessageDelayed(0, 0);
                }
            }
        });


        // The image surface and the text overlay exist only in VIDEO_EDIT_EXTRA_STATE, which
        // onCreate sets before this call.
        if (mVideoEditState == VIDEO_EDIT_EXTRA_STATE) {



            mSurfaceViewImg = (SurfaceView) findViewById(R.id.player_surface_img);
            mSurfaceViewImg.setOnTouchListener(this);
            mSurfaceHolderImg = mSurfaceViewImg.getHolder();
            mSurfaceViewImg.setZOrderOnTop(false);
            mSurfaceViewImg.setZOrderMediaOverlay(false);
            mSurfaceHolderImg.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
            mSurfaceHolderImg.addCallback(new SurfaceHolder.Callback() {
                public void surfaceCreated(SurfaceHolder holder) {
                    mCurClip = mMediaDB.getClip();
                    if (mCurClip == null) {
                        mMediaDB.setCurrentClip(0);
                        mCurClip = mMediaDB.getClip();
                    }
                    createMediaPlayer(mCurClip.mediaType, mCurClip.path, mSurfaceHolderImg);
                }

                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    EdLog.e("emmaplayer", "IMG surfaceChanged\n");
                    mMediaPlayer.setDisplay(holder);
                }

                public void surfaceDestroyed(SurfaceHolder holder) {
                    EdLog.e("emmaplayer", "IMG surfaceDestroyed\n");
                    destroyMediaPlayer(true);
                    if (glSurfaceView != null) {
                        glSurfaceView.releaseRenderBitmap();
                    }
                    if (mChangingVideo) {
                        mChangingVideo = false;
                        mReplayHandler.sendEmptyMessageDelayed(0, 0);
                    }
                }
            });

            // initOpenGLView runs here, in onCreate, so glSurfaceView exists before any
            // surfaceCreated callback calls createMediaPlayer, which uses it.
            initOpenGLView();
        }

    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void onClick(View v) {

    }

    /**
     * Returns false so touches on the player surfaces are not consumed by this listener.
     */
    public boolean onTouch(View v, MotionEvent event) {

        return false;
    }

    /**
     * Each player callback copies its arguments into a Message for mEventHandler, which was
     * created in onCreate, so the handling runs on the UI thread in posting order.
     */
    public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
        Message m = new Message();
        m.obj = mp;
        m.what = MEDIA_PLAYER_BUFFERING_UPDATE;
        m.arg1 = percent;
        mEventHandler.sendMessage(m);
    }

    public void onCompletion(AbsMediaPlayer mp) {
        Message m = new Message();
        m.obj = mp;
        m.what = MEDIA_PLAYER_COMPLETION;
        mEventHandler.sendMessage(m);
    }

    public boolean onError(AbsMediaPlayer mp, int what, int extra) {
        Message m = new Message();
        m.obj = mp;
        m.what = MEDIA_PLAYER_ERROR;
        m.arg1 = what;
        m.arg2 = extra;
        mEventHandler.sendMessage(m);
        // Returns true to mark the error as handled; the handler then decides whether to close the
        // screen.
        return true;
    }

    public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
        Message m = new Message();
        m.obj = mp;
        m.what = MEDIA_PLAYER_INFO;
        m.arg1 = what;
        m.arg2 = extra;
        mEventHandler.sendMessage(m);
        return true;
    }

    public void onPrepared(AbsMediaPlayer mp) {
        Message m = new Message();
        m.obj = mp;
        m.what = MEDIA_PLAYER_PREPARED;
        mEventHandler.sendMessage(m);
    }

    public void onProgressUpdate(AbsMediaPlayer mp, int time, int length) {
        Message m = new Message();
        m.obj = mp;
        m.what = MEDIA_PLAYER_PROGRESS_UPDATE;
        m.arg1 = time;
        m.arg2 = length;
        mEventHandler.sendMessage(m);
    }

    public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height) {
        Message m = new Message();
        m.obj = mp;
        m.what = MEDIA_PLAYER_VIDEO_SIZE_CHANGED;
        m.arg1 = width;
        m.arg2 = height;
        mEventHandler.sendMessage(m);
    }

    public void onImageSizeChangedListener(AbsMediaPlayer mp, int width, int height, int rotate) {
        Message m = new Message();
        m.obj = mp;
        m.what = MEDIA_PLAYER_IMAGE_SIZE_CHANGED;
        m.arg1 = width;
        m.arg2 = height;
        // The rotation goes into a field rather than the message; it is stored before sending, so
        // changeSurfaceSizeImage can read it once the message is handled.
        mVideoRotate = rotate;
        mEventHandler.sendMessage(m);
    }
 // 清空播放器 start
    protected void destroyMediaPlayer(boolean isDefault) {
        // Releases the player only when isDefault agrees with whether its class is the one the
        // current clip type expects: DefMediaPlayer for VIDEO_TYPE, PicMediaPlayer otherwise. The
        // timer is stopped in every case, even when the player is kept. The check reads mCurClip,
        // so mCurClip must still name the clip the player was built for when this runs.
        EdLog.e("TEST", "$$$ destroyMediaPlayer");
        if (mMediaPlayer != null) {
            mMediaPlayer.setTimerStop(true);
            boolean testDefault = isDefMediaPlayer(mMediaPlayer, mCurClip.mediaType);
            if (isDefault == testDefault) {
                mMediaPlayer.setDisplay(null);
                mMediaPlayer.release();
                mMediaPlayer = null;
                EdLog.e("TEST", "$$$ destroyMediaPlayer ok");
            }
        }
    }
 // 清空播放器 end
    
    private static boolean isDefMediaPlayer(Object obj, int mediaType) {
        // Compares exact class names, so a subclass of either player class does not match.
        // VIDEO_TYPE maps to DefMediaPlayer and every other type to PicMediaPlayer.
        if (mediaType == VideoEditData.VIDEO_TYPE) {
            if (obj.getClass().getName().compareTo(DefMediaPlayer.class.getName()) == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            if (obj.getClass().getName().compareTo(PicMediaPlayer.class.getName()) == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    // 播放器二级显示预览 end

    private void initOpenGLView() {
        // Adds the text overlay to the player frame. During onCreate mMediaPlayer is still null,
        // so ResetMediaPlayer receives null here, and each created player is handed over later by
        // createMediaPlayer.
        glSurfaceView = new TextGLSurfaceView(this);

        fm_editor_glview = (FrameLayout) findViewById(R.id.editor_fm_player);
        fm_editor_glview.addView(glSurfaceView);
        mTextSurfaceViewExist = true;
        glSurfaceView.ResetMediaPlayer(mMediaPlayer, mCurClip);
    }

    // intent参数初始化 start
    protected boolean initializeData() {
        Intent intent = getIntent();
        @SuppressWarnings("unused")
        String from = intent.getAction();
        return true;
    }
    // intent参数初始化 end

    // 进度更新 start
    protected void initializeEvents() {

        // Handles the repackaged player events on the UI thread; the trim, text and record flags
        // change how completion and progress are applied.
        mEventHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MEDIA_PLAYER_BUFFERING_UPDATE:
                        EdLog.e("VIDEOEDIT", "MEDIA_PLAYER_BUFFERING_UPDATE MSG");
                        break;
                    case MEDIA_PLAYER_COMPLETION:
                        // Completion sets isExecution, so the next progress update recomputes
                        // localDuration for the new clip, and blocks play/pause until the next
                        // player is ready.
                        mMediaDB.isExecution = true;
                        mAllowPlayPause = false;
                        EdLog.e("VIDEOEDIT", "MEDIA_PLAYER_COMPLETION MSG");
                        // With no text panel open, completion advances: the player pauses, the
                        // database moves to the next clip, and the finished clip's surface is
                        // hidden so its destroy path carries the switch. With the text panel open
                        // the clip rewinds to its trim start instead.
                        if (mVideoEditState == VIDEO_EDIT_EXTRA_STATE && istextShow == false) {
                            mChangingVideo = true;
                            if (mMediaPlayer != null) {
                                mMediaPlayer.pause();
                                mMediaDB.setToNextClip();
                                mChangingVideo = true;
                                // mCurClip still names the finished clip here, while getClip
                                // already returns the next one. Image followed by image keeps the
                                // image surface and goes through PlayImg; an image followed by a
                                // video or by the end hides the image surface.
                                if (mCurClip.mediaType == VideoEditData.IMAGE_TYPE) {
                                    // 播放下一张图片
                                    MediaClip nextClip = mMediaDB.getClip();
                                    if (nextClip != null
                                        && nextClip.mediaType == VideoEditData.IMAGE_TYPE) {
                                        Log.e("cxs", "----------------------------");
                                        PlayImg(nextClip);
                                    } else {
                                        mSurfaceViewImg.setVisibility(View.GONE);
                                    }
                                } else if (MainActivity.useRenderScript
                                    && mCurClip.mediaType == VideoEditData.VIDEO_TYPE) {
                                    setSurfaceRenderUnVisible();
                                } else {
                                    mSurfaceViewDef.setVisibility(View.GONE);
                                }


                                // When the finished clip is the last one the music is paused and
                                // rewound, and mReplayHandler then wraps to clip 0. Example: with
                                // three clips, index 2 meets 2 >= 3 - 1.
                                if (mCurClip != null) {
                                    int curIndex = mCurClip.index;
                                    int totalIndex = mMediaDB.getClipArray().size();
                                    if (curIndex >= totalIndex - 1) {
                                        if (audioService != null) {
                                            audioService.pauseAudioService();
                                        }
                                        if (audioService != null) {
                                            audioService.SeekAudio(0);
                                        }
                                    }
                                }


                                mMediaPlayerStarted = false;

                            }
                        } else {
                            // Rewind path: seek back to the trim start, rewind and pause the
                            // music, show the play icon and put back the top bar or the text
                            // panel. Without a player the screen is closed.
                            if (mMediaPlayer != null) {
                                mMediaPlayer.pause();
                                 mMediaPlayer.seekToExtra(mCurClip.getTrimStartTime());

                                mTime = mCurClip.getTrimStartTime();

                                if (audioService != null) {
                                    audioService.SeekAudio(0);
                                }
                                if (audioService != null) {
                                    audioService.pauseAudioService();
                                }
                                tx_bar_1.setText(SystemUtility.getTimeString(mTime));

                                seekbar.setProgress(mTime);
                                bt_start.setBackgroundResource(R.drawable.btn_preview_play);
                                if (!istrimShow && !istextShow) {
                                    if (ln_top.getVisibility() == View.GONE) {
                                        ln_top.setVisibility(View.VISIBLE);
                                        Animation animation_top =
                                            AnimationUtils.loadAnimation(context,
                                                R.anim.editor_top);
                                        ln_top
                                            .setAnimation(animation_top);
                                    }
                                }
                                if (istextShow) {
                                    back2SubtitleEdit();
                                }
                                mMediaPlayerStarted = false;
                            } else {
                                EditorActivity.this.finish();
                            }

                        }
                        break;
                    case MEDIA_PLAYER_ERROR:
                        EdLog.e("VIDEOEDIT", "MEDIA_PLAYER_ERROR MSG");
                        // Only an error from a player whose class matches the one expected for the
                        // current clip type shows a toast and closes the screen; other players'
                        // errors are ignored.
                        if (isDefMediaPlayer(msg.obj, mCurClip.mediaType)) {
                            EdLog.e("VIDEOEDIT", "MEDIA_PLAYER_ERROR MSG");
                            Toast.makeText(context,
                                getResources().getString(R.string.openvideo_error),
                                Toast.LENGTH_LONG).show();
                            finish();
                        }

                        break;
                    case MEDIA_PLAYER_INFO:

                        break;
                    case MEDIA_PLAYER_PREPARED:
                        EdLog.e("VIDEOEDIT", "MEDIA_PLAYER_PREPARED MSG");
                        // mMediaPlayerLoaded is set only for the default, image or VLC player
                        // classes that match.
                        if (isDefMediaPlayer(msg.obj, mCurClip.mediaType) || isVlcMediaPlayer(msg.obj)) {
                            mMediaPlayerLoaded = true;
                           }
                        // Both branches move to the clip's trim start before playback starts, so a
                        // trimmed clip begins inside its trim; this state uses seekToExtra.
                        if (mVideoEditState == VIDEO_EDIT_EXTRA_STATE) {
                             if (mMediaPlayer != null) {
                                 mMediaPlayer.seekToExtra(mCurClip.getTrimStartTime());
                             }

                        } else {
                            if (mMediaPlayer != null) {
                                mMediaPlayer.seekTo(mCurClip.getTrimStartTime());
                            }
                        }
                        // A clip with no stored duration takes the player's duration once it is
                        // prepared.
                        if (mCurClip.duration == 0) {
                            if (mMediaPlayer != null) {
                                mCurClip.duration = mMediaPlayer.getDuration();
                            }
                        }
                        // Playback starts at once with the music, and the bar's max becomes the
                        // whole project's duration.
                        startMediaPlayer();
                        mMediaDB.isExecution = true;
                        seekbar.setMax(mMediaDB.getTotalDuration());
                        mAllowPlayPause = true;
                        break;
                    case MEDIA_PLAYER_PROGRESS_UPDATE:
                        // Progress updates drive the bar, the clip's output length, the trim-end
                        // stop and the overlay timestamp, and set up the overlay geometry once per
                        // player.
                        mAllowPlayPause = true;
                        if (mMediaPlayer != null) {
                            int length = msg.arg2;
                            // In trim, text or record mode the bar covers this clip, using the
                            // length the player reports; otherwise it covers the whole project.
                            if (length >= 0) {
                                if (istrimShow || istextShow || isrecordShow) {
                                    mLength = length;
                                } else {
                                    mLength = mMediaDB.getTotalDuration();

                                }
                                tx_bar_2.setText(SystemUtility.getTimeString(mLength));
                                seekbar.setMax(mLength);
                                // mGetDurationOK latches the first reported length per clip into
                                // mLengthReal, the base for the trim bar's percentages;
                                // selectMediaPlayerNew clears it for each clip.
                                if (mGetDurationOK == 0) {
                                    mGetDurationOK = 1;
                                    mLengthReal = length;
                                    EdLog.e("cxs", "mLengthReal=" + mLengthReal);
                                    tx_trim_end.setText(""
                                        + SystemUtility.getTimeString(mCurClip
                                            .getAvailableDuration()));
                                }
                                // Output length is the trimmed span when a trim end is set, else
                                // the bar length. Example: a trim from 1000 to 6000 gives 5000.
                                int realLength = mCurClip.getTrimEndTime() - mCurClip.getTrimStartTime();
                                if (realLength > 0) {
                                    mCurClip.setOutputDuration(realLength);
                                } else {
                                    mCurClip.setOutputDuration(mLength);
                                }
                            }
                            int time = msg.arg1;
                            int endTime = mCurClip.getTrimEndTime();

                            // Reaching the trim end while playing counts as completion:
                            // onCompletion posts the completion message and this update stops
                            // here. Example: trim end 6000 and a report at 6010 end the clip.
                            if (endTime > 0 && msg.arg1 >= endTime) {
                                if (mMediaPlayer != null) {
                                    if (mMediaPlayer.isPlaying()) {
                                        onCompletion(mMediaPlayer);
                                        break;
                                    }
                                }
                            }
                            // In preview the position is localDuration (mMediaDB.getDuration for
                            // this clip's index, read once per clip while isExecution is set) plus
                            // player time, less the trim start. Example: localDuration 8000, time
                            // 3500 and trim start 1000 give 10500. In panels it is player time
                            // less trim start, floored at 0.
                            if (time > 0) {
                                if (istrimShow || istextShow || isrecordShow) {
                                    mTime = time;
                                } else {

                                    if (mMediaDB.isExecution) {
                                        localDuration = mMediaDB.getDuration(mCurClip.index);
                                        EdLog.e("cxs", "localDuration=" + localDuration);
                                        mMediaDB.isExecution = false;
                                    }
                                    mTime = localDuration + time;
                                }
                                mTime = mTime - mCurClip.getTrimStartTime();
                                if (mTime < 0) {
                                    mTime = 0;
                                }
                                tx_bar_1.setText(SystemUtility.getTimeString(mTime));
                                seekbar.setProgress(mTime);

                            }

                            // The overlay receives the timestamp on each update and redraws unless
                            // isUpdateBlocking reports non-zero.
                            glSurfaceView.setCurTimestamp(mTime);
                            if (glSurfaceView.isUpdateBlocking() == 0) {
                                EdLog.e("VIDEOEDIT", "$$$MEDIA_PLAYER_PROGRESS_UPDATE requestDefaultRender");
                                glSurfaceView.requestDefaultRender();
                            }
                            // Once per player, the surface showing this clip is found, resized to
                            // fit, and its screen position, the screen size and the display sizes
                            // are handed to the overlay.
                            if (textRenderNeedReset) {
                                SurfaceView surface = null;
                                int pos[] = new int[2];
                                if (mCurClip.mediaType == VideoEditData.IMAGE_TYPE) {
                                    surface = mSurfaceViewImg;
                                    surface.getLocationOnScreen(pos);
                                } else {
                                    if (MainActivity.useRenderScript) {
                                        // On the RenderScript path with no renderer yet the
                                        // message ends here, and textRenderNeedReset stays set so
                                        // a later update retries.
                                        if (mSurfaceRender == null) {
                                            break;
                                        }
                                        surface = mSurfaceRender.getRenderView();
                                        mSurfaceRender.getLocationOfSurface(pos);
                                    } else {
                                        surface = mSurfaceViewDef;
                                        surface.getLocationOnScreen(pos);
                                    }
                                }

                                if (mCurClip.mediaType == VideoEditData.IMAGE_TYPE) {
                                    changeSurfaceSizeImage(surface);
                                } else {
                                    changeSurfaceSize(surface);
                                }


                                // The visible frame's top is taken as the status bar height and
                                // subtracted from the surface's y, so the overlay position is
                                // relative to the content area.
                                Rect rect = new Rect();
                                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                                int statusBarHeight = rect.top;
                                DisplayMetrics displaymetrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                                int screenWidth = displaymetrics.widthPixels;
                                int screenHeight = displaymetrics.heightPixels;
                                glSurfaceView.SetSurfaceView(surface, mMediaPlayer,
                                    displayWidthFull,
                                    displayHeightFull, screenWidth, screenHeight, pos[0],
                                    pos[1] - statusBarHeight, displayWidthGlobal, displayHeightGlobal);
                                textRenderNeedReset = false;
                            }
                            // When mMediaPlayer is null the case falls through to
                            // MEDIA_PLAYER_VIDEO_SIZE_CHANGED, which only breaks.
                            break;
                        }
                    case MEDIA_PLAYER_VIDEO_SIZE_CHANGED:
                        break;
                    // Image players report their size here; it is kept for changeSurfaceSizeImage
                    // and playback starts.
                    case MEDIA_PLAYER_IMAGE_SIZE_CHANGED:
                        mImageWidth = msg.arg1;
                        mImageHeight = msg.arg2;
                        startMediaPlayer();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Prepares the display of the clip now current: swaps in its text strip, clears the length
     * latch, then shows the surface whose surfaceCreated builds the player. A visible image
     * surface is not recreated, so the existing player is reloaded with the new path and duration
     * and started.
     */
    private void selectMediaPlayerNew(int media_type) {
        InittextEditview();
        mGetDurationOK = 0;
        if (media_type == VideoEditData.IMAGE_TYPE) {
            if (mSurfaceViewImg.getVisibility() == View.GONE) {
                mSurfaceViewImg.setVisibility(View.VISIBLE);
            } else {
                Log.e("cxs", "继续播放 = " + mCurClip.path+"..="+mCurClip.duration);
                if (glSurfaceView != null) {
                    glSurfaceView.ResetMediaPlayer(mMediaPlayer, mCurClip);
                }
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDataSource(mCurClip.path);
                    mMediaPlayer.setDuration(mCurClip.duration);
                    mMediaPlayer.start();
                }

            }
        } else {
            // Video clips show the default surface, or on the RenderScript path create or revive
            // the renderer, whose texture callback builds the player.
            if (MainActivity.useRenderScript && mCurClip.mediaType == VideoEditData.VIDEO_TYPE) {
                initSurfaceRenderScript();
            } else {
                mSurfaceViewDef.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Matches either VLC player class by exact class name, so subclasses do not count.
     */
    private static boolean isVlcMediaPlayer(Object obj) {
        if (obj.getClass().getName().compareTo(VlcMediaPlayer.class.getName()) == 0
            || obj.getClass().getName().compareTo(VlcMediaPlayerv6.class.getName()) == 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Switches the visible panels for a state; nothing happens without a current clip.
     */
    private void enterVideoEditState(int state) {
        if (mCurClip != null) {
            // Any state but preview pauses video and music and shows the play icon; preview leaves
            // playback running.
            if (state != VIDEO_EDIT_PREVIEW_STATE) {// 如果不是预览状态，播放停止
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.pause();
                    }
                    if (audioService != null) {
                        audioService.pauseAudioService();
                    }
                    bt_start.setBackgroundResource(R.drawable.btn_preview_play);
                }
            }
            switch (state) {
                case VIDEO_EDIT_SUBTITLE_STATE: {// 显示字幕
                    istextShow = true;
                    fm_title_text.setVisibility(View.VISIBLE);
                    ln_bottom_text.setVisibility(View.VISIBLE);
                    bt_text_add.setVisibility(View.VISIBLE);
                    bt_text_delete.setVisibility(View.VISIBLE);
                    ln_editor_color.setVisibility(View.VISIBLE);
                    fm_title_editor.setVisibility(View.GONE);
                    ln_top.setVisibility(View.GONE);
                    ln_seekbar.setVisibility(View.GONE);
                    horizontalListView.setVisibility(View.GONE);
                    bt_add_img.setVisibility(View.GONE);

                    if ( MainActivity.useRenderScript && ln_b_fx != null) {
                        ln_b_fx.setVisibility(View.GONE);
                    }
                }
                    break;

                case VIDEO_EDIT_TRIM_STATE: {
                    // OK without a drag stores the trim that the panel shows for this clip.
                    trim_start = mCurClip.getTrimStartTime();
                    trim_end =
                        mCurClip.getTrimEndTime() == 0 ? mLengthReal : mCurClip.getTrimEndTime();
                    tx_trim_start.setText(SystemUtility.getTimeString(trim_start));
                    tx_trim_end.setText("" + SystemUtility.getTimeString(trim_end));
                    // The thumbs are first reset to the full range, then moved to the clip's
                    // stored trim expressed as whole percentages of mLengthReal.
                    rangeseekBar.setNormalizedMinValue(0d);
                    rangeseekBar.setNormalizedMaxValue(1d);
                    float trim_min = 0.0f;
                    if (mLengthReal != 0) {
                        // The integer division runs before the conversion to float, so
                        // percentages are whole numbers. Example: a trim start of 2499 out of
                        // 10000 gives 24.
                        trim_min = mCurClip.getTrimStartTime() * 100 / mLengthReal;
                    }
                    rangeseekBar.setSelectedMinValue(trim_min);
                    if (mCurClip.getTrimEndTime() == 0) {
                        if (mLengthReal != 0) {
                            rangeseekBar.setSelectedMaxValue(mLengthReal);
                        }
                    } else if (mLengthReal != 0) {
                        float trim_max = mCurClip.getTrimEndTime() * 100 / mLengthReal;
                        rangeseekBar.setSelectedMaxValue(trim_max);
                    }

                    istrimShow = true;
                    fm_title_editor.setVisibility(View.GONE);
                    fm_title_trim.setVisibility(View.VISIBLE);
                    ln_top.setVisibility(View.GONE);
                    ln_seekbar.setVisibility(View.GONE);
                    horizontalListView.setVisibility(View.GONE);
                    bt_add_img.setVisibility(View.GONE);
                    ln_bottom_trim.setVisibility(View.VISIBLE);
                    if (MainActivity.useRenderScript && ln_b_fx != null) {
                        ln_b_fx.setVisibility(View.GONE);
                    }
                }
                    break;
                // 单纯预览
                case VIDEO_EDIT_PREVIEW_STATE: {

                    // Preview shows the bar, strip, add button and main title, and hides the trim
                    // and text panels and the top bar.
                    ln_seekbar.setVisibility(View.VISIBLE);
                    horizontalListView.setVisibility(View.VISIBLE);
                    bt_add_img.setVisibility(View.VISIBLE);
                    fm_title_editor.setVisibility(View.VISIBLE);
                    ln_bottom_trim.setVisibility(View.GONE);
                    ln_top.setVisibility(View.GONE);
                    fm_title_trim.setVisibility(View.GONE);

                    fm_title_text.setVisibility(View.GONE);
                    bt_text_add.setVisibility(View.GONE);
                    bt_text_delete.setVisibility(View.GONE);
                    ln_bottom_text.setVisibility(View.GONE);
                    ln_editor_color.setVisibility(View.GONE);
                    if (MainActivity.useRenderScript && ln_b_fx != null) {
                        ln_b_fx.setVisibility(View.GONE);
                    }
                }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks for the title of a new text and adds it at the overlay's centre. For the clip's first
     * text the range defaults to the first half of a clip shorter than 10000, else the first
     * tenth: mLength 8000 gives 0 to 4000, 30000 gives 0 to 3000. Later texts use text_start and
     * text_end as the range bar last set them.
     */
    public void textDialog() {
        // 创建一个AlertDialog.Builder对象,这个相当于一个模板，按照它这个模板来建立一个dialog
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater =
            (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout =
            (LinearLayout) inflater.inflate(R.layout.text_dialog, null);
        dialog.setView(layout);
        // 根据布局Id 建立EditText对象
        final EditText titleText = (EditText) layout.findViewById(R.id.ed_text);
        titleText.setFocusable(true);// 启用编辑框
        // 设置一个按钮
        dialog.setPositiveButton(getResources().getString(R.string.sure),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    title = titleText.getText().toString();
                    if (title == null || title.equals("")) {
                        Toast.makeText(context,
                            getResources().getString(R.string.editor_text_info2),
                            Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // text_start is not reset here, so the first text starts wherever the range
                    // bar last left it.
                    if (mCurClip.getTextList().size() == 0) {
                        if (mMediaPlayer != null) {
                            EdLog.e("cxs", "mleng=" + mLength);
                            if (mLength < 10000) {
                                text_end = mLength / 2;
                                tx_text_end.setText(""
                                    + SystemUtility.getTimeString(text_end));
                                rangeseekBar_text.setMinMaxValue(0, 0.5);
                            } else {
                                text_end = mLength / 10;
                                tx_text_end.setText(""
                                    + SystemUtility.getTimeString(text_end));
                                rangeseekBar_text.setMinMaxValue(0, 0.1);
                            }
                        }
                    }

                    // Position, screen and video sizes come from the overlay so the text is stored
                    // in both screen and video coordinates.
                    int[] centerPos = glSurfaceView.getCenterPosition();
                    int[] screenSize = glSurfaceView.getScreenSize();
                    int[] videoSize = glSurfaceView.getVideoSize();
                    int rotate = mCurClip.getVideoRotation();
                    findtext =
                        mCurClip.AddText(title, fontsize, fontcolor, centerPos[0], centerPos[1],
                            rotate, screenSize[0], screenSize[1], screenSize[2], screenSize[3],
                            videoSize[0], videoSize[1], text_start, text_end);
                    // When AddText returns null only a toast is shown and nothing is selected.
                    if (findtext == null) {
                        Toast.makeText(context,
                            getResources().getString(R.string.editor_text_info2),
                            Toast.LENGTH_SHORT).show();
                    } else {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.seekToExtra(text_start
                                + mCurClip.getTrimStartTime());
                        }
                        // checkTextParamValid returns 1 when the text fits, 0 when it must be
                        // smaller and -1 when it cannot be placed.
                        int ret = glSurfaceView.checkTextParamValid(findtext);
                        // 0: text does not fit yet, shrink it until it does
                        if (ret == 0) {
                            // Each pass lowers the size by 5 and re-measures with GLFont until the
                            // check returns 1. Example: a size of 50 that first fits at 40 takes
                            // two passes and leaves fontsize 40 on the seek bar.
                            do {
                                // Reduce the font size
                                findtext.size -= 5;
                                int[] textWH =
                                    GLFont.getTextWidthHeight(findtext.title,
                                        findtext.size);

                                findtext.text_width = textWH[0];
                                findtext.text_height = textWH[1];
                                ret = glSurfaceView.checkTextParamValid(findtext);
                            } while (ret != 1);
                            EdLog.e("VIDEOEDIT", "addText checkTextParamValid true now");
                            // update new fontsize
                            fontsize = findtext.size;
                            fontSeekBar.setProgress(fontsize);
                            mCurClip.updateText(findtext);
                        } else if (ret == -1) {
                            Toast.makeText(context,
                                getResources().getString(R.string.editor_text_info2),
                                Toast.LENGTH_SHORT).show();
                            return;
                        }
                        glSurfaceView.requestForceRender(findtext);
                        rangeseekBar_text.setVisibility(View.VISIBLE);
                    }
                }
            });
        dialog.setNegativeButton(getResources().getString(R.string.cancel),
            new DialogInterface.OnClickListener() {
                // Cancel reselects the last item of the clip's text strip: its size, colour and
                // range come back to the controls and the item leaves the strip while it is
                // edited. With an empty strip the range bar is hidden.
                public void onClick(DialogInterface dialog, int which) {
                    if (texteditview.getList().size() != 0) {
                        List<TextEditViewItem> list = texteditview.getList();
                        TextEditViewItem tx = list.get(list.size() - 1);
                        float min = tx.left;
                        float max = tx.left + tx.width;
                        findtext = mCurClip.findText(tx.start_time);
                        if (findtext != null) {
                            fontsize = findtext.size;
                            fontSeekBar.setProgress(fontsize);
                            fontcolor = findtext.color;
                            slidingLayout.selectPress(fontcolor);
                            rangeseekBar_text.setMinMaxValue(
                                rangeseekBar_text
                                    .screenToNormalized(min),
                                rangeseekBar_text.screenToNormalized(max));
                            texteditview.removemView(tx);
                            if (findtext != null) {
                                if (mMediaPlayer != null) {
                                    mMediaPlayer.seekTo(findtext.start_time
                                        + mCurClip.getTrimStartTime());
                                }
                                glSurfaceView.requestForceRender(findtext);
                            }
                        }
                    } else {
                        rangeseekBar_text.setVisibility(View.GONE);
                    }
                }
            });
        dialog.show();
        // Posted so the keyboard is toggled after the dialog has been shown.
        mEventHandler.post(new Runnable() {

            @Override
            public void run() {
                InputMethodManager inputManager =
                    (InputMethodManager) EditorActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    private FrameLayout fm_delete;

    // 初始化字幕编辑 start
    public void initText() {
        // Binds the text panel and its listeners and creates the per-clip map of text strips,
        // which InittextEditview needs before its first call.
        fm_text_edit = (FrameLayout) findViewById(R.id.fm_text_edit);
        map_text_edit = new HashMap<String, TextEditView>();
        fm_title_text = (FrameLayout) findViewById(R.id.fm_title_text);
        rangeseekBar_text = (TextRangeSeekBar) findViewById(R.id.rsb_text);
        rangeseekBar_text.setSelectedMaxValue(0);
        rangeseekBar_text.setTextTouch(true);
        ln_bottom_text = (LinearLayout) findViewById(R.id.ln_bottom_text);
        tx_text_start = (TextView) findViewById(R.id.tx_text_1);
        tx_text_end = (TextView) findViewById(R.id.tx_text_2);
        ln_editor_color = (LinearLayout) findViewById(R.id.ln_editor_color);
        ln_editor_color_hsview = (LinearLayout) findViewById(R.id.ln_editor_color_hsview);
        // 添加字幕
        bt_color = (Button) findViewById(R.id.bt_editor_color);
        ln_editor_font_hsview = (LinearLayout) findViewById(R.id.ln_editor_font_hsview);
        bt_font = (Button) findViewById(R.id.bt_editor_font);
        slidingLayout = (SlidingLayout) findViewById(R.id.ln_color_sliding);

        // A new size is measured with GLFont and tested with checkTextParamValid; a size that
        // passes is saved, otherwise width, height and fontsize fall back to the text's last
        // accepted size.
        fontSeekBar = (SeekBar) findViewById(R.id.font_seekBar);
        fontSeekBar.setProgress(50);
        fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {

                int progress = seekBar.getProgress();
                if (findtext != null) {
                    fontsize = progress;
                    int oldTextWidth = findtext.text_width;
                    int oldTextHeight = findtext.text_height;

                    int[] textWH =
                        GLFont.getTextWidthHeight(findtext.title, fontsize);

                    findtext.text_width = textWH[0];
                    findtext.text_height = textWH[1];
                    int ret = glSurfaceView.checkTextParamValid(findtext);
                    if (ret == 1) {
                        findtext.size = fontsize;
                        mCurClip.updateText(findtext);
                        glSurfaceView.requestForceRender(findtext);
                    } else {
                        findtext.text_width = oldTextWidth;
                        findtext.text_height = oldTextHeight;
                        fontsize = findtext.size;
                        mCurClip.updateText(findtext);
                        glSurfaceView.requestForceRender(findtext);
                    }
                }

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are applied while moving, with a light redraw; the release
                // handler above also force-renders the text.
                if (fromUser) {
                    if (findtext != null) {
                        fontsize = progress;
                        int oldTextWidth = findtext.text_width;
                        int oldTextHeight = findtext.text_height;

                        int[] textWH =
                            GLFont.getTextWidthHeight(findtext.title, fontsize);

                        findtext.text_width = textWH[0];
                        findtext.text_height = textWH[1];
                        EdLog.e("VIDEOEDITOR", "new w:h=" + findtext.text_width + ":"
                            + findtext.text_height + "oldText w:h=" + oldTextWidth + ":"
                            + oldTextHeight);
                        int ret = glSurfaceView.checkTextParamValid(findtext);
                        if (ret == 1) {
                            findtext.size = fontsize;
                            mCurClip.updateText(findtext);
                            glSurfaceView.requestDefaultRender();
                        } else {
                            fontsize = findtext.size;
                            findtext.text_width = oldTextWidth;
                            findtext.text_height = oldTextHeight;
                        }
                        Log.e("VIDEOEDIT", "fontSeekBar fontSize:" + fontsize);
                    }
                }
            }
        });
        bt_text_ok = (Button) findViewById(R.id.btn_text_ok);
        // OK leaves the text panel, snaps nearly touching texts together, resets the bar and saves
        // the range bar's screen positions on the clip for backRangeseekbar.
        bt_text_ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                istextShow = false;
                enterVideoEditState(VIDEO_EDIT_PREVIEW_STATE);
                if (ln_top.getVisibility() == View.GONE) {
                    ln_top.setVisibility(View.VISIBLE);
                    Animation animation_top =
                        AnimationUtils.loadAnimation(context, R.anim.editor_top);
                    ln_top.setAnimation(animation_top);
                }
                calculateTexttime();
                tx_bar_1.setText(SystemUtility.getTimeString(0));
                seekbar.setProgress(0);
                if (findtext != null) {
                    mCurClip.local_min = rangeseekBar_text.normalizedToScreen(rangeseekBar_text
                        .valueToNormailzed(rangeseekBar_text.getSelectedMinValue()));
                    mCurClip.local_max = rangeseekBar_text.normalizedToScreen(rangeseekBar_text
                        .valueToNormailzed(rangeseekBar_text.getSelectedMaxValue()));
                    texteditview.removeRect();
                }
            }
        });
        bt_text_add = (Button) findViewById(R.id.bt_text_add);
        // With no selected text this opens the title dialog. Otherwise the selected text is
        // committed with the bar's range, size and colour, a strip item is added at the bar's
        // screen range, and the bar hides until another text is picked.
        bt_text_add.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (findtext == null) {
                    textDialog();
                } else {

                    int n_text_start =
                        (int) (mLength * (rangeseekBar_text.getSelectedMinValue().floatValue() / 100));
                    int n_text_end =
                        (int) (mLength * (rangeseekBar_text.getSelectedMaxValue().floatValue() / 100));

                    findtext.start_time = n_text_start;
                    findtext.end_time = n_text_end;
                    findtext.size = fontsize;
                    findtext.color = fontcolor;
                    mCurClip.updateText(findtext);
                    glSurfaceView.requestForceRender(findtext);

                    float w1 =
                        rangeseekBar_text.normalizedToScreen(rangeseekBar_text
                            .valueToNormailzed(rangeseekBar_text.getSelectedMinValue()));
                    float w2 =
                        rangeseekBar_text.normalizedToScreen(rangeseekBar_text
                            .valueToNormailzed(rangeseekBar_text.getSelectedMaxValue()));
                    final TextEditViewItem textEditViewItem =
                        new TextEditViewItem(context, w1, w2, n_text_start, n_text_end, screenHeigh);
                    texteditview.setpadding(rangeseekBar_text.getpadding());

                    texteditview.addmView(textEditViewItem);
                    rangeseekBar_text.setVisibility(View.GONE);
                    texteditview.removeRect();
                    texteditview.addRect();
                    // When addRect leaves the strip with no rectangles, a non-cancellable alert
                    // offers only to reopen this item for editing, which removes it from the strip
                    // and restores its range on the bar.
                    if (texteditview.getRectList().size() == 0) {
                        AlertDialog.Builder ad = new AlertDialog.Builder(EditorActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getResources().getString(R.string.editor_text_dialog_title))
                            .setMessage(getResources().getString(R.string.editor_text_dialog_message))
                            .setPositiveButton(getResources().getString(R.string.sure),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        float min = textEditViewItem.left;
                                        float max = (textEditViewItem.left + textEditViewItem.width);
                                        findtext =
                                            mCurClip.findText(textEditViewItem.start_time);
                                        rangeseekBar_text.setMinMaxValue(
                                            rangeseekBar_text
                                                .screenToNormalized(min),
                                            rangeseekBar_text.screenToNormalized(max));
                                        rangeseekBar_text.setVisibility(View.VISIBLE);
                                        texteditview.removemView(textEditViewItem);
                                    }
                                });
                        ad.setCancelable(false);
                        ad.create();
                        ad.show();
                        texteditview.removeRect();
                    }
                }

            }
        });
        bt_text_delete = (Button) findViewById(R.id.bt_text_delete);
        bt_text_delete.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Ignored while the strip shows add rectangles. Otherwise the selected text is
                // deleted and the strip's last item becomes the new selection, or a toast shows
                // when no item is left.
                if (!texteditview.isAddShowrect()) {
                    if (findtext != null) {
                        mCurClip.deleteText(findtext);
                        findtext = null;
                        glSurfaceView.requestDefaultRender();
                    }

                    if (texteditview.getList().size() != 0) {
                        List<TextEditViewItem> list = texteditview.getList();
                        TextEditViewItem tx = list.get(list.size() - 1);
                        float min = tx.left;
                        float max = tx.left + tx.width;
                        findtext = mCurClip.findText(tx.start_time);
                        if (findtext != null) {
                            fontsize = findtext.size;
                            fontSeekBar.setProgress(fontsize);
                            fontcolor = findtext.color;
                            slidingLayout.selectPress(fontcolor);
                            rangeseekBar_text.setMinMaxValue(
                                rangeseekBar_text.screenToNormalized(min),
                                rangeseekBar_text.screenToNormalized(max));
                            if (findtext != null) {
                                if (mMediaPlayer != null) {
                                    mMediaPlayer.seekTo(findtext.start_time
                                        + mCurClip.getTrimStartTime());
                                }
                                glSurfaceView.requestForceRender(findtext);
                            }
                            texteditview.removemView(tx);

                        }
                    } else {
                        Toast.makeText(context,
                            getResources().getString(R.string.editor_text_info),
                            Toast.LENGTH_SHORT).show();
                        rangeseekBar_text.setVisibility(View.GONE);

                    }
                }
            }
        });

        // A tap on the range bar (under 10 pixels of movement) outside add mode switches texts:
        // the edited text takes the bar's current range and gets a strip item, then the tapped
        // item leaves the strip and its text loads into the controls. With no text selected the
        // switch stops after the item is added.
        rangeseekBar_text.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        fx = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:



                        float nx = event.getX() - fx;
                        if (Math.abs(nx) < 10) {
                            if (texteditview.isAddShowrect() == false) {
                                textItem = texteditview.getTextEditViewItem(event.getX());
                                if (textItem != null) {
                                    EdLog.e("VIDEOEDIT", "$$$Switch to another text");


                                    rc_start = 0;
                                    rc_end = 0;
                                    float w1 = rangeseekBar_text.normalizedToScreen(
                                        rangeseekBar_text.valueToNormailzed(rangeseekBar_text
                                            .getSelectedMinValue()));
                                    float w2 = rangeseekBar_text.normalizedToScreen(
                                        rangeseekBar_text.valueToNormailzed(rangeseekBar_text
                                            .getSelectedMaxValue()));
                                    int t_start =
                                        (int) (mLength * (rangeseekBar_text.getSelectedMinValue()
                                            .floatValue() / 100));
                                    int t_end =
                                        (int) (mLength * (rangeseekBar_text.getSelectedMaxValue()
                                            .floatValue() / 100));
                                    final TextEditViewItem currentItem =
                                        new TextEditViewItem(context, w1, w2, t_start, t_end,
                                            screenHeigh);
                                    texteditview.setpadding(rangeseekBar_text.getpadding());
                                    texteditview.addmView(currentItem);

                                    if (findtext == null) {
                                        break;
                                    }
                                    findtext.start_time = t_start;
                                    findtext.end_time = t_end;
                                    findtext.color = fontcolor;
                                    EdLog.e("EDITOR",
                                        "touch ACTION_UP id:" + findtext.TextId + "title:"
                                            + findtext.title + "path:" + findtext.png_path);

                                    texteditview.removemView(textItem);
                                    float min = textItem.left;
                                    float max = textItem.left + textItem.width;
                                    findtext = mCurClip.findText(textItem.start_time);
                                    if (findtext == null) {
                                        break;
                                    }
                                    fontsize = findtext.size;
                                    fontSeekBar.setProgress(fontsize);

                                    fontcolor = findtext.color;
                                    slidingLayout.selectPress(fontcolor);
                                    rangeseekBar_text.setMinMaxValue(
                                        rangeseekBar_text.screenToNormalized(min),
                                        rangeseekBar_text.screenToNormalized(max));
                                    if (findtext != null) {
                                        if (mMediaPlayer != null) {
                                            mMediaPlayer.seekToExtra(findtext.start_time
                                                + mCurClip.getTrimStartTime());
                                        }
                                        glSurfaceView.requestForceRender(findtext);
                                        rangeseekBar_text.setVisibility(View.VISIBLE);
                                    }

                                }
                            }
                        }
                    default:
                        break;
                }

                return false;
            }
        });
        // Keeps the edited text from overlapping others. A thumb landing in another text is pushed
        // 10 past that text, and a range that would enclose whole texts is cut at the nearest one
        // on the dragged side. Example: mLength 20000 and a text ending at 4990 move the min thumb
        // to 5000, that is 25 percent. Only an unadjusted move updates labels, the text and the
        // preview.
        rangeseekBar_text.setOnRangeSeekBarChangeListener(new TextRangeSeekBar.OnRangeSeekBarChangeListener<Number>() {

            @Override
            public void rangeSeekBarValuesChanged(TextRangeSeekBar<Number> bar, Number minValue,
                Number maxValue, int selectedThumb) {
                boolean needUpdateUI = true;

                text_start = (int) (mLength * (minValue.floatValue() / 100));

                text_end = (int) (mLength * (maxValue.floatValue() / 100));
                if (mCurClip.findText(text_start) != null) {
                    if (findtext != mCurClip.findText(text_start)) {
                        // thumbTime is a float, so the division below keeps fractions when
                        // converting back to a percentage.
                        float thumbTime = mCurClip.findText(text_start).end_time + 10;
                        float x = thumbTime / mLength * 100;
                        rangeseekBar_text.setSelectedMinValue(x);
                        needUpdateUI = false;
                    }

                }
                if (mCurClip.findText(text_end) != null) {
                    if (findtext != mCurClip.findText(text_end)) {
                        float thumbTime = mCurClip.findText(text_end).start_time - 10;
                        float x = thumbTime / mLength * 100;
                        rangeseekBar_text.setSelectedMaxValue(x);
                        needUpdateUI = false;
                    }

                }
                // selectedThumb 0 is the left thumb, so only the enclosing check for the dragged
                // side runs.
                if (selectedThumb == 0) {
                    TextEntity tx = isscrollL(text_start, text_end);
                    if (tx != null) {
                        if (findtext != tx) {
                            // Clearing pressedThumb ends the drag, so the thumb stays where it was
                            // pushed.
                            rangeseekBar_text.pressedThumb = null;
                            float thumbTime = tx.end_time + 10;
                            float x = thumbTime / mLength * 100;
                            rangeseekBar_text.setSelectedMinValue(x);
                            needUpdateUI = false;
                        }
                    }

                } else {
                    TextEntity tx = isscrollR(text_start, text_end);
                    if (tx != null) {
                        if (findtext != tx) {
                            rangeseekBar_text.pressedThumb = null;
                            float thumbTime = tx.start_time - 10;
                            float x = thumbTime / mLength * 100;
                            rangeseekBar_text.setSelectedMaxValue(x);
                            needUpdateUI = false;
                        }
                    }

                }
                if (needUpdateUI) {
                    tx_text_start.setText(""
                        + SystemUtility.getTimeString(text_start));
                    tx_text_end.setText(""
                        + SystemUtility.getTimeString(text_end));

                    if (findtext != null) {
                        findtext.start_time = text_start;
                        findtext.end_time = text_end;
                        Log.e("cxs", "findtext.start_time=" + findtext.start_time + "---"
                            + findtext.end_time);
                        mCurClip.updateText(findtext);
                        glSurfaceView.requestMoveRender();
                    }


                    // The preview seeks to the moved thumb's time and the overlay is given the
                    // same timestamp.
                    if (mMediaPlayer != null) {
                        if (selectedThumb == 0) {
                            glSurfaceView.setCurTimestamp(text_start);
                            mMediaPlayer.seekToExtra(text_start);
                        } else {
                            glSurfaceView.setCurTimestamp(text_end);
                            mMediaPlayer.seekToExtra(text_end);
                        }

                    }
                }

            }
        });

        bt_color.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ln_editor_color_hsview.getVisibility() == View.VISIBLE) {
                    ln_editor_color_hsview.setVisibility(View.GONE);
                } else {
                    ln_editor_color_hsview.setVisibility(View.VISIBLE);
                }
            }
        });
        // The strip position becomes the colour index and is applied to the selected text at once.
        slidingLayout.setOnSelectOnclickListener(new SlidingLayout.OnSelectOnclickListener() {
			
            @Override
            public void OnSelectOnclic(View v, int position) {
                fontcolor = position;

                if (findtext != null) {
                    findtext.color = fontcolor;
                    mCurClip.updateText(findtext);
                    glSurfaceView.requestForceRender(findtext);
                }
            }
        });
        bt_font.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ln_editor_font_hsview.getVisibility() == View.VISIBLE) {
                    ln_editor_font_hsview.setVisibility(View.GONE);
                } else {
                    ln_editor_font_hsview.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Restores the range bar from the screen positions the text OK button saved on the clip, then
     * redraws and shows the bar.
     */
    public void backRangeseekbar() {
        if (findtext != null) {
            rangeseekBar_text.setMinMaxValue(rangeseekBar_text.screenToNormalized(mCurClip.local_min),
                rangeseekBar_text.screenToNormalized(mCurClip.local_max));
            glSurfaceView.requestForceRender(findtext);
            rangeseekBar_text.setVisibility(View.VISIBLE);
        }
    }

    private SlidingLayout slidingLayout_fx;
    private SlidingFxAdapter adapter_fx;
    List<HashMap<String, String>> list_fx;
    LinearLayout ln_b_fx;

    /**
     * Builds the filter strip for the RenderScript path; a tap sets the filter on both the clip
     * and the renderer and redraws. The adapter is attached with an empty list and the first
     * position pre-selected.
     */
    public void initFx() {
        ln_b_fx = (LinearLayout) findViewById(R.id.ln_bottom_fx);
        slidingLayout_fx = (SlidingLayout) findViewById(R.id.ln_editor_sliding);
        slidingLayout_fx.setOnSelectOnclickListener(new SlidingLayout.OnSelectOnclickListener() {

            @Override
            public void OnSelectOnclic(View v, int position) {
                EdLog.e("cxs", "slidingLayout " + position);
                mCurClip.setFilterMode(position);
                mSurfaceRender.setFilterMode(position);
                mSurfaceRender.requestRender();
            }
        });
        text_fx = context.getResources().getStringArray(R.array.editor_fx_bottom);

        // 横向ListView
        list_fx = new ArrayList<HashMap<String, String>>();
        adapter_fx = new SlidingFxAdapter(context);
        adapter_fx.setList(list_fx);
        slidingLayout_fx.removeAllViews();
        slidingLayout_fx.setAdapter(adapter_fx);
        slidingLayout_fx.selectPress(0);
    }

    /**
     * Closes the text panel without writing the bar's range back to the selected text; the back
     * key uses it.
     */
    public void HidetextUI() {
        istextShow = false;
        ln_top.setVisibility(View.VISIBLE);
        ln_seekbar.setVisibility(View.VISIBLE);
        fm_title_editor.setVisibility(View.VISIBLE);
        horizontalListView.setVisibility(View.VISIBLE);

        bt_add_img.setVisibility(View.VISIBLE);

        fm_title_text.setVisibility(View.GONE);
        ln_bottom_text.setVisibility(View.GONE);

        bt_text_add.setVisibility(View.GONE);
        bt_text_delete.setVisibility(View.GONE);

        ln_editor_color.setVisibility(View.GONE);
    }

    /**
     * Starts video and music together and shows the pause icon; does nothing without a player.
     */
    protected void startMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            bt_start.setBackgroundResource(R.drawable.btn_preview_pause);
            startAudioService();
        }
    }

    /**
     * Sizes the image surface and records the project display size. The surface is measured only
     * while displayWidthGlobal is 0; later images reuse the stored size without changing the
     * layout.
     */
    protected void changeSurfaceSizeImage(SurfaceView surface) {
        EdLog.e("VIDEOEDIT", "changeSurfaceSizeImage entry");

        // Adjust width and height according to device orientation
        int videoWidth;
        int videoHeight;
        // Any non-zero rotation value swaps width and height; 1920x1080 with rotation 90 becomes
        // 1080x1920.
        if (mVideoRotate == 0) {
            videoWidth = mImageWidth;
            videoHeight = mImageHeight;
        } else {
            videoWidth = mImageHeight;
            videoHeight = mImageWidth;
        }
        if (glSurfaceView != null && mMediaPlayer != null) {
            glSurfaceView.setVideoWidthHeight(videoWidth, videoHeight, mVideoRotate);
        }
        // The surface size is read by locking the image holder's canvas; a null canvas returns
        // early and leaves the display size unset.
        if (displayWidthGlobal == 0) {
            Canvas canvas = mSurfaceHolderImg.lockCanvas();
            if (canvas == null) {
                return;
            }
            displayWidth = canvas.getWidth();
            displayHeight = canvas.getHeight();
            displayWidthFull = displayWidth;
            displayHeightFull = displayHeight;
            mSurfaceHolderImg.unlockCanvasAndPost(canvas);

            int targetWidth = -1;
            int targetHeight = -1;
            // SURFACE_NONE targets the picture's own aspect, FILL keeps the full surface, ORIG
            // uses the picture's pixel size, and the others use fixed ratios.
            switch (mAspectRatio) {
                case SURFACE_NONE:
                    targetWidth = videoWidth;
                    targetHeight = videoHeight;
                    break;
                case SURFACE_FILL:
                    break;
                case SURFACE_ORIG:
                    displayWidth = videoWidth;
                    displayHeight = videoHeight;
                    break;
                case SURFACE_4_3:
                    targetWidth = 4;
                    targetHeight = 3;
                    break;
                case SURFACE_16_9:
                    targetWidth = 16;
                    targetHeight = 9;
                    break;
                case SURFACE_16_10:
                    targetWidth = 16;
                    targetHeight = 10;
                    break;
            }

            // The wider side is cut down to the target ratio. Example: surface 1080x1920 and
            // picture 1280x720: 0.5625 is below 1.78, so height becomes 1080*720/1280 = 607.
            if (targetWidth > 0 && targetHeight > 0) {
                double ard = (double) displayWidth / (double) displayHeight;
                double art = (double) targetWidth / (double) targetHeight;
                if (ard > art) {
                    displayWidth = (displayHeight * targetWidth) / targetHeight;
                } else {
                    displayHeight = (displayWidth * targetHeight) / targetWidth;
                }
            }

            ViewGroup.LayoutParams lp = surface.getLayoutParams();
            int curHeight = surface.getBottom() - surface.getTop();
            // The laid-out height caps the result when the view is already shorter than the
            // computed height.
            if (curHeight > 0 && curHeight < displayHeight) {
                displayHeight = curHeight;
            }

            lp.width = displayWidth;
            lp.height = displayHeight;
            surface.setLayoutParams(lp);

            surface.invalidate();
        } else {
            displayWidth = displayWidthGlobal;
            displayHeight = displayHeightGlobal;
        }

        if (displayWidthGlobal == 0) {
            displayWidthGlobal = displayWidth;
            displayHeightGlobal = displayHeight;
        }
        // setDisplaySize here is what lets the export button proceed.
        mMediaDB.setDisplaySize(displayWidthGlobal, displayHeightGlobal);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurfaceSize(displayWidthGlobal, displayHeightGlobal);
        }
        
    }

    /**
     * Sizes the video surface to the clip's aspect and records the project display size. A clip
     * with width 0 is probed with FfmpegApi, which also fills mRealWidth, mRealHeight and
     * mVideoRotate, the values export reads.
     */
    protected void changeSurfaceSize(SurfaceView surface) {
        int videoWidth;
        int videoHeight;
        int videoRotate;

        if (mCurClip.getWidth() == 0) {
            int paramList[] = FfmpegApi.getVideoRealWidthHeight(mCurClip.path);
            mRealWidth = paramList[0];
            mRealHeight = paramList[1];
            mVideoRotate = paramList[2];
            mCurClip.setVideoRealWH(mRealWidth, mRealHeight);
            // Adjust width and height according to device orientation
            if (mVideoRotate == 0) {
                videoWidth = mRealWidth;
                videoHeight = mRealHeight;
            } else {
                videoWidth = mRealHeight;
                videoHeight = mRealWidth;
            }
            videoRotate = mVideoRotate;
        } else {
            videoWidth = mCurClip.getWidth();
            videoHeight = mCurClip.getHeight();
            videoRotate = mCurClip.getVideoRotation();
        }
        if (glSurfaceView != null && mMediaPlayer != null) {
            glSurfaceView.setVideoWidthHeight(videoWidth, videoHeight, videoRotate);
        }
        surface.getHolder();

        // Once set, the global size is the box every later clip is fitted into; before that the
        // screen size is used.
        if (displayWidthGlobal > 0) {
            displayWidth = displayWidthGlobal;
            displayHeight = displayHeightGlobal;
        } else {
            displayWidth = getWindowManager().getDefaultDisplay().getWidth();
            displayHeight = getWindowManager().getDefaultDisplay().getHeight();
        }
        ViewGroup.LayoutParams lp = surface.getLayoutParams();
        int curHeight = surface.getBottom() - surface.getTop();
        // The laid-out height caps only the first fit, while displayWidthFull is still 0.
        if (displayWidthFull == 0 && curHeight > 0 && curHeight < displayHeight) {
            displayHeight = curHeight;
        }
        int targetWidth = -1;
        int targetHeight = -1;
        switch (mAspectRatio) {
            case SURFACE_NONE:
                targetWidth = videoWidth;
                targetHeight = videoHeight;
                break;
            case SURFACE_FILL:
                break;
            case SURFACE_ORIG:
                displayWidth = videoWidth;
                displayHeight = videoHeight;
                break;
            case SURFACE_4_3:
                targetWidth = 4;
                targetHeight = 3;
                break;
            case SURFACE_16_9:
                targetWidth = 16;
                targetHeight = 9;
                break;
            case SURFACE_16_10:
                targetWidth = 16;
                targetHeight = 10;
                break;
        }

        // Example: a 1080x600 box and a 640x480 clip: 1.8 exceeds 1.33, so the width becomes
        // 600*640/480 = 800.
        if (targetWidth > 0 && targetHeight > 0) {
            double ard = (double) displayWidth / (double) displayHeight;
            double art = (double) targetWidth / (double) targetHeight;
            if (ard > art) {
                displayWidth = (displayHeight * targetWidth) / targetHeight;
            } else {
                displayHeight = (displayWidth * targetHeight) / targetWidth;
            }
        }

        lp.width = displayWidth;
        lp.height = displayHeight;
        EdLog.e("cxs","change w h ="+lp.width+":"+lp.height);
        surface.setLayoutParams(lp);

        surface.invalidate();

        // The first fitted size becomes both the global and the full size and is not changed by
        // later clips.
        if (displayWidthGlobal == 0) {
            displayWidthGlobal = displayWidth;
            displayHeightGlobal = displayHeight;
            displayWidthFull = displayWidth;
            displayHeightFull = displayHeight;
        }
        mMediaDB.setDisplaySize(displayWidthGlobal, displayHeightGlobal);
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Music picker result: the service is stopped, the returned database replaces the current
        // one, the current clip goes back to 0 and the strip is rebound. Without a BGM entry only
        // a log line follows.
        if (FILE_RESULT_CODE == requestCode) {
            if (data != null) {
                if (data.getExtras() != null) {
                	
	                // Stopping first means the next startAudioService binds a fresh service with
	                // the new track.
	                if (audioService != null) {
	                    stopAudioService();
	                }
	                mMediaDB =
	                    (MediaDatabase) data.getSerializableExtra("serializableData");
                    SoundEntity item  = mMediaDB.getBGM();
	                mMediaDB.setCurrentClip(0);
	                mCurClip = mMediaDB.getClip();
	                mMediaDB.isExecution = true;
	                if (mAdapter != null) {
	                    mAdapter.setList(mMediaDB.getClipArray());
	                    horizontalListView.setMediaDB(mMediaDB);
	                    mAdapter.setSelectedItem(0);
	                }
                  if(item != null){
                    EdLog.e("cxs", "item.path=" + item.path);
                    EdLog.e("cxs", "start_time=" + item.start_time);
                    EdLog.e("cxs", "end_time=" + item.end_time);
                    // A track used whole gives background music parameters (0, 1) and a cut one
                    // (1, 1). Example: start 0 with end equal to the duration counts as whole; any
                    // other start or end counts as cut.
                    if (item.start_time == 0 && item.end_time == item.duration) {
                        mMediaDB.setBackgroundMusicParam(0, 1);
                    } else {
                        mMediaDB.setBackgroundMusicParam(1, 1);
                    }
                    f_video = data.getExtras().getFloat("f_video");
                    f_music = data.getExtras().getFloat("f_music");
                    Log.e("cxs", "mMediaPlayer=" + mMediaPlayer);
                    musicset_video =  data.getIntExtra("musicset_video",50);
                    musicset_voice =  data.getIntExtra("musicset_voice",50);
                  }else{
                      Log.e("cxs", "无音乐");
                  }
                }
            }
        } else if (3 == requestCode) {
            // Filter result: the mode is stored on the clip; a non-zero mode shows img_fx at alpha
            // 128 of 255, and mode 0 hides it.
            if (data == null) {
                return;
            }
            Bundle b = data.getExtras();
            if (b == null) {
                return;
            }
            int filtermode = b.getInt("filtermode");
            mCurClip.setFilterMode(filtermode);
            if (filtermode == 0) {
                img_fx.setVisibility(View.GONE);
            } else {
                img_fx.setVisibility(View.VISIBLE);
                img_fx.setAlpha(128);
            }
            Toast.makeText(context, getResources().getString(R.string.editor_fx_info),
                Toast.LENGTH_LONG).show();
        } else if (4 == requestCode) {
            // Request 4 returns the clips changed in EditorChooseActivity. Playback restarts from
            // clip 0 when any remain; otherwise the strip is hidden. No result keeps the project.
            if (data == null) {
                return;
            }
            EdLog.e("cxs", "选取图片返回");
            mMediaDB =
                (MediaDatabase)data.getSerializableExtra("serializableImgData");
            EdLog.e("cxs", "list size = " + mMediaDB.getClipArray().size());
            if (mMediaDB.getClipArray().size() > 0) {
                mAdapter.setList(mMediaDB.getClipArray());
                mMediaDB.setCurrentClip(0);
                mCurClip = mMediaDB.getClip();
                InittextEditview();
                horizontalListView.setVisibility(View.VISIBLE);
                horizontalListView.setMediaDB(mMediaDB);
                mAdapter.setSelectedItem(0);
            } else {
                horizontalListView.setVisibility(View.GONE);
            }

        }

    }



    /**
     * Without background music any service is stopped. Otherwise an unbound service is started and
     * bound with the track path and range, and a bound one is resumed; the volume is set once the
     * connection arrives.
     */
    private void startAudioService() {
        SoundEntity entity =  mMediaDB.getBGM();
        if (entity == null) {
            stopAudioService();
        } else {
            if (audioService == null) {
                // 只有选中了背景音乐才启动服务
                if (mMediaDB == null || entity == null) {
                    EdLog.e("VIDEOEDIT", "startAudioService no background music!");
                } else {
                    String musicPath = entity.path;
                    int startTime = entity.start_time;
                    int endTime = entity.end_time;
                    final Intent intent = new Intent(this, AudioService.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("path", musicPath);
                    bundle.putInt("starttime", startTime);
                    bundle.putInt("endtime", endTime);
                    intent.putExtras(bundle);
                    ComponentName compName = startService(intent);
                    if (compName == null) {
                        EdLog.e("Audio_Service", "startService() failed!");
                    }
                    // bindService's result is kept in audioBound, the flag stopAudioService
                    // checks.
                    audioBound = bindService(intent, conn, Context.BIND_AUTO_CREATE);
                }
            } else {
                audioService.resumeAudioService();
            }
        }
    }

    
    private void stopAudioService() {
        // onServiceDisconnected is not called after an explicit unbind, so the reference is
        // cleared here and a later start binds again. A bind not yet connected is undone too.
        if (audioBound) {
            Intent intent = new Intent(this, AudioService.class);
            unbindService(conn);
            stopService(intent);
            audioService = null;
            audioBound = false;
        }
    }

    /**
     * audioService becomes usable only in onServiceConnected; until then the calls guarded by a
     * null check skip the music.
     */
    private ServiceConnection conn = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioService = ((AudioService.AudioBinder) binder).getService();
            
            if (audioService != null) {
                Log.e("cxs", "mMediaDB.f_music=" + mMediaDB.f_music);
                audioService.setVolume(mMediaDB.f_music, mMediaDB.f_music);
            } 
        }
    };
    
    private boolean mDemoTesting = false;

    /**
     * Removes the banner, detaches the overlay and hides the current surface so onResume can show
     * it again and rebuild the player through surfaceCreated. A player matching the current clip's
     * type is released and the music stops.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adMobLayout != null) {
            adMobLayout.removeView(adViewLayout);
            mAdmobViewVisible = false;
        }

        fm_editor_glview.removeView(glSurfaceView);
        mTextSurfaceViewExist = false;

        if (mCurClip != null && mCurClip.mediaType == VideoEditData.IMAGE_TYPE) {
            mSurfaceViewImg.setVisibility(View.GONE);
        } else {
            if (MainActivity.useRenderScript) {
                if (mSurfaceRender != null) {
                    mSurfaceRender.onPause();
                }
                mPlayShouldClose = true;
            } else {
                mSurfaceViewDef.setVisibility(View.GONE);
            }
        }

        if (mMediaPlayer != null) {
            destroyMediaPlayer(true);
        }
        stopAudioService();
        EdLog.e("VIDEOEDIT", "EditorActivity onPause");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only after a pause, when the overlay is detached, is the current surface shown again and
        // the overlay re-added; the first resume after onCreate finds mTextSurfaceViewExist true
        // and skips this.
        if (fm_editor_glview != null && mTextSurfaceViewExist == false) {
            if (mCurClip != null && mCurClip.mediaType == VideoEditData.IMAGE_TYPE) {
                mSurfaceViewImg.setVisibility(View.VISIBLE);
            } else if (mCurClip != null && mCurClip.mediaType == VideoEditData.VIDEO_TYPE) {
                if (MainActivity.useRenderScript) {
                    initSurfaceRenderScript();
                } else {
                    mSurfaceViewDef.setVisibility(View.VISIBLE);
                }
            }
            fm_editor_glview.addView(glSurfaceView);
            mTextSurfaceViewExist = true;
        }

        // A new banner view is created each time, because onPause removed the previous one.
        if (adMobLayout != null && mAdmobViewVisible == false) {
            adViewLayout = new AdViewLayout(this, Tools.ADVIEW_KEY);
            adViewLayout.setAdViewInterface(this);
            adMobLayout.addView(adViewLayout);
            mAdmobViewVisible = true;
        }
        MobclickAgent.onResume(this);
        mPlayShouldClose = false;
    }

    @Override
    public void onDisplayAd() {

    }

    @Override
    public void onClickAd() {

    }



    /**
     * Stopping pauses the player and unbinds and stops the music service when it is connected.
     */
    @Override
    public void onStop() {
        super.onStop();
        EdLog.e("VIDEOEDIT", "EditorActivity onStop");
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }

        if (audioService != null) {
            stopAudioService();
        }
    }

    @Override
    public void draw(Canvas canvas) {

    }


    /**
     * A player running out of memory closes the screen through message 3.
     */
    @Override
    public void onOutOfMemoryError(AbsMediaPlayer mp) {
        mReplayHandler.sendEmptyMessageDelayed(3, 0);
    }

    /**
     * 0 applies an image duration to every image clip, 1 only to the current clip when it is an
     * image.
     */
    int duration_setting_type = 0;

    /**
     * Writes the duration to the image clips chosen by duration_setting_type and also sets it on
     * the current player.
     */
    private void updateDuration(int duration) {
        if (duration_setting_type == 0) {
            for (MediaClip clip : mMediaDB.getClipArray()) {
                if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
                    clip.duration = duration;
                }
            }
        } else {
            if (mCurClip != null && mCurClip.mediaType == VideoEditData.IMAGE_TYPE) {
                mCurClip.duration = duration;
            }
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.setDuration(duration);
        }
    }


    /**
     * The typed value is whole seconds from 1 to 30, multiplied by 1000. Example: 5 becomes 5000;
     * empty or 0 is invalid, 31 is too large, and a number too long for an int is treated as too
     * large.
     */
    private void inputPhotoDurationDialog() {
        LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_common_input, null);

        final Dialog dialog = new Dialog(context, R.style.Transparent);
        dialog.setContentView(layout);

        TextView title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView content = (TextView) dialog.findViewById(R.id.tv_content);
        title.setText(R.string.input_duration);
        content.setVisibility(View.GONE);

        final EditText durationText = (EditText) dialog.findViewById(R.id.et_input);
        durationText.setInputType(InputType.TYPE_CLASS_NUMBER);

        Button buttonOK = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        buttonOK.setText(R.string.ok);
        buttonOK.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String inputString = durationText.getText().toString();
                if (inputString != null && inputString.length() > 0) {
                    int inputNumber;
                    try {
                        inputNumber = Integer.parseInt(inputString);
                    } catch (NumberFormatException e) {
                        inputNumber = Integer.MAX_VALUE; // more digits than an int: too large
                    }
                    if (inputNumber <= 0) {
                        EdToast.showToast(getResources().getString(R.string.input_invalid),
                            -1, 1);
                    } else if (inputNumber > 30) {
                        EdToast.showToast(getResources().getString(R.string.input_toolarge),
                            -1, 1);
                    } else {
                        updateDuration(inputNumber * 1000);
                        EdToast.showToast(getResources()
                            .getString(R.string.set_duration_success), -1,
                            1);
                        // After a change playback restarts from clip 0 and the strip is hidden.
                        if (mMediaDB.getClipArray().size() > 0) {
                            mAdapter.setSelectedItem(0);
                            SelectClip(0);
                        }
                        dialog.dismiss();
                        horizontalListView.setVisibility(View.GONE);
                    }
                } else {
                    EdToast.showToast(getResources().getString(R.string.input_invalid),
                        -1, 1);
                }
            }
        });

        Button buttonCancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        buttonCancel.setText(R.string.cancel);
        buttonCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * which 0 targets all images, any other value only this one. Rows one to six set fixed
     * durations of 200, 600, 800, 1000, 2000 and 6000, and row seven opens the typed-value dialog;
     * the string array needs at least seven entries.
     */
    private void photoDurationOptionDialog(int which) {
        duration_setting_type = 0;

        String[] strings = context.getResources().getStringArray(R.array.duration_option_message2);
        LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_set_clip_time, null);

        final Dialog dialog = new Dialog(context, R.style.Transparent);
        dialog.setContentView(layout);
        TextView tv_set_time_title = (TextView) dialog.findViewById(R.id.tv_set_time_title);
        if (which == 0) {
            duration_setting_type = 0;
            tv_set_time_title.setText(R.string.duration_all_photo);
        } else {
            tv_set_time_title.setText(R.string.duration_this_photo);
            duration_setting_type = 1;
        }

        TextView tv_set_time_1 = (TextView) dialog.findViewById(R.id.tv_set_time_1);
        TextView tv_set_time_2 = (TextView) dialog.findViewById(R.id.tv_set_time_2);
        TextView tv_set_time_3 = (TextView) dialog.findViewById(R.id.tv_set_time_3);
        TextView tv_set_time_4 = (TextView) dialog.findViewById(R.id.tv_set_time_4);
        TextView tv_set_time_5 = (TextView) dialog.findViewById(R.id.tv_set_time_5);
        TextView tv_set_time_6 = (TextView) dialog.findViewById(R.id.tv_set_time_6);
        TextView tv_set_time_7 = (TextView) dialog.findViewById(R.id.tv_set_time_7);
        tv_set_time_1.setText(strings[0]);
        tv_set_time_2.setText(strings[1]);
        tv_set_time_3.setText(strings[2]);
        tv_set_time_4.setText(strings[3]);
        tv_set_time_5.setText(strings[4]);
        tv_set_time_6.setText(strings[5]);
        tv_set_time_7.setText(strings[6]);

        RelativeLayout rl_set_time_1 = (RelativeLayout) dialog.findViewById(R.id.rl_set_time_1);
        RelativeLayout rl_set_time_2 = (RelativeLayout) dialog.findViewById(R.id.rl_set_time_2);
        RelativeLayout rl_set_time_3 = (RelativeLayout) dialog.findViewById(R.id.rl_set_time_3);
        RelativeLayout rl_set_time_4 = (RelativeLayout) dialog.findViewById(R.id.rl_set_time_4);
        RelativeLayout rl_set_time_5 = (RelativeLayout) dialog.findViewById(R.id.rl_set_time_5);
        RelativeLayout rl_set_time_6 = (RelativeLayout) dialog.findViewById(R.id.rl_set_time_6);
        RelativeLayout rl_set_time_7 = (RelativeLayout) dialog.findViewById(R.id.rl_set_time_7);

        ImageView view1 = (ImageView) dialog.findViewById(R.id.iv_set_time_1);
        ImageView view2 = (ImageView) dialog.findViewById(R.id.iv_set_time_2);
        ImageView view3 = (ImageView) dialog.findViewById(R.id.iv_set_time_3);
        ImageView view4 = (ImageView) dialog.findViewById(R.id.iv_set_time_4);
        ImageView view5 = (ImageView) dialog.findViewById(R.id.iv_set_time_5);
        ImageView view6 = (ImageView) dialog.findViewById(R.id.iv_set_time_6);
        ImageView view7 = (ImageView) dialog.findViewById(R.id.iv_set_time_7);

       
        
        // Each preset row applies its duration, restarts from clip 0 when clips exist, closes the
        // dialog and hides the strip and seek bar.
        rl_set_time_1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int duration = 200;
                updateDuration(duration);
                EdToast.showToast(getResources().getString(R.string.set_duration_success),
                    -1, 1);
                if (mMediaDB.getClipArray().size() > 0) {
                    mAdapter.setSelectedItem(0);
                    SelectClip(0);
                }
                dialog.dismiss();
                horizontalListView.setVisibility(View.GONE);
                seekbar.setVisibility(View.GONE);
                
            }
        });
        
        rl_set_time_2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int duration = 600;
                updateDuration(duration);
                EdToast.showToast(getResources().getString(R.string.set_duration_success),
                    -1, 1);
                if (mMediaDB.getClipArray().size() > 0) {
                    mAdapter.setSelectedItem(0);
                    SelectClip(0);
                }
                dialog.dismiss();
                horizontalListView.setVisibility(View.GONE);
                seekbar.setVisibility(View.GONE);
                
            }
        });
        
        rl_set_time_3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int duration = 800;
                updateDuration(duration);
                EdToast.showToast(getResources().getString(R.string.set_duration_success),
                    -1, 1);
                if (mMediaDB.getClipArray().size() > 0) {
                    mAdapter.setSelectedItem(0);
                    SelectClip(0);
                }
                dialog.dismiss();
                horizontalListView.setVisibility(View.GONE);
                seekbar.setVisibility(View.GONE);
                
            }
        });
        
        rl_set_time_4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int duration = 1000;
                updateDuration(duration);
                EdToast.showToast(getResources().getString(R.string.set_duration_success),
                    -1, 1);
                if (mMediaDB.getClipArray().size() > 0) {
                    mAdapter.setSelectedItem(0);
                    SelectClip(0);
                }
                dialog.dismiss();
                horizontalListView.setVisibility(View.GONE);
                seekbar.setVisibility(View.GONE);
                
                
            }
        });
        
        rl_set_time_5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int duration = 2000;
                updateDuration(duration);
                EdToast.showToast(getResources().getString(R.string.set_duration_success),
                    -1, 1);
                if (mMediaDB.getClipArray().size() > 0) {
                    mAdapter.setSelectedItem(0);
                    SelectClip(0);
                }
                dialog.dismiss();
                horizontalListView.setVisibility(View.GONE);
                seekbar.setVisibility(View.GONE);
                
            }
        });
        
        rl_set_time_6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int duration = 6000;
                updateDuration(duration);
                EdToast.showToast(getResources().getString(R.string.set_duration_success),
                    -1, 1);
                if (mMediaDB.getClipArray().size() > 0) {
                    mAdapter.setSelectedItem(0);
                    SelectClip(0);
                }
                dialog.dismiss();
                horizontalListView.setVisibility(View.GONE);
                seekbar.setVisibility(View.GONE);
                
            }
        });
        
        rl_set_time_7.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                inputPhotoDurationDialog();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Pauses playback and asks whether a duration applies to all images or only this one, reusing
     * the export quality layout for its two rows.
     */
    private void setPhotoDurationDialog() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
            if (audioService != null) {
                audioService.pauseAudioService();
            }
        }
        String[] strings = context.getResources().getStringArray(R.array.duration_setting_dialog_message);
        LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_export_quality, null);

        final Dialog dialog = new Dialog(context, R.style.Transparent);
        dialog.setContentView(layout);
        TextView tv_quality1 = (TextView) dialog.findViewById(R.id.tv_export_quality_1);
        TextView tv_quality2 = (TextView) dialog.findViewById(R.id.tv_export_quality_2);

        tv_quality1.setText(strings[0]);
        tv_quality2.setText(strings[1]);

        RelativeLayout rl_quality1 = (RelativeLayout) dialog.findViewById(R.id.rl_export_quality_1);
        RelativeLayout rl_quality2 = (RelativeLayout) dialog.findViewById(R.id.rl_export_quality_2);

        ImageView view1 = (ImageView) dialog.findViewById(R.id.iv_export_quality_1);
        ImageView view2 = (ImageView) dialog.findViewById(R.id.iv_export_quality_2);
        rl_quality1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDurationOptionDialog(0);
                dialog.dismiss();
            }
        });

        rl_quality2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDurationOptionDialog(1);
                dialog.dismiss();
            }
        });

        // Cancelling resumes the video and moves the music to where the current clip starts, using
        // getPreviousClipsDuration for its index.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.start();
                }
                int position = mMediaDB.getCurrentClipIndex();
                if (audioService != null) {
                    int previousDuration = mMediaDB.getPreviousClipsDuration(position);
                    audioService.SeekAudio(previousDuration);
                }
            }
        });
        dialog.show();
    }

    /**
     * The choice is saved on the clip as its mute mode; mode 0 unmutes at the music stream's
     * maximum volume, any other mode mutes the clip's audio.
     */
    private void setVideoMuteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(R.array.editor_nomusic_dialog_message, selectedMode,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    selectedMode = which;
                    mCurClip.setMuteMode(selectedMode);
                    if (mMediaPlayer != null) {
                        if (selectedMode == 0) {
                            AudioManager am =
                                (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            int vol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            mMediaPlayer.setMute(0, vol);
                        } else {
                            mMediaPlayer.setMute(1, 0);
                        }
                    }
                    dialog.dismiss();
                }
            });
        builder.create().show();
    }

    /**
     * Offers default or square output. A choice within a second of the last accepted one is
     * ignored; otherwise it becomes exportVideoSize and export begins.
     */
    private void setVideoQualityDialog2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String videoQualityItems[] = {
                getResources().getString(R.string.export_default_size),
                getResources().getString(R.string.export_instagram_size)
        };
        builder.setSingleChoiceItems(videoQualityItems,
            selectedExportMode, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (!isFastExportDoubleClick()) {
                        exportVideoSize = which;
                        EdLog.e("cxs", "exportVideoQuality=" + exportVideoQuality);
                        dialog.dismiss();
                        entryVideoExport();
                    }
                }
            });
        builder.create().show();
    }

    /**
     * Returns the first blank region of the clip that fully contains the range, parsing its start
     * and end strings. Example: regions 0 to 2000 and 5000 to 9000 with a range of 5500 to 6000
     * return the second; null when none fits.
     */
    public HashMap<String, String> getRectMap(int timestart, int timeend) {
        ArrayList<HashMap<String, String>> list = mCurClip.getBlankRegion();
        HashMap<String, String> hashMap;
        for (int i = 0; i < list.size(); i++) {
            hashMap = list.get(i);
            int start = Integer.valueOf(hashMap.get("start"));
            int end = Integer.valueOf(hashMap.get("end"));
            if (timestart >= start && timeend <= end) {
                return hashMap;
            }
        }
        return null;
    }

    /**
     * Returns the first text, in list order, lying strictly inside the range, or null.
     */
    public TextEntity isscroll(int starttime, int endtime) {
        ArrayList<TextEntity> list = mCurClip.getTextList();
        if (list != null) {
            for (TextEntity textEntity : list) {
                if (starttime < textEntity.start_time
                    && endtime > textEntity.end_time) {
                    return textEntity;
                }
            }
        }
        return null;

    }

    /**
     * Among texts strictly inside the range returns the latest-starting one, so the min thumb can
     * be moved past its end. Example: texts 1000–2000 and 3000–4000 inside 500–6000 give the
     * second, and the thumb goes to 4010.
     */
    public TextEntity isscrollL(int starttime, int endtime) {
        TextEntity tx = null;
        ArrayList<TextEntity> list = mCurClip.getTextList();
        List<TextEntity> insideTexts = new ArrayList<TextEntity>();
        if (list != null) {
            for (TextEntity textEntity : list) {
                if (starttime < textEntity.start_time
                    && endtime > textEntity.end_time) {
                    insideTexts.add(textEntity);
                }
            }
        }
        if (insideTexts.size() != 0) {
            Collections.sort(insideTexts, new Comparator<TextEntity>() {

                @Override
                public int compare(TextEntity lhs, TextEntity rhs) {

                    return Integer.valueOf(rhs.start_time)
                        .compareTo(Integer.valueOf(lhs.start_time));
                }

            });
        }
        if (insideTexts.size() > 0) {
            tx = insideTexts.get(0);
        }


        return tx;

    }

    /**
     * Among texts strictly inside the range returns the earliest-ending one, so the max thumb can
     * be moved before its start. Example: texts 1000–2000 and 3000–4000 inside 500–6000 give the
     * first, and the thumb goes to 990.
     */
    public TextEntity isscrollR(int starttime, int endtime) {
        TextEntity tx = null;
        ArrayList<TextEntity> list = mCurClip.getTextList();
        List<TextEntity> insideTexts = new ArrayList<TextEntity>();
        if (list != null) {
            for (TextEntity textEntity : list) {
                if (starttime < textEntity.start_time
                    && endtime > textEntity.end_time) {
                    insideTexts.add(textEntity);
                }
            }
        }
        if (insideTexts.size() != 0) {
            Collections.sort(insideTexts, new Comparator<TextEntity>() {

                @Override
                public int compare(TextEntity lhs, TextEntity rhs) {

                    return Integer.valueOf(lhs.end_time)
                        .compareTo(Integer.valueOf(rhs.end_time));
                }

            });

        }
        for (TextEntity textEntity : insideTexts) {
            EdLog.e("cxs", " ssss =" + textEntity.end_time);
        }
        if (insideTexts.size() > 0) {
            tx = insideTexts.get(0);
        }

        return tx;

    }

    /**
     * Walks neighbouring texts in list order and moves a text's start back to the previous text's
     * end when the gap is under 20, overlaps included. Example: an end of 5000 followed by a start
     * of 5010 or 4990 gives a start of 5000.
     */
    public void calculateTexttime() {
        ArrayList<TextEntity> list = mCurClip.getTextList();
        if (list != null) {
            EdLog.e("cxs", "list.size()=" + (list.size() - 1));
            for (int i = 0; i < list.size() - 1; i++) {
                TextEntity textEntity = list.get(i);
                TextEntity textEntity2 = list.get(i + 1);
                if (textEntity2.start_time - textEntity.end_time < 20) {
                    textEntity2.start_time = textEntity.end_time;
                    mCurClip.updateText(textEntity2);
                }
            }
        }
    }

    private long lastClickTime;
    /**
     * True when less than a second has passed since the last accepted click; only accepted clicks
     * update lastClickTime. Example: clicks at 0, 500 and 1200 ms accept the first and third.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if ( 0 < timeD && timeD < 1000) {            
            return true;    
        }    
        lastClickTime = time;    
        return false;    
    }

    private long lastExportClickTime;
    /**
     * Same one-second guard with its own timestamp, so the export dialog choice is not blocked by
     * the export button click.
     */
    public boolean isFastExportDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastExportClickTime;
        if ( 0 < timeD && timeD < 1000) {            
            return true;    
        }    
        lastExportClickTime = time;    
        return false;    
    }
    
    
    /**
     * hasMeasured is set on the first focus change and stays true.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        hasMeasured = true;
    }

    /**
     * Builds the player on a Surface wrapping the renderer's texture the first time, and later
     * only re-targets the existing player to a new Surface.
     */
    public class RendererObserver implements InstaCamRenderer.Observer {
        @Override
        @SuppressLint("NewApi")
        public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
            try {
                if (mMediaPlayer == null) {
                    Surface surface = new Surface(surfaceTexture);
                    mCurClip = mMediaDB.getClip();
                    createMediaPlayerSurfaceTexture(mCurClip.path, surface);
                } else {
                    Surface surface = new Surface(surfaceTexture);
                    mMediaPlayer.setDisplaySurface(surface);
                }
            } catch (final Exception ex) {
                // The toast is posted with runOnUiThread so it is shown from the UI thread,
                // whichever thread delivers this callback.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(EditorActivity.this, ex.getMessage(), Toast.LENGTH_LONG)
                            .show();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The add button opens EditorChooseActivity with request 4. The strip shows mMediaDB's clips;
     * tapping an item jumps to that clip, and deleting the playing clip jumps to the same index,
     * or 0 when it was the last.
     */
    public void initAddImg() {
        bt_add_img = (Button) findViewById(R.id.bt_add_img);
        bt_add_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(EditorActivity.this, EditorChooseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("serializableImgData", mMediaDB);
                intent.putExtra("type", "output");
                intent.putExtras(bundle);
                startActivityForResult(intent, 4);
            }
        });
        horizontalListView = (HorizontalListView) findViewById(R.id.hs_listview);
        mAdapter = new mBaseAdapter(this);
        mAdapter.setList(mMediaDB.getClipArray());
        horizontalListView.setAdapter(mAdapter);
        horizontalListView.setMediaDB(mMediaDB);
        horizontalListView.setBarHeight(MainActivity.statusBarHeight);
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.setSelectedItem(position);
                SelectClip(position);
            }
        });
        horizontalListView.setDeleteListener(new HorizontalListView.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                // Example: with three clips and clip 2 playing, deleting it leaves two clips, so
                // position 2 becomes 0.
                if (position == mMediaDB.getCurrentClipIndex()) {
                    if (position >= mMediaDB.getClipArray().size()) {
                        position = 0;
                    }
                    Log.e("cxs", "position=" + position);
                    mAdapter.setSelectedItem(position);
                    SelectClip(position);
                }
            }
        });
        fm_delete = (FrameLayout) findViewById(R.id.ed_fm_delete);
        horizontalListView.setDelete(fm_delete, false);
    }

    /**
     * Width and height from the last FfmpegApi probe; 0 until changeSurfaceSize probes a clip, in
     * which case export falls back to the display size.
     */
    private int mRealWidth;
    private int mRealHeight;

    String[] muteMode;
    private int selectedMode;
    private int selectedExportMode;

    /**
     * Stores the chosen mute mode index in selectedMode, the value setVideoMuteDialog preselects.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            selectedMode = pos;
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    /**
     * Orders maps by their lastmodified value, newest first; values must parse as long. Equal
     * numbers fall back to string order: "05" and "5" are equal as numbers and "05" sorts first.
     */
    public class ComparatorHashMap implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            HashMap<String, String> map1 = (HashMap<String, String>) lhs;
            HashMap<String, String> map2 = (HashMap<String, String>) rhs;

            String x1 = map1.get("lastmodified");
            String x2 = map2.get("lastmodified");

            Long num = Long.valueOf(x1);
            Long num2 = Long.valueOf(x2);

            // 逆序
            int flag = num2.compareTo(num);
            if (flag == 0) {
                flag = map1.get("lastmodified").compareTo(map2.get("lastmodified"));
            }
            return flag;
        }
    }


    /**
     * One colour swatch per entry; getView inflates a fresh view on each call and parses the
     * stored drawable string back to a resource id.
     */
    public class SlidingAdapter extends BaseAdapter {

        private final Context context;
        private List<HashMap<String, String>> list;

        public SlidingAdapter(Context context) {

            this.context = context;
        }

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public Map<String, String> getItem(int location) {
            return list.get(location);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        public void setList(List<HashMap<String, String>> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int location, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.editor_color_slidingview_item, null);
            ImageView image = (ImageView) view.findViewById(R.id.itemImage);

            HashMap<String, String> map = (HashMap<String, String>) getItem(location);
            int resid = Integer.valueOf(map.get("drawable"));
            image.setBackgroundResource(resid);
            return view;
        }
    }

    /**
     * Lists each map's "font" string as text, inflating a fresh view per call.
     */
    public class SlidingFontAdapter extends BaseAdapter {

        private final Context context;
        private List<HashMap<String, String>> list;

        public SlidingFontAdapter(Context context) {

            this.context = context;
        }

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public Map<String, String> getItem(int location) {
            return list.get(location);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        public void setList(List<HashMap<String, String>> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int location, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.editor_text_slidingview_item, null);
            TextView txsize = (TextView) view.findViewById(R.id.itemfont);

            String fontsize = getItem(location).get("font");
            txsize.setText(fontsize);
            return view;
        }
    }


    /**
     * Each entry supplies a drawable id string for the image and a label under "text".
     */
    public class SlidingFxAdapter extends BaseAdapter {

        private final Context context;
        private List<HashMap<String, String>> list;

        public SlidingFxAdapter(Context context) {

            this.context = context;
        }

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public Map<String, String> getItem(int location) {
            return list.get(location);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        public void setList(List<HashMap<String, String>> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int location, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.editor_slidingview_item, null);
            ImageView image = (ImageView) view.findViewById(R.id.itemImage);
            TextView textView = (TextView) view.findViewById(R.id.itemText);

            HashMap<String, String> map = (HashMap<String, String>) getItem(location);
            int resid = Integer.valueOf(map.get("drawable"));
            image.setBackgroundResource(resid);
            textView.setText(map.get("text"));
            return view;
        }
    }

    /**
     * RenderScript counterpart of hiding the default surface: pauses and hides the renderer, then
     * runs the same steps as surfaceDestroyed, including message 0 when a clip change is pending.
     */
    private void setSurfaceRenderUnVisible() {
        mSurfaceRender.onPause();
        mSurfaceRender.makeVisible(false);
        destroyMediaPlayer(true);
        if (glSurfaceView != null) {
            glSurfaceView.releaseRenderBitmap();
        }
        if (mChangingVideo) {
            mChangingVideo = false;
            mReplayHandler.sendEmptyMessageDelayed(0, 0);
        }

    }

    /**
     * Jumps to a clip: the surface of the clip still playing is hidden with mChangingVideo set, so
     * its destroy path posts message 0 and mReplayHandler loads the chosen position. The music
     * moves to where that clip starts in the project.
     */
    public void SelectClip(int position) {
        mCurClip = mMediaDB.getClip();
        if (mCurClip == null) {
            mMediaDB.setCurrentClip(0);
            mCurClip = mMediaDB.getClip();
        }
        // The index changes only after mCurClip was read, so the surface hidden below belongs to
        // the clip being left.
        mMediaDB.setCurrentClip(position);
        mChangingVideo = true;
        if (mCurClip.mediaType == VideoEditData.VIDEO_TYPE) {
            if (MainActivity.useRenderScript && mCurClip.mediaType == VideoEditData.VIDEO_TYPE) {
                setSurfaceRenderUnVisible();
            } else {
                mSurfaceViewDef.setVisibility(View.GONE);
            }
        } else {
            mSurfaceViewImg.setVisibility(View.GONE);
        }
        mMediaPlayerStarted = false;

        if (audioService != null) {
            int previousDuration = mMediaDB.getPreviousClipsDuration(position);
            audioService.SeekAudio(previousDuration);
        }
        if (glSurfaceView != null) {
            glSurfaceView.resetTextRenderState();
        }
        mMediaDB.isExecution = true;
    }


    /**
     * Puts the current clip's text strip into fm_text_edit, creating and caching it by clip hash
     * the first time. A tap in add mode on a blank slot clears the selection, places a short range
     * at that slot on the bar and opens the title dialog. The listener returns true, consuming
     * every touch on the strip.
     */
    public void InittextEditview() {
        texteditview = map_text_edit.get(String.valueOf(mCurClip.hashCode()));
        Log.e("cxs", "mCurClip.hashCode()="+mCurClip.hashCode());
        if (texteditview == null) {
            texteditview = new TextEditView(context);


					map_text_edit.put(String.valueOf(mCurClip.hashCode()), texteditview);


        }
        texteditview.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        fx = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:

                        float nx = event.getX() - fx;
                        // 小于10转入添加字幕功能
                        if (Math.abs(nx) < 10) {
                            // Only taps count while the strip shows add rectangles; getRectMap
                            // returns null when the tap misses every slot.
                            if (texteditview.isAddShowrect()) {

                                HashMap<String, Float> rect_map = texteditview.getRectMap(event.getX());
                                if (rect_map != null) {
                                    findtext = null;


                                    rc_min = rect_map.get("rect_x1");
                                    rc_max = rect_map.get("rect_x2");
                                    float y = (float) rangeseekBar_text.screenToNormalized(rc_min);


                                    // Example: a slot starting at normalized 0.3 gives a range of
                                    // 0.3001 to 0.35.
                                    rangeseekBar_text.setMinMaxValue(y + 0.0001, (y + 0.05));
                                    texteditview.removeRect();
                                    rangeseekBar_text.setVisibility(View.VISIBLE);
                                    textDialog();
                                }



                            }

                        }





                    default:

                    break;
                }

                return true;
            }
        });
        fm_text_edit.removeAllViews();
        fm_text_edit.addView(texteditview);
    }


    /**
     * Moves between two images without hiding the image surface: the overlay bitmap is released
     * and, when a change is pending, message 0 makes selectMediaPlayerNew reload the same image
     * player.
     */
    public void PlayImg(MediaClip mediaClip) {

        if (glSurfaceView != null) {
            glSurfaceView.releaseRenderBitmap();
        }
        if (mChangingVideo) {
            mChangingVideo = false;
            mReplayHandler.sendEmptyMessageDelayed(0, 0);
        }

    }

}
