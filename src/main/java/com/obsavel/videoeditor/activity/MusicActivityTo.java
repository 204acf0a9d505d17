/*
 * Lets the user choose, trim and replace the background track of the MediaDatabase received in the
 * launching intent, either from the device audio library listed here or through a separate file
 * picker. onCreate reads the database and volume split, fills mlist from MediaStore, binds it
 * through NetableSimpleAdapter, and restores the bottom panel from any stored background track.
 * Each row map keeps its view state as the strings "true"/"false" under "type" (expanded) and
 * "isplay" (play icon); click handlers rewrite them and call notifyDataSetChanged so the adapter
 * redraws. One MediaPlayer is shared by row previews, range seeking and picker results. The back
 * button and the back key both return the database and volume split to the caller with result code
 * 1.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.movisoft.videoeditor.R;
import com.obsavel.videoeditor.adapter.NetableSimpleAdapter;
import com.obsavel.videoeditor.adapter.NetableSimpleAdapter.ItemSetters;
import com.obsavel.videoeditor.tool.EdLog;
import com.obsavel.videoeditor.tool.MusicRangeSeekBar;
import com.obsavel.videoeditor.tool.MusicRangeSeekBar.OnMusicLeftRangeSeekBarChangeListener;
import com.obsavel.videoeditor.tool.MusicRangeSeekBar.OnMusicRangeSeekBarChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * Description:显示本地音乐列表界面
 **/
public class MusicActivityTo extends Activity {
    /**
     * Serves both as the result code sent back to the editor and as the request code for the file
     * picker: startActivityForResult passes it, and onActivityResult matches requestCode against
     * it.
     */
    public static final int FILE_RESULT_CODE = 1;
    // 返回
    private Button bt_back;
    // 确定
    private Button bt_ok;
    // 列出所有音频
    private ListView listView;
    /**
     * Holds this activity so the anonymous listeners can build intents, toasts and the dialog with
     * it.
     */
    private Context context;
    // 加载所有的音频的信息
    private List<HashMap<String, String>> mlist = new ArrayList<HashMap<String, String>>();
    // 要展开的音频的实体
    private List<Integer> mOpenItem = new ArrayList<Integer>();
    // 媒体播放者
    private MediaPlayer mediaPlayer;
    // 歌曲的名字，时间，音频的路径
    private String name, time, path;
    // 播放的音频的开始时间
    private int music_start;
    // 播放的音频的结束时间
    private int music_end;

    /**
     * Created in netRequest; the click handlers set up in init dereference it, which works because
     * onCreate runs init and then netRequest before any click can be delivered.
     */
    NetableSimpleAdapter netableSimpleAdapter;
    /**
     * Set true by play's prepared callback and false by pause and by stop.
     */
    private boolean isplay;
    /**
     * Path recorded by play's prepared callback for the track it started.
     */
    private String isplaypath = "";
    // 媒体信息
    private MediaDatabase mMediaDB = null;

    private FrameLayout fm_bottom;
    /**
     * Bottom panel showing the chosen track; each place that shows it hides tx_music_info, and the
     * delete button does the reverse.
     */
    LinearLayout ln_music_add;
    TextView tx_music_add_name;
    TextView tx_music_add_time;
    Button bt_music_delete;
    Button bt_music_set;
    TextView tx_music_info;
    /**
     * Trim bounds in milliseconds kept as decimal strings; the add button parses them back with
     * Integer.parseInt before storing them, and delete clears them to empty strings.
     */
    private String starttime;
    private String endtime;

    // 视频声音大小百分比
    private int musicset_video = 50;
    // 音乐声音大小百分比
    private int musicset_voice = 50;

