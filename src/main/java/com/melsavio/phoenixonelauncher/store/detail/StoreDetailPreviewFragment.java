/*
 * Reads one media bean from the fragment arguments and shows it in one of two ways. For type
 * "image" it loads the URL with Glide. For type "video" it builds an ExoPlayer over a progressive
 * source at the URL and hides the spinner once the player is ready. Playback starts and stops with
 * the page's visibility, through the initial user-visible hint and then onVisibleChange.
 * onDestroyView stores the current position in the host's map and releases the player, so initExo
 * must run again, and seeks back, whenever the view is rebuilt.
 */
package com.melsavio.phoenixonelauncher.store.detail;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.net.GlideApp;
import com.melsavio.phoenixonelauncher.store.base.BaseFragment;
import com.melsavio.phoenixonelauncher.store.bean.AppDetailBean;
import com.melsavio.utils.ui.ToastUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import timber.log.Timber;

/**
 * Shows one preview item, either an image or a muted-controller video, and keeps the video
 * position in the host activity so it can resume. A video plays only while its page is shown.
 */
public class StoreDetailPreviewFragment extends BaseFragment {

    /**
     * Argument key for the serialized media bean that getInstance stores.
     */
    public final static String EXTRA_MEDIA = "extra_media";

    private ImageView mIv;
    private PlayerView mVideo;
    private ProgressBar mPb;
    private AppDetailBean.MediaBean mMedia;
    private SimpleExoPlayer mPlayer;
    private MediaSource videoSource;
    /**
     * Set when playback reaches the end, so onDestroyView keeps the 0 saved at that moment instead
     * of storing the end position.
     */
    private boolean isPlayEnd;

    public static StoreDetailPreviewFragment getInstance(AppDetailBean.MediaBean media) {
        StoreDetailPreviewFragment fragment = new StoreDetailPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_MEDIA, media);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_store_detail_preview;
    }

    @Override
    protected void initViewsAndEvents(View contentView) {
        mMedia = (AppDetailBean.MediaBean) getArguments().getSerializable(EXTRA_MEDIA);
        mIv = contentView.findViewById(R.id.store_detail_preview_iv);
        mVideo = contentView.findViewById(R.id.store_detail_preview_video);
        mPb = contentView.findViewById(R.id.store_detail_preview_pb);

        // getType must not be null here; any type other than "image" or "video" leaves the three
        // views as the layout sets them.
        if (mMedia != null) {
            if (mMedia.getType().equals("image")) {
                initImg();
            } else if (mMedia.getType().equals("video")) {
                initVideo();
            }
        }
    }

    private void initImg() {
        mIv.setVisibility(View.VISIBLE);
        mVideo.setVisibility(View.GONE);
        mPb.setVisibility(View.GONE);
        GlideApp.with(mIv.getContext()).load(mMedia.getUrl()).into(mIv);
    }

    private void initVideo() {
        mIv.setVisibility(View.GONE);
        mVideo.setVisibility(View.VISIBLE);
        // The spinner stays visible until the player first reports STATE_READY.
        mPb.setVisibility(View.VISIBLE);
        initExo();
    }

    private void initExo() {
        Timber.e("初始化exo");
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        ExoTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        mPlayer = new SimpleExoPlayer.Builder(getActivity()).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
        mVideo.setPlayer(mPlayer);
        // No on-screen controls are shown, so playback is driven only by page visibility.
        mVideo.setUseController(false);
        // 创建我们的媒体源
        DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();  //  将被用来发现其在加载媒体时的传输速度
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getActivity(),
                Util.getUserAgent(getActivity(), "LauncherApplication"), defaultBandwidthMeter);

        // A progressive source reads the file at the URL directly rather than through a streaming
        // manifest.
        videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(mMedia.getUrl())));
        mPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {


                // Only the first ready state hides the spinner; later buffering does not show it
                // again.
                if (playbackState == Player.STATE_READY) {
                    mPb.setVisibility(View.GONE);
                }

                if (playbackState == Player.STATE_ENDED) {
                    isPlayEnd = true;
                    // Storing 0 makes the next rebuilt view start the video from the beginning.
                    savePlayTime(0);
                }

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // An error shows a toast only, and the spinner stays visible.
                ToastUtils.showToast(getActivity(), R.string.video_play_fail);

            }
        });
        mPlayer.prepare(videoSource);
        // Plays at once only if the page is user-visible now; seekTo resumes from the stored
        // position, which is 0 when none is stored.
        mPlayer.setPlayWhenReady(getUserVisibleHint());
        mPlayer.seekTo(getPlayTime());
    }

    /**
     * Positions are keyed by this fragment's page index in a GameDetailPreviewActivity host. In
     * the app detail's StoreGameDetailDialog the host is StoreDetailActivity and none is kept.
     */
    private void savePlayTime(long time) {
        if (!(getActivity() instanceof GameDetailPreviewActivity)) {
            return;
        }
        GameDetailPreviewActivity previewActivity = (GameDetailPreviewActivity) getActivity();
        // The key is this fragment's page index from the host, and a later save for the same page
        // overwrites the earlier one.
        previewActivity.mPlayTime.put(previewActivity.getFragmentPos(this), time);
    }

    private long getPlayTime() {
        if (!(getActivity() instanceof GameDetailPreviewActivity)) {
            return 0;
        }
        GameDetailPreviewActivity previewActivity = (GameDetailPreviewActivity) getActivity();
        Long aLong = previewActivity.mPlayTime.get(previewActivity.getFragmentPos(this));
        // A page with no stored entry starts at 0.
        return aLong == null ? 0 : aLong;
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        // mPlayer is null for images, and after onDestroyView, so visibility changes then do
        // nothing.
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(isVisible);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPlayer != null) {
            // Skipped after the end is reached, so the 0 stored at STATE_ENDED is kept.
            if (!isPlayEnd) {
                savePlayTime(mPlayer.getCurrentPosition());
            }
            mPlayer.stop();
            mPlayer.release();
            // Cleared so that later visibility callbacks do not touch a released player.
            mPlayer = null;

        }
        // Reset so that a rebuilt view saves its position again.
        isPlayEnd = false;
    }

}
