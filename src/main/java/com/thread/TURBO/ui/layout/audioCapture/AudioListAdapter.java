/*
 * Lists recorded audio clips in a RecyclerView. Each row is titled with its number and duration
 * and has play, pause and delete buttons. One shared MediaPlayer plays a single clip at a time.
 * selectedPosition marks the playing row so that binding shows its pause icon. Starting, pausing,
 * finishing or deleting the playing clip updates that index, rebinds the affected rows and reports
 * the change to the AudioStateListener. Deletion goes through a confirmation dialog, and while
 * PinCodeActivity.isDisableQuestion is set the row buttons are disabled.
 */
package com.thread.TURBO.ui.layout.audioCapture;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;
import com.thread.TURBO.model.AudioModel;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.ui.layout.videoCapture.AudioStateListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.talberia.backbone.ui.PinCodeActivity;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioViewHolder> {
    private ArrayList<AudioModel> audioList;
    private Context context;

    /**
     * playAudio replaces this player on each play, and completion swaps in a fresh idle one, so
     * pausePlayback has a player to query.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    private AudioStateListener listener;

    /**
     * Holds the adapter position of the row that is playing, or -1 when nothing plays.
     */
    private int selectedPosition = -1;

    public AudioListAdapter(Context context, ArrayList<AudioModel> audioList, AudioStateListener listener) {
        this.context = context;
        this.audioList = audioList;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {
        if (audioList.size() > 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // The retriever is only given the data source and then released at once. A path it
                // cannot open throws here, and the RuntimeException catch skips the rest of this
                // row's binding.
                try {
                    retriever.setDataSource(context, Uri.parse(audioList.get(position).getPath()));
                } finally {
                    retriever.release();
                }
                // A throwaway player reads the duration in milliseconds and is released straight
                // away. If create returns null, getDuration throws, the catch below logs it and
                // the title stays unset.
                MediaPlayer durationPlayer = MediaPlayer.create(context, Uri.fromFile(new File(audioList.get(position).getPath())));
                String duration = formatDuration(durationPlayer.getDuration());
                durationPlayer.release();
                Sydalio.setText(holder.titleView, Sydalio.getString(context, R.string.str_audio) + " " + (position + 1) + " - " + duration);
                // Once the language is confirmed, the title is rebuilt with a string looked up by
                // the key "audio", with the resource string passed alongside it.
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    Sydalio.setText(holder.titleView, Sydalio.getString("audio", Sydalio.getString(context, R.string.str_audio)) + " " + (position + 1) + " - " + duration);
                }
                // Writes the formatted duration back onto the model every time the row binds.
                audioList.get(position).setTime(duration);
                // Only the selected row shows pause and every other row is reset to play. This
                // also clears icons left over in recycled views.
                if (selectedPosition == position) {
                    holder.playButton.setVisibility(View.GONE);
                    holder.pauseButton.setVisibility(View.VISIBLE);
                } else {
                    holder.playButton.setVisibility(View.VISIBLE);
                    holder.pauseButton.setVisibility(View.GONE);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public int getItemCount() {
        return audioList == null ? 0 : audioList.size();
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_audio_layout, parent, false);
        return new AudioViewHolder(view);
    }

    /**
     * Holds one row's views and routes its button clicks to the adapter's shared selection and
     * player.
     */
    public class AudioViewHolder extends RecyclerView.ViewHolder {
        ImageView playButton, pauseButton, deleteButton;
        TextView titleView;

        public AudioViewHolder(View itemView) {
            super(itemView);
            playButton = itemView.findViewById(R.id.ivPlay);
            pauseButton = itemView.findViewById(R.id.ivPause);
            deleteButton = itemView.findViewById(R.id.ivDelete);
            titleView = itemView.findViewById(R.id.ivTitle);
            titleView = itemView.findViewById(R.id.ivTitle);

            playButton.setOnClickListener(this::onPlayClick);
            pauseButton.setOnClickListener(this::onPauseClick);
            deleteButton.setOnClickListener(this::onDeleteClick);

            // The flag is read once, when the holder is created, so holders built earlier keep
            // their enabled buttons.
            if (PinCodeActivity.isDisableQuestion){
                deleteButton.setEnabled(false);
                pauseButton.setEnabled(false);
                playButton.setEnabled(false);
            }
        }

        /**
         * Rebinding both the previous row and the new row swaps their icons, because
         * onBindViewHolder reads selectedPosition. For example, moving from row 0 to row 2 rebinds
         * both rows.
         */
        private void onPlayClick(View v) {
            int previousSelection = selectedPosition;
            selectedPosition = getAdapterPosition();

            listener.onPlaybackStateChanged(getAdapterPosition(), true);

            if (previousSelection >= 0) {
                notifyItemChanged(previousSelection);
            }

            notifyItemChanged(selectedPosition);

            playAudio(audioList.get(getAdapterPosition()).getPath(), playButton, pauseButton);
        }

        /**
         * The rebind is only scheduled here, so by the time it runs selectedPosition is already -1
         * and the row shows play again.
         */
        private void onPauseClick(View v) {
            notifyItemChanged(getAdapterPosition());

            selectedPosition = -1;

            listener.onPlaybackStateChanged(getAdapterPosition(), false);

            pausePlayback();
        }

        private void onDeleteClick(View v) {
            if (!PinCodeActivity.isDisableQuestion) {
                confirmDelete(getAdapterPosition());
            }
        }
    }

    /**
     * Confirming removes the position captured when the dialog opened. Cancelling only dismisses
     * the dialog.
     */
    private void confirmDelete(int index) {
        AlertDialog.Builder builder = Sydalio.setMessage(new AlertDialog.Builder(context), Sydalio.getString(context, R.string.rsb_delete_string));
        builder = Sydalio.setPositiveButton(builder, Sydalio.getString(context, R.string.rsb_delete_alert),
                (dialog, which) -> removeItem(index, dialog, which));
        builder = Sydalio.setNegativeButton(builder, Sydalio.getString(context, R.string.label_cancel),
                (dialog, which) -> dismissDialog(dialog, which));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Formats the duration as minutes and two-digit seconds, leaving out whole hours. For example,
     * 125000 ms gives 2 minutes and 125-120=5 seconds, so "2:05". 3725000 ms gives 62-60=2 minutes
     * and also shows "2:05".
     */
    private String formatDuration(int duration) {
        return String.format("%01d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration) -
                        TimeUnit.HOURS.toMinutes(
                                TimeUnit.MILLISECONDS.toHours(duration)
                        ),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(duration)
                        )
        );
    }

    /**
     * Keeps selectedPosition on the same clip after a removal. Deleting the playing row pauses it,
     * clears the selection and tells the listener. Deleting an earlier row shifts the index down,
     * so if row 3 is playing and row 1 is deleted, the index becomes 2. The whole list is then
     * rebound, which renumbers the titles.
     */
    private void removeItem(int pos, DialogInterface dialog, int which) {
        audioList.remove(pos);
        if (pos == selectedPosition) {
            pausePlayback();
            selectedPosition = -1;
            listener.onPlaybackStateChanged(pos, false);
        } else if (pos < selectedPosition) {
            selectedPosition--;
        }
        notifyDataSetChanged();
    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Pauses only while playing, so a call when idle does nothing.
     */
    private void pausePlayback() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * The previous player is stopped and released before a new one is made, so only one clip
     * plays. prepare runs synchronously before start. Any failure is only logged, and the icons
     * stay as the click set them.
     */
    private void playAudio(String path, ImageView playButton, ImageView pauseButton) {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            // On completion the player is released and replaced with an idle one. The selection is
            // cleared and its row rebound, the listener is told playback stopped, and the buttons
            // of the row that started playback are reset directly.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    mediaPlayer = new MediaPlayer();

                    int finished = selectedPosition;
                    selectedPosition = -1;
                    if (finished >= 0) {
                        notifyItemChanged(finished);
                        listener.onPlaybackStateChanged(finished, false);
                    }

                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