    /**
     * Volume fractions from 0.0 to 1.0 derived from the dialog seek bar, progress / 100 for video
     * and (100 - progress) / 100 for music, copied into the database when the dialog is confirmed.
     */
    private float f_video;
    private float f_music;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity);
        context = this;
        // The launching intent must carry a MediaDatabase under "serializableData", since getBGM
        // is called on it below with no null check.
        mMediaDB = (MediaDatabase) (getIntent()
                .getSerializableExtra("serializableData"));
        // The split defaults to 50/50 when the extras are absent; the dialog later sets the two
        // values as progress and 100 - progress.
        musicset_video = getIntent().getIntExtra("musicset_video", 50);
        musicset_voice = getIntent().getIntExtra("musicset_voice", 50);
        // Order matters: the player must exist before the row setter reads its duration, and init
        // must bind the views before netRequest attaches the adapter to the list and before the
        // restore code below writes to the bottom panel.
        initMediaPlayer();
        init();
        netRequest();
        SoundEntity item = mMediaDB.getBGM();
        if (item != null) {
            String mpath = item.path;
            // Finds the display name by matching the stored path against the MediaStore rows; when
            // no row matches, as for a file chosen through the picker, name keeps its earlier
            // value, which is null on a fresh start.
            for (int i = 0; i < mlist.size(); i++) {
                HashMap<String, String> hashMap = mlist.get(i);
                if (mpath.equals(hashMap.get("path"))) {
                    name = hashMap.get("name");
                    break;
                }
            }
            tx_music_add_name.setText(name);
            // Shows the trimmed length, e.g. start 15000 and end 75000 ms give toTime(60000) =
            // "01:00".
            tx_music_add_time.setText(toTime(item.end_time - item.start_time));
            tx_music_info.setVisibility(View.GONE);
            // Restores the same fields the add button sets, so the screen state matches a fresh
            // selection.
            starttime = String.valueOf(item.start_time);
            endtime = String.valueOf(item.end_time);
            path = item.path;
            ln_music_add.setVisibility(View.VISIBLE);
            tx_music_info.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the views and wires the click handlers; it only registers listeners, so the adapter
     * they use can be created afterwards by netRequest.
     */
    public void init() {

        bt_back = (Button) findViewById(R.id.bt_music_back);
        bt_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops any preview and returns the database, possibly edited here, together with
                // the current volume split under FILE_RESULT_CODE; onKeyDown builds the same
                // result for the back key.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                Intent data = new Intent(context, EditorActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("serializableData", mMediaDB);
                data.putExtras(bundle);
                data.putExtra("musicset_video", musicset_video);
                data.putExtra("musicset_voice", musicset_voice);
                setResult(FILE_RESULT_CODE, data);
                finish();
            }
        });
        bt_ok = (Button) findViewById(R.id.bt_music_ok);
        bt_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Collapses every row and marks it not playing before opening the picker, so no
                // expanded row or pause icon is left over when the list is redrawn; the picker
                // answers through onActivityResult with result 2 or 3.
                for (int i = 0; i < netableSimpleAdapter.getCount(); i++) {
                    HashMap<String, String> hashMap = (HashMap<String, String>) netableSimpleAdapter
                            .getItem(i);
                    hashMap.put("type", "false");
                    hashMap.put("isplay", "false");
                }
                netableSimpleAdapter.notifyDataSetChanged();
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                Intent intent = new Intent(context, TrimFileManager.class);
                Bundle b = new Bundle();
                b.putString("type", String.valueOf(7));
                intent.putExtras(b);
                startActivityForResult(intent, FILE_RESULT_CODE);
            }
        });

        listView = (ListView) findViewById(R.id.choosevideo_listview);
        LayoutInflater fontInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = fontInflater.inflate(
                R.layout.choosevideo_listview_hearview, null);
        // The header takes list position 0, so positions given to onItemClick are one higher than
        // the adapter indexes of the rows.
        listView.addHeaderView(header);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int postion, long id) {
                // 点击列表头部时打开文件选择界面
                if (postion == 0) {
                    // Same reset-and-open sequence as the OK button.
                    for (int i = 0; i < netableSimpleAdapter.getCount(); i++) {
                        HashMap<String, String> hashMap = (HashMap<String, String>) netableSimpleAdapter
                                .getItem(i);
                        hashMap.put("type", "false");
                        hashMap.put("isplay", "false");
                    }
                    netableSimpleAdapter.notifyDataSetChanged();
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                    }
                    Intent intent = new Intent(context, TrimFileManager.class);
                    Bundle b = new Bundle();
                    b.putString("type", String.valueOf(7));
                    intent.putExtras(b);
                    startActivityForResult(intent, FILE_RESULT_CODE);
                }
                EdLog.e("cxs", "listView - press postion " + postion);
            }
        });

        fm_bottom = (FrameLayout) findViewById(R.id.fm_music_bottom);
        ln_music_add = (LinearLayout) findViewById(R.id.ln_music_add);
        tx_music_add_name = (TextView) findViewById(R.id.tx_music_add_name);
        tx_music_add_time = (TextView) findViewById(R.id.tx_music_add_time);
        bt_music_delete = (Button) findViewById(R.id.bt_music_delete);
        bt_music_delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the selection in both the screen fields and the database; when no
                // background track is stored only the fields change.
                ln_music_add.setVisibility(View.GONE);
                tx_music_info.setVisibility(View.VISIBLE);
                starttime = "";
                endtime = "";
                path = "";
                SoundEntity item = mMediaDB.getBGM();
                if (item != null) {
                    mMediaDB.deleteBGM(item);
                }
                // Only a playing player is stopped, so an idle or already stopped one is left as
                // it is.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            }
        });
        bt_music_set = (Button) findViewById(R.id.bt_music_set);
        bt_music_set.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupMusicSetDialog();
            }
        });
        tx_music_info = (TextView) findViewById(R.id.tx_music_info);
    }

    public void initMediaPlayer() {
        // 获取系统的媒体播放器
        mediaPlayer = new MediaPlayer();

    }

    /**
     * Loads a new source into the shared player: stop and reset return it to the idle state that
     * setDataSource needs, then prepare loads the file synchronously. Start, the duration and the
     * isplay fields are set in the prepared callback. Any exception, such as an unreadable path,
     * is only printed.
     */
    private void play(final String path) {
        try {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    music_end = mediaPlayer.getDuration();
                    isplay = true;
                    isplaypath = path;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        mediaPlayer.pause();
        isplay = false;
    }

    /**
     * isplay is cleared only when the player was actually playing.
     */
    public void stop() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            isplay = false;
        }
    }

    /**
     * Loads the device audio into mlist, binds it to the list through NetableSimpleAdapter with
     * name and time mapped to the row labels, and installs the per-row setter that the adapter
     * calls with a row view and its position.
     */
    public void netRequest() {

        // 获取系统的音频文件信息并存储到集合mlist里面
        getMusicFile(mlist);

        // 建立一个适配器NetableSimpleAdapter 将mlist的链表转到listview中显示
        netableSimpleAdapter = new NetableSimpleAdapter<HashMap<String, String>>(
                context, mlist, R.layout.music_listview_item,
                new String[]{"name", "time"}, new int[]{
                R.id.tx_music_item_name, R.id.tx_music_item_time});
        netableSimpleAdapter.setMusicItemview(true);
        // 列表显示关联适配器
        listView.setAdapter(netableSimpleAdapter);
        // The adapter also listens to scrolling; the direct onScroll call passes it first item 0
        // with visible and total counts equal to the row count, before any real scroll happens.
        listView.setOnScrollListener(netableSimpleAdapter);
        netableSimpleAdapter.onScroll(listView, 0,
                netableSimpleAdapter.getCount(), netableSimpleAdapter.getCount());
        // 适配器的item的设置
        netableSimpleAdapter.setItemSettings(new ItemSetters() {
            // Rebinds every listener on the row view each time it runs, so the handlers capture
            // this position and its row map.
            public void setting(final View v, final int position) {
                final TextView tx_music_start = (TextView) v
                        .findViewById(R.id.tx_music_1);
                final TextView tx_music_end = (TextView) v
                        .findViewById(R.id.tx_music_2);
                tx_music_start.setText("00:00");
                // The end label reads the shared player's duration, which belongs to whatever
                // track it last loaded.
                tx_music_end.setText(toTime(mediaPlayer.getDuration()));
                final MusicRangeSeekBar<Number> rangeseekBar = (MusicRangeSeekBar<Number>) v
                        .findViewById(R.id.music_rangeseekbar);

                // Slider values are treated as percents of the loaded track: e.g. with a 200000 ms
                // track, min 25 and max 80 give music_start 50000 and music_end 160000, shown as
                // "00:50" and "02:40". music_start and music_end are fields shared by all rows, so
                // the last slider moved sets them.
                rangeseekBar
                        .setOnRangeSeekBarChangeListener(new OnMusicRangeSeekBarChangeListener<Number>() {

                            @Override
                            public void rangeSeekBarValuesChanged(
                                    MusicRangeSeekBar<Number> rangeSeekBar,
                                    Number minValue, Number maxValue) {
                                // handle changed range values
                                music_start = (int) (mediaPlayer.getDuration() * (minValue
                                        .floatValue() / 100.0f));
                                tx_music_start
                                        .setText("" + toTime(music_start));

                                music_end = (int) (mediaPlayer.getDuration() * (maxValue
                                        .floatValue() / 100.0f));
                                tx_music_end.setText("" + toTime(music_end));
                                EdLog.e("cxs", "minValue=" + minValue.floatValue() + "maxValue=" + maxValue.floatValue());
                            }
                        });
                // Moving only the left thumb updates the start the same way and also seeks the
                // player to it.
                rangeseekBar
                        .setOnLeftRangeSeekBarChangeListener(new OnMusicLeftRangeSeekBarChangeListener<Number>() {
                            @Override
                            public void rangeLeftSeekBarValuesChanged(
                                    MusicRangeSeekBar<Number> rangeSeekBar,
                                    Number minValue) {
                                music_start = (int) (mediaPlayer.getDuration() * (minValue
                                        .floatValue() / 100.0f));
                                tx_music_start
                                        .setText("" + toTime(music_start));
                                mediaPlayer.seekTo(music_start);
                            }
                        });

                LinearLayout ln = (LinearLayout) v.findViewById(R.id.header);
                // Toggles this row: an expanded row collapses and the player stops, a collapsed
                // one expands and starts previewing its file, and every other row is collapsed, so
                // at most one row is open after the click.
                ln.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View itemview) {
                        for (int i = 0; i < netableSimpleAdapter.getCount(); i++) {
                            HashMap<String, String> hashMap = (HashMap<String, String>) netableSimpleAdapter
                                    .getItem(i);
                            if (i == position) {
                                if (hashMap.get("type").equals("true")) {
                                    hashMap.put("type", "false");
                                    mediaPlayer.stop();
                                    hashMap.put("isplay", "false");
                                } else {
                                    hashMap.put("type", "true");
                                    play(hashMap.get("path"));
                                    hashMap.put("isplay", "true");
                                }
                            } else {
                                hashMap.put("type", "false");
                                hashMap.put("isplay", "false");

                            }
                        }

                        netableSimpleAdapter.notifyDataSetChanged();
                    }

                });
                final Button btstart = (Button) v
                        .findViewById(R.id.bt_music_item_play);
                // The row map captured here is what the add button and the visibility checks below
                // read.
                final HashMap<String, String> hashMap = (HashMap<String, String>) netableSimpleAdapter
                        .getItem(position);
                LinearLayout footer = (LinearLayout) v
                        .findViewById(R.id.footer);

                final Button button = (Button) v
                        .findViewById(R.id.bt_music_item_add);
                // Takes the trim range from the shared music_start and music_end, rejects with a
                // toast any file whose extension from Tools.getExtNameFromPath is null or not mp3,
                // aac, 3ga, m4a or 3gp, then shows the choice in the bottom panel, collapses the
                // row and stops the preview.
                button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        starttime = String.valueOf(music_start);
                        endtime = String.valueOf(music_end);
                        path = hashMap.get("path");
                        name = hashMap.get("name");
                        time = hashMap.get("time");
                        String extName = Tools.getExtNameFromPath(path);
                        if (extName == null
                                || !(extName.equals("mp3")
                                || extName.equals("aac")
                                || extName.equals("3ga")
                                || extName.equals("m4a") || extName
                                .equals("3gp"))) {
                            Toast.makeText(context,
                                    "Not supported audio format!",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ln_music_add.setVisibility(View.VISIBLE);
                        tx_music_add_name.setText(name);
                        tx_music_add_time.setText(toTime(music_end - music_start));
                        tx_music_info.setVisibility(View.GONE);
                        hashMap.put("type", "false");
                        hashMap.put("isplay", "false");
                        netableSimpleAdapter.notifyDataSetChanged();
                        mediaPlayer.stop();
                        // Only one background track is kept: an existing one is updated in place,
                        // otherwise one is added, with the full length of the loaded track as the
                        // fourth argument.
                        SoundEntity item = mMediaDB.getBGM();
                        if (item == null) {
                            mMediaDB.addBGM(path,
                                    Integer.parseInt(starttime),
                                    Integer.parseInt(endtime),
                                    mediaPlayer.getDuration(), false);
                        } else {
                            item.path = path;
                            item.start_time = Integer.parseInt(starttime);
                            item.end_time = Integer.parseInt(endtime);
                            mMediaDB.updateBGM(item);
                        }
                    }
                });

                // Row views follow the map: an expanded row shows the slider footer and add button
                // and calls setMinMaxValue(0.0, 1.0) on every redraw, while "isplay" picks the
                // pause or play icon.
                if (hashMap.get("type").equals("true")) {
                    footer.setVisibility(View.VISIBLE);
                    button.setVisibility(View.VISIBLE);
                    rangeseekBar.setMinMaxValue(0.0,
                            1.0);
                } else {
                    footer.setVisibility(View.GONE);
                    button.setVisibility(View.GONE);
                }
                if (hashMap.get("isplay").equals("true")) {
                    btstart.setBackgroundResource(R.drawable.ve_music_pause);
                } else {
                    btstart.setBackgroundResource(R.drawable.ve_music_play);
                }

            }
        });

    }

    /**
     * 这个方法通过一个Cursor来获取音频信息，然后存入传入的链表
     *
     * @param list
     */
    private void getMusicFile(List<HashMap<String, String>> list) {
        // Queries all external audio with every column, sorted by title; a null cursor only gets a
        // toast and leaves the list unchanged.
        Cursor mAudioCursor = this
                .getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
                        null, "title");
        if (mAudioCursor == null) {
            // 显示无音频提示
            Toast.makeText(context,
                    getResources().getString(R.string.nomusic_info),
                    Toast.LENGTH_SHORT).show();

        } else {
            // 如果有音频文件将数据存入到list里面
            for (int i = 0; i < mAudioCursor.getCount(); i++) {
                // The cursor starts before the first row, so one moveToNext per counted row visits
                // rows 0 to count - 1.
                mAudioCursor.moveToNext();

                int indexName = mAudioCursor
                        .getColumnIndex(MediaStore.Audio.Media.TITLE);
                int indexTime = mAudioCursor
                        .getColumnIndex(MediaStore.Audio.Media.DURATION);
                int indexPath = mAudioCursor
                        .getColumnIndex(MediaStore.Audio.Media.DATA);
                String Name = mAudioCursor.getString(indexName);
                int time = mAudioCursor.getInt(indexTime);
                String musicpath = mAudioCursor.getString(indexPath);
                HashMap<String, String> nowMap = new HashMap<String, String>();
                nowMap.put("name", Name);
                // Durations are stored already formatted, e.g. 245000 ms becomes "04:05".
                nowMap.put("time", toTime(time));
                nowMap.put("path", musicpath);
                // Every row starts collapsed and not playing; both keys must be present, because
                // the row setter calls equals on their values without null checks.
                nowMap.put("type", "false");
                nowMap.put("isplay", "false");
                // Paths ending in ".ogg" are left out of the list.
                if (!musicpath.endsWith(".ogg"))
                    list.add(nowMap);
            }
            mAudioCursor.close();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player's native resources, after which the player must not be used again.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Stops any preview when the screen is hidden; play and the picker result both stop and
        // reset the player before loading a new source.
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * 毫秒时间转换为 mm:ss 字符串
     *
     * @param time
     * @return
     */
    public String toTime(int time) {

        // Integer division truncates, e.g. 61999 ms becomes 61 s and "01:01". Minutes wrap at 60,
        // so 3723000 ms (62 min 3 s) shows "02:03".
        time /= 1000;
        int minute = time / 60;
        int second = time % 60;
        minute %= 60;
        return String.format("%02d:%02d", minute, second);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stops the preview and sends the same result as the back button before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            Intent data = new Intent(context, EditorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("serializableData", mMediaDB);
            data.putExtras(bundle);
            data.putExtra("musicset_video", musicset_video);
            data.putExtra("musicset_voice", musicset_voice);
            setResult(FILE_RESULT_CODE, data);
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 2 means a file picked to preview here: it plays and becomes the whole-length
        // background music. Result 3 means a file picked to use at once: it is stored and this
        // screen closes. Any other code is ignored. An empty or null "file" changes nothing, and
        // one that the player cannot load only gets a toast.
        if (FILE_RESULT_CODE == requestCode) {
            // Result 2 plays the file at once and stores it with start 0 and end equal to its full
            // duration, e.g. a 180000 ms track is shown as "03:00".
            if (resultCode == 2) {
                String title = data.getStringExtra("title");
                String file = data.getStringExtra("file");
                if (file == null || file.equals("")) {
                    return;
                }

                try {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(file);
                    // prepare is synchronous, so getDuration below is valid once it returns; a
                    // failure returns before the panel or database change.
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (Exception e) {
                    Toast.makeText(context, "Not supported audio format!", Toast.LENGTH_SHORT).show();
                    return;
                }

                ln_music_add.setVisibility(View.VISIBLE);
                tx_music_add_name.setText(title);
                tx_music_add_time.setText(toTime(mediaPlayer.getDuration()));
                tx_music_info.setVisibility(View.GONE);
                SoundEntity item = mMediaDB.getBGM();
                if (item == null) {
                    mMediaDB.addBGM(file,
                            0,
                            mediaPlayer.getDuration(),
                            mediaPlayer.getDuration(), false);
                } else {
                    item.path = file;
                    item.start_time = 0;
                    item.end_time = mediaPlayer.getDuration();
                    mMediaDB.updateBGM(item);
                }
            } else if (resultCode == 3) {
                // Result 3 stores the file the same way, from 0 to its full duration, without
                // playing it or touching the panel, then hands the database back to the editor.
                String title = data.getStringExtra("title");
                String file = data.getStringExtra("file");
                if (file == null || file.equals("")) {
                    return;
                }
                try {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(file);
                    mediaPlayer.prepare();
                } catch (Exception e) {
                    Toast.makeText(context, "Not supported audio format!", Toast.LENGTH_SHORT).show();
                    return;
                }
                SoundEntity item = mMediaDB.getBGM();
                if (item == null) {
                    mMediaDB.addBGM(file,
                            0,
                            mediaPlayer.getDuration(),
                            mediaPlayer.getDuration(), false);
                } else {
                    item.path = file;
                    item.start_time = 0;
                    item.end_time = mediaPlayer.getDuration();
                    mMediaDB.updateBGM(item);
                }
                Intent data2 = new Intent(context, EditorActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("serializableData", mMediaDB);
                data2.putExtras(bundle);
                // This path returns result 2 with the media database and, as the back paths do,
                // the volume split.
                data2.putExtra("musicset_video", musicset_video);
                data2.putExtra("musicset_voice", musicset_voice);
                setResult(2, data2);
                finish();
            }
        }
    }

    /**
     * 弹出音量设置框
     */
    private void popupMusicSetDialog() {
        // One seek bar splits volume between video and music: progress is the video percent and
        // 100 - progress the music percent, e.g. progress 30 shows 30% video and 70% music.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_voiceset, null);
        final Dialog dialog = new Dialog(context, R.style.Transparent);
        dialog.setContentView(layout);
        MusicActivityTo.setDimAmount(dialog, 0.7f);
        final TextView tx_video = (TextView) dialog
                .findViewById(R.id.tx_voice_musicset1);
        final TextView tx_voice = (TextView) dialog
                .findViewById(R.id.tx_voice_musicset2);
        tx_video.setText(String.valueOf(musicset_video) + "%");
        tx_voice.setText(String.valueOf(musicset_voice) + "%");
        final SeekBar voice_seekbar = (SeekBar) dialog
                .findViewById(R.id.voice_seekbar);
        voice_seekbar.setMax(100);
        // Starts at the saved video share, so reopening the dialog shows the last confirmed split.
        voice_seekbar.setProgress(musicset_video);
        voice_seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    // On release the music share is applied at once to the preview player, e.g.
                    // progress 30 gives curPos 70 and volume 0.7; a share of 0 (progress 100) gets
                    // a toast and the bar and both labels go back to 50/50.
                    float curPos = 100 - seekBar.getProgress();
                    if (curPos <=0) {
                        Toast.makeText(context ,getResources().getString(R.string.invalid_volume_setting1),Toast.LENGTH_LONG).show();
                        voice_seekbar.setProgress(50);
                        curPos = 50;
                        tx_video.setText(String.valueOf(50) + "%");
                        tx_voice.setText(String.valueOf(50)+"%");
                    }
                    f_music = curPos;
                    f_music = f_music / 100;
                    mediaPlayer.setVolume(f_music, f_music);
                    Log.e("cxs", "f_voice=" + f_music);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                Log.e("cxs", "music_set_progress=" + progress);
                // Only user drags update the labels, so the setProgress(50) reset, which arrives
                // with fromUser false, relies on the release handler to set them.
                if (fromUser) {

                    tx_video.setText(String.valueOf(progress) + "%");
                    tx_voice.setText(String.valueOf(100 - progress) + "%");

                }

            }
        });
        Button button = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Commits the split, e.g. progress 40 stores musicset_video 40, musicset_voice 60,
                // f_video 0.4 and f_music 0.6 on the database; cancel leaves the saved split and
                // the database values as they were.
                musicset_video = voice_seekbar.getProgress();
                musicset_voice = 100 - voice_seekbar.getProgress();
                f_music = 100 - voice_seekbar.getProgress();
                f_music = f_music / 100;
                f_video = voice_seekbar.getProgress();
                f_video = f_video / 100;
                mMediaDB.f_music = f_music;
                mMediaDB.f_video = f_video;
                dialog.dismiss();
            }
        });

        Button button2 = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        button2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Sets how dark the area behind the dialog becomes, 0.7 for the volume dialog; the edited
     * attributes reach the window through setAttributes.
     */
    public static void setDimAmount(Dialog dialog, float dimAmount) {
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = dimAmount;
        dialog.getWindow().setAttributes(lp);
    }
}
