/*
 * Plays one video from a URL in the fragment arguments, using a Media3 ExoPlayer shown in the
 * layout's PlayerView. The player is built and released in paired lifecycle callbacks chosen by
 * SDK level. Releasing it copies the position, item index and play-when-ready flag into fields,
 * and the next build feeds them back, so playback resumes where it stopped.
 */
package com.dorrifen.menuwhite.fragments.videoplayer

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.fragments.BaseFragment

class VideoPlayerFragment : BaseFragment() {
    private var player: ExoPlayer? = null
    private var playWhenReady = true
    private var mediaItemIndex = 0
    private var playbackPosition = 0L
    private var videoUrl: String? = null
    private lateinit var videoView: PlayerView

    companion object {
        fun newInstance(videoUrl: String): VideoPlayerFragment {
            val bundle = Bundle()
            // The key must match the one read in onAttach.
            bundle.putString("rich_message_video_url", videoUrl)
            val childFragment = VideoPlayerFragment()
            childFragment.arguments = bundle
            return childFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_video_player, container, false)
        return initView(view)
    }

    override fun onStart() {
        super.onStart()

        // Above SDK 23 the player lives from onStart to onStop; at 23 or below, it lives from
        // onResume to onPause.
        if (Util.SDK_INT > 23) {
            initializePlayer()
        }
    }

    override fun onResume() {
        super.onResume()

        // Above 23 this builds a player only if onStart left none, so the existing one is not
        // replaced.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        videoUrl = arguments?.getString("rich_message_video_url")
    }

    private fun initView(view: View): View {
        videoView = view.findViewById(R.id.videoView)

        view.setBackgroundColor(Color.BLACK)

        return view
    }

    override fun onPause() {
        super.onPause()

        if (Util.SDK_INT <= 23) {
            releasePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT > 23) {
            releasePlayer()
        }
    }

    private fun releasePlayer() {
        player?.run {
            playbackPosition = this.currentPosition
            mediaItemIndex = this.currentMediaItemIndex
            // Qualified so the fragment field is set, not the player's own property inside this
            // run scope.
            this@VideoPlayerFragment.playWhenReady = this.playWhenReady
            release()
        }
        // Cleared so the next initialization check sees no live player.
        player = null
    }

    private fun initializePlayer() {
        player = ExoPlayer
            .Builder(requireContext())
            .build()
            .also { exoPlayer ->
                videoView.player = exoPlayer

                val mediaItem = videoUrl?.let {
                    MediaItem.fromUri(it)
                }

                // With no URL the player is still prepared, just without any media.
                if (mediaItem != null) {
                    exoPlayer.setMediaItems(listOf(mediaItem), mediaItemIndex, playbackPosition)
                }

                exoPlayer.playWhenReady = playWhenReady
                exoPlayer.prepare()
            }
    }
}
