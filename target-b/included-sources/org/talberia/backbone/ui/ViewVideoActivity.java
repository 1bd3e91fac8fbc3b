package org.talberia.backbone.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import org.talberia.backbone.R;
import org.talberia.backbone.ResourcePathManager;

/**
 * Plays a video of the study's files full screen, with playback controls.
 */
public class ViewVideoActivity extends AppCompatActivity
{
    public static final String KEY_VIDEO_PATH = "key_video_path";

    /**
     * @param videoPath path of the video relative to the study folder
     */
    public static Intent newIntent(Context context, String videoPath)
    {
        Intent intent = new Intent(context, ViewVideoActivity.class);
        intent.putExtra(KEY_VIDEO_PATH, videoPath);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rsb_activity_video);

        VideoView videoView = (VideoView) findViewById(R.id.rsb_video_view);
        File video = new File(ResourcePathManager.getStudyDir(this), getIntent().getStringExtra(KEY_VIDEO_PATH));
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.fromFile(video));
        videoView.start();
    }
}
