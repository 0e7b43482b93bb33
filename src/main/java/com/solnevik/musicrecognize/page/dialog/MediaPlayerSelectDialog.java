/*
 * Bottom sheet that shows one icon for each streaming service the recognized song has an id for,
 * and opens the song there on click. setMusicResult must be called before show, because onCreate
 * builds the icons from the stored result at once. Each icon carries its MediaItem as a view tag.
 * onClick opens web uris in a browser, launches any other uri as a package name, then dismisses
 * with PickerBaseDialog's slide-out. The static getInstalledPlayers builds MediaItems for music
 * apps found on the device, with package names as uris.
 */
package com.solnevik.musicrecognize.page.dialog;

import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnevik.musicrecognize.R;
import com.solnevik.musicrecognize.core.utils.AppContext;
import com.solnevik.musicrecognize.page.javabean.MusicResult;
import com.solnevik.util.AppUtil;
import com.solnevik.util.UiUtil;

import java.util.ArrayList;

//选择音乐播放器
public class MediaPlayerSelectDialog extends PickerBaseDialog implements View.OnClickListener {

    /**
     * Set by setMusicResult and read in onCreate. If it is still null there, buildMediaItems
     * throws on its first field access.
     */
    private MusicResult musicResult;

    public MediaPlayerSelectDialog(@NonNull Context context) {
        super(context);
    }


    /**
     * Adds items in a fixed order, Deezer, then Spotify, then YouTube, for each id that is neither
     * null nor empty. For example, a result with only spotifyId set yields one item whose uri is
     * the open.spotify.com track link for that id. Every uri starts with http, so onClick opens it
     * as a web page.
     */
    private ArrayList<MediaItem> buildMediaItems(MusicResult result) {
        ArrayList<MediaItem> mediaItems = new ArrayList<>();

        if (!TextUtils.isEmpty(result.deezerId)) {
            mediaItems.add(new MediaItem("deezer", R.drawable.icon_deezer, "http://www.deezer.com/track/" + result.deezerId));
        }

        if (!TextUtils.isEmpty(result.spotifyId)) {
            mediaItems.add(new MediaItem("spotify", R.drawable.icon_spotify, "https://open.spotify.com/track/" + result.spotifyId));
        }

        if (!TextUtils.isEmpty(result.youtubeId)) {
            mediaItems.add(new MediaItem("youtube", R.drawable.icon_youtube, "https://www.youtube.com/watch?v=" + result.youtubeId));
        }

        return mediaItems;
    }


    @BindView(R.id.content)
    LinearLayout mContent;

    @BindView(R.id.cancel)
    TextView mCancel;

    /**
     * Checks four package names and adds an item for each installed one, in the order checked. The
     * uri field holds the package name, so onClick launches the app rather than a URL. Returns an
     * empty list when none are installed.
     */
    public static ArrayList<MediaItem> getInstalledPlayers() {
        ArrayList<MediaItem> mediaPlayers = new ArrayList<>();
        if (AppUtil.isAppInstalled(AppContext.getAppContext(), "com.netease.cloudmusic")) {
            mediaPlayers.add(new MediaItem("网易云音乐", R.drawable.icon_wangyiyun, "com.netease.cloudmusic"));
        }
        if (AppUtil.isAppInstalled(AppContext.getAppContext(), "com.tencent.qqmusic")) {
            mediaPlayers.add(new MediaItem("qq音乐", R.drawable.icon_qqmusic, "com.tencent.qqmusic"));
        }
        if (AppUtil.isAppInstalled(AppContext.getAppContext(), "com.kugou.android")) {
            mediaPlayers.add(new MediaItem("酷狗音乐", R.drawable.icon_kugou, "com.kugou.android"));
        }
        if (AppUtil.isAppInstalled(AppContext.getAppContext(), "cn.kuwo.player")) {
            mediaPlayers.add(new MediaItem("酷我音乐", R.drawable.icon_wangyiyun, "cn.kuwo.player"));
        }
        return mediaPlayers;
    }


    /**
     * Icons are added to the content row in buildMediaItems order, each with a 24dp right margin.
     * With no ids, nothing is added and only the cancel button shows.
     */
    private void showMediaItems() {
        ArrayList<MediaItem> mediaItems = buildMediaItems(musicResult);
        if (mediaItems == null || mediaItems.isEmpty()) {
            return;
        }
        for (MediaItem mediaItem : mediaItems) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(mediaItem.iconRes);
            ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            marginLayoutParams.rightMargin = UiUtil.dp2px(getContext(), 24);
            mContent.addView(imageView, marginLayoutParams);
            imageView.setTag(mediaItem);
            imageView.setOnClickListener(this);
        }
    }


    /**
     * Returns this so the call can sit between construction and show.
     */
    public MediaPlayerSelectDialog setMusicResult(MusicResult musicResult) {
        this.musicResult = musicResult;
        return this;
    }

    /**
     * The cancel button has no tag, so it skips to dismiss. An icon opens its target before the
     * dismiss.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof MediaItem) {
            MediaItem item = (MediaItem) tag;
            //打开网页
            if (item.uri.startsWith("http")) {
                AppUtil.openUrl(getContext(), item.uri);
            } else {
                AppUtil.launchApp(getContext(), item.uri);
            }
        }
        dismiss();
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call goes through PickerBaseDialog, which wraps the layout in its sliding root.
        // ButterKnife.bind must come after it so the content and cancel views exist.
        setContentView(R.layout.media_player_select);
        ButterKnife.bind(this);
        mCancel.setOnClickListener(this);
        showMediaItems();
    }

    @Override
    protected void configureAnimator(AnimatorSet animatorSet) {
        // Replaces the base 350 ms duration for both the slide in and the slide out.
        animatorSet.setDuration(300);
    }

    /**
     * uri holds either a web address or a package name, and onClick tells them apart by the http
     * prefix.
     */
    public static class MediaItem {
        public String title;
        public int iconRes;
        public String uri;

        public MediaItem(String title, int icon, String uri) {
            this.title = title;
            this.iconRes = icon;
            this.uri = uri;
        }
    }

}
