package com.lordatro.android;

import android.app.ProgressDialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lordatro.android.common.activity.BaseActivity;
import com.lordatro.android.news.common.R;

/**
 * A simple Video player activity, playing the video given by the intent's data
 * 
 */
public class VideoPlayerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	private ProgressDialog mProgressDialog;

	private VideoView mVideoView;


	@Override
	protected int getContentViewLayoutResourceId() {
		return R.layout.video_player;
	}


	@Override
	protected void afterOnCreate(Bundle pSavedInstance) {
		super.afterOnCreate(pSavedInstance);

		//Set the loading dialog
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(R.string.video_loading_title);

		mProgressDialog.setMessage(getResources().getString(R.string.video_loading_message));
		mProgressDialog.setIndeterminate(true);
		// Shown before playback is set up. It stays up until onPrepared, onCompletion or onDestroy
		// dismisses it.
		mProgressDialog.show();

		//Get the VideoView
		mVideoView = (VideoView) findViewById(R.id.VideoView);

		//Set the MediaController
		MediaController mediaController = new MediaController(this, false);
		mediaController.setAnchorView(mVideoView);
		mVideoView.setMediaController(mediaController);

		//Set listeners of the MediaPlayer
		mVideoView.setOnCompletionListener(this);

		//Listen for the preparation complete to remove the loading dialog
		mVideoView.setOnPreparedListener(this);

		//Set the video path
		mVideoView.setVideoURI(getIntent().getData());

		// Makes the volume keys change the media stream, not the ringer, while this screen is in
		// front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}


	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so it is not left attached to the closing
		// window.
		closeDialogIfNeeded();

		super.onDestroy();
	}


	@Override
	protected Uri getPrivacyPolicyUrl() {
		return null;
	}


	private void closeDialogIfNeeded() {
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}


	@Override
	public void onCompletion(MediaPlayer mp) {
		closeDialogIfNeeded();
		// The activity closes as soon as playback ends.
		finish();
	}


	@Override
	public void onPrepared(final MediaPlayer pMediaPlayer) {
		//Start the player
		mVideoView.start();

		//Close loading dialog
		closeDialogIfNeeded();
	}

}
