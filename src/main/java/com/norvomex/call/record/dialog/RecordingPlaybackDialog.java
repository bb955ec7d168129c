/*
 * Shows one call record in a bottom-anchored dialog and plays its audio file.
 * PlaybackController.create inflates the layout, binds views and click listeners, and fills the
 * header container with either a rating view or a native ad. The header swaps between a contact
 * summary row and a player row, and switching to the player starts a new MediaPlayer. A Handler
 * repeats message 0 every 100 ms to refresh progress, and uses message 1 to apply a debounced
 * volume change. The static isPaused and isFinished flags decide what the play and state buttons
 * do, and dismissing the dialog stops playback and may show a full-screen ad.
 */
package com.norvomex.call.record.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.norvomex.call.record.R;
import com.norvomex.call.record.model.CallRecord;
import com.norvomex.call.record.util.CallUtils;
import com.norvomex.util.JsonParser;
import com.norvomex.util.PrefsUtil;

import java.io.File;

import security.ivymobi.com.commonlib.AdConfig;
import security.ivymobi.com.commonlib.DefaultJson;
import security.ivymobi.com.commonlib.FiveStarView;

/**
 * Holds no logic of its own; PlaybackController creates and configures each instance.
 */
public class RecordingPlaybackDialog extends Dialog {

    public RecordingPlaybackDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * CONTACT shows the contact summary row; PLAY shows the player row and restarts playback from
     * the file.
     */
    public enum headLayout {
        CONTACT, PLAY
    }

    /**
     * create must run before anything else, because bindData assigns the view fields that every
     * listener, switchLayout and the rating callbacks use.
     */
    public static class PlaybackController implements FiveStarView.OnViewClickListener {
        private Context context;
        private Handler handler;
        private View dialogView;
        private RecordingPlaybackDialog dialog;
        private Dialog volumeDialog;
        private LinearLayout containerLayout;
        private FiveStarView fiveStarView;
        private LinearLayout contactItem;
        private ImageView contactIconView;
        private TextView contactNumView;
        private TextView contactLengthView;
        private ImageView contactWayIcon;
        private TextView contactTimeView;
        private LinearLayout playItem;
        private TextView videoNumView;
        private TextView totalTimeView;
        private TextView curTimeView;
        private ImageView playStateButton;
        private ImageView rewindButton;
        private ImageView forwardButton;
        private ProgressBarView progressBar;
        private ImageView soundButton;
        private LinearLayout playLayout;
        private ImageView playIcon;
        private TextView playLabel;
        private LinearLayout callLayout;
        private LinearLayout deleteLayout;
        private CallRecord callRecord;
        private MediaPlayer mediaPlayer;
        private AudioManager audioManager;
        /**
         * maxVolume and currentVolume are raw music-stream steps read by initVolume, while
         * currentVolumeLevel is the seek bar's 0 to 100 percentage.
         */
        private float maxVolume;
        private float currentVolume;
        private int currentVolumeLevel;
        private PlaybackListener listener;
        /**
         * Both flags are static, so every controller shares them; each new playback resets them.
         */
        private static boolean isPaused = false;
        private static boolean isFinished = false;

        public PlaybackController(Context context) {
            this.context = context;
            // what 0: refresh playback progress, what 1: apply the chosen volume
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 0) {
                        if (mediaPlayer != null) {
                            int playPosition = mediaPlayer.getCurrentPosition();
                            String curPosition = CallUtils.formatMillis(playPosition);
                            int duration = mediaPlayer.getDuration();
                            if (duration > 0) {
                                // Converts position to a 0 to 100 percentage, e.g. 30000 ms of
                                // 120000 ms gives 25; the product is computed in int, so this
                                // holds for positions below about 21,474,836 ms.
                                progressBar.setProgress((playPosition * 100) / duration);
                            } else {
                                // A zero or negative duration, as for an unknown length, would
                                // otherwise divide by zero.
                                progressBar.setProgress(0);
                            }
                            curTimeView.setText(curPosition);
                            // Reschedules itself, so the loop runs until a tick finds no player or
                            // message 0 is removed (completion, dismiss, or a seek restarting it);
                            // it keeps ticking while paused.
                            handler.sendEmptyMessageDelayed(0, 100);
                        }
                    } else if (msg.what == 1) {
                        if (context != null) {
                            if (audioManager == null) {
                                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                            }
                            // Maps the percentage back to stream steps with truncation, e.g. level
                            // 50 with max 15 gives 7; flag 0 shows no system volume UI.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (currentVolumeLevel * maxVolume / 100), 0);
                        }
                    }
                }
            };
        }

        public RecordingPlaybackDialog create(CallRecord callRecord) {
            this.callRecord = callRecord;
            dialog = new RecordingPlaybackDialog(context, R.style.normal_dialog);
            dialogView = LayoutInflater.from(context).inflate(R.layout.ivy_record_play_dialog, null);
            dialog.setContentView(dialogView);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            // Every dismissal, including back press and touch outside, goes through
            // dismissListener and so stops playback.
            dialog.setOnDismissListener(dismissListener);
            bindData(callRecord);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // The stored flag defaults to true when absent, giving a 0.8 dim; a stored false gives
            // 0.9.
            Boolean isEvaluation = (Boolean) PrefsUtil.getValue(context, "_share_fill_", "_evaluation_", true);
            if (isEvaluation) {
                layoutParams.dimAmount = 0.8f;
            } else {
                layoutParams.dimAmount = 0.9f;
            }
            window.setAttributes(layoutParams);
            return dialog;
        }

        private void bindData(CallRecord callRecord) {
            containerLayout = dialogView.findViewById(R.id.ivy_record_play_dialog_contain);
            // A fresh rating view is built on each bind and reports its close, rate and later
            // clicks back to this controller.
            fiveStarView = new FiveStarView(context, "comment_call_record");
            fiveStarView.setOnViewClickListener(this);
            contactItem = dialogView.findViewById(R.id.ivy_record_play_dialog_contact_item);
            contactIconView = dialogView.findViewById(R.id.ivy_record_play_contact_icon);
            contactNumView = dialogView.findViewById(R.id.ivy_record_play_contact_num);
            contactLengthView = dialogView.findViewById(R.id.ivy_record_contact_length);
            contactWayIcon = dialogView.findViewById(R.id.ivy_record_play_contact_way);
            contactTimeView = dialogView.findViewById(R.id.ivy_record_play_contact_time);

            playItem = dialogView.findViewById(R.id.ivy_record_play_dialog_play_item);
            videoNumView = dialogView.findViewById(R.id.ivy_record_video_num);
            totalTimeView = dialogView.findViewById(R.id.ivy_record_total_time);
            curTimeView = dialogView.findViewById(R.id.ivy_record_cur_time);
            playStateButton = dialogView.findViewById(R.id.ivy_record_play_state);
            rewindButton = dialogView.findViewById(R.id.ivy_record_play_back);
            forwardButton = dialogView.findViewById(R.id.ivy_record_play_forward);
            progressBar = dialogView.findViewById(R.id.ivy_record_play_progress);
            soundButton = dialogView.findViewById(R.id.ivy_record_play_sound);
            progressBar.setMax(100);

            playLayout = dialogView.findViewById(R.id.ivy_record_layout_play);
            playIcon = dialogView.findViewById(R.id.ivy_record_layout_play_icon);
            playLabel = dialogView.findViewById(R.id.ivy_record_layout_play_msg);
            callLayout = dialogView.findViewById(R.id.ivy_record_layout_call);
            deleteLayout = dialogView.findViewById(R.id.ivy_record_layout_delete);

            if (callRecord != null) {
                // A contact name of "-" means no saved contact, so the phone number and the
                // stranger icon are shown instead.
                if (!TextUtils.equals(callRecord.contactName, "-")) {
                    contactIconView.setImageResource(R.drawable.ivy_record_contacts_active);
                    contactNumView.setText(callRecord.contactName);
                    videoNumView.setText(callRecord.contactName);
                } else {
                    contactIconView.setImageResource(R.drawable.ivy_record_contacts_strange);
                    contactNumView.setText(callRecord.phoneNumber);
                    videoNumView.setText(callRecord.phoneNumber);
                }
                contactLengthView.setText(callRecord.duration);
                totalTimeView.setText(callRecord.duration);
                curTimeView.setText("00h:00m:00s");
                contactTimeView.setText(callRecord.date);
                // Only the exact value "in" picks the incoming icon; any other value, including
                // null, shows the outgoing one.
                if (TextUtils.equals(callRecord.direction, "in")) {
                    contactWayIcon.setImageResource(R.drawable.ivy_record_phone_in);
                } else {
                    contactWayIcon.setImageResource(R.drawable.ivy_record_phone_out);
                }
            }

            playLayout.setOnClickListener(playClickListener);
            callLayout.setOnClickListener(callClickListener);
            deleteLayout.setOnClickListener(deleteClickListener);
            playStateButton.setOnClickListener(stateClickListener);
            rewindButton.setOnClickListener(rewindClickListener);
            forwardButton.setOnClickListener(forwardClickListener);
            soundButton.setOnClickListener(soundClickListener);

            // When the comment_call_record config is off, the ad is tried instead; when it is on,
            // the rating view replaces whatever the container held.
            if (!AdConfig.isEnabled(context, "comment_call_record")) {
                refreshNativeAd();
            } else {
                containerLayout.removeAllViews();
                containerLayout.addView(fiveStarView);
                containerLayout.setVisibility(View.VISIBLE);
            }
        }

        private void refreshNativeAd() {
            // Nothing changes when no ad is available, so the container keeps its current content
            // and visibility.
            if (AndroidSdk.hasNativeAd("record_play_dialog_head", 2)) {
                View ad = AndroidSdk.peekNativeAdViewWithLayout("record_play_dialog_head", 2, R.layout.ivy_record_native_ad, null);
                if (ad != null && containerLayout != null) {
                    // A View can have only one parent, so an ad still attached elsewhere is
                    // detached before addView, which would throw otherwise.
                    ViewParent parent = ad.getParent();
                    if (parent != null && parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeAllViews();
                    }
                    if (containerLayout.getVisibility() == View.GONE) {
                        containerLayout.setVisibility(View.VISIBLE);
                    }
                    containerLayout.removeAllViews();
                    containerLayout.addView(ad);
                }
            }
        }

        /**
         * From the contact row this starts playback; in the player row a finished state restarts,
         * a playing state stops and marks finished so the next press restarts from the file, and a
         * paused state resumes.
         */
        private View.OnClickListener playClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactItem.getVisibility() == View.VISIBLE) {
                    switchLayout(headLayout.PLAY);
                } else if (playItem.getVisibility() == View.VISIBLE) {
                    if (isFinished) {
                        switchLayout(headLayout.PLAY);
                        isFinished = false;
                    } else if (!isPaused) {
                        progressBar.setProgress(0);
                        curTimeView.setText("00h:00m:00s");
                        resetPlayState();
                        stopPlayback();
                        // Setting isFinished routes the next press through the first branch, which
                        // replays from the start.
                        isFinished = true;
                    } else {
                        showPauseState();
                        resumePlayback();
                    }
                }
            }
        };

        private View.OnClickListener callClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in; NEW_TASK is
                    // needed because context may not be an Activity, and failures such as no
                    // dialer are swallowed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callRecord.phoneNumber));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        private View.OnClickListener deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the button does nothing; with one, dismissal also stops
                // playback through dismissListener.
                if (listener != null) {
                    listener.onDelete();
                    dialog.dismiss();
                }
            }
        };

        /**
         * Unlike the play button, this pauses rather than stops; with no player or nothing
         * playing, pausePlayback leaves the state unchanged and only the icons reset.
         */
        private View.OnClickListener stateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinished) {
                    switchLayout(headLayout.PLAY);
                } else if (!isPaused) {
                    resetPlayState();
                    pausePlayback();
                } else {
                    showPauseState();
                    resumePlayback();
                }
            }
        };

        private View.OnClickListener rewindClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeks only while playing, so a paused player ignores the button; a position
                // below 500 ms clamps to 0.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    int progress = mediaPlayer.getCurrentPosition();
                    int newProgress = progress - 500;
                    if (newProgress <= 0) {
                        newProgress = 0;
                    }
                    mediaPlayer.seekTo(newProgress);
                    if (handler != null) {
                        // Removing pending message 0 before sending one keeps a single refresh
                        // chain instead of starting a second one.
                        handler.removeMessages(0);
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        };

        private View.OnClickListener forwardClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    int progress = mediaPlayer.getCurrentPosition();
                    int newProgress = progress + 500;
                    // Clamps to the end, e.g. 119800 ms of 120000 ms seeks to 120000.
                    if (newProgress >= mediaPlayer.getDuration()) {
                        newProgress = mediaPlayer.getDuration();
                    }
                    mediaPlayer.seekTo(newProgress);
                    if (handler != null) {
                        handler.removeMessages(0);
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        };

        private View.OnClickListener soundClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (volumeDialog != null && volumeDialog.isShowing()) {
                    volumeDialog.dismiss();
                } else {
                    showVolumeDialog();
                }
            }
        };

        private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopPlayback();
                // The extra data JSON decides whether a full-screen ad tagged "pause" follows the
                // dismissal; only a value of 1 shows it.
                DefaultJson json = JsonParser.getInstance().fromJson(AndroidSdk.getExtraData(), DefaultJson.class);
                if (json.callrecord_playfull == 1) {
                    AndroidSdk.showFullAd("pause");
                }
                if (volumeDialog != null) {
                    volumeDialog.dismiss();
                }
                if (handler != null) {
                    // stopPlayback has already cleared the player, and removing the pending tick
                    // stops the refresh loop at once.
                    handler.removeMessages(0);
                }
            }
        };

        /**
         * Visibility is swapped before applyLayout, and choosing PLAY always starts a fresh
         * playback even if one was running.
         */
        public void switchLayout(headLayout layout) {
            if (layout.equals(headLayout.CONTACT)) {
                contactItem.setVisibility(View.VISIBLE);
                playItem.setVisibility(View.GONE);
                applyLayout(layout);
            } else if (layout.equals(headLayout.PLAY)) {
                playItem.setVisibility(View.VISIBLE);
                contactItem.setVisibility(View.GONE);
                applyLayout(layout);
            }
        }

        private void applyLayout(headLayout layout) {
            if (layout.equals(headLayout.CONTACT)) {
                playIcon.setImageResource(R.drawable.ivy_record_dialog_play_video);
                playLabel.setText(R.string.ivy_record_play_play);
            } else if (layout.equals(headLayout.PLAY)) {
                // Both shared flags are cleared so the buttons treat this as a new, running
                // playback.
                isFinished = false;
                isPaused = false;
                showPauseState();
                if (callRecord != null) {
                    startPlayback(callRecord.filePath);
                }
            }
        }

        /**
         * Idle look: play icons and the play label, with no change to player state.
         */
        private void resetPlayState() {
            playStateButton.setImageResource(R.drawable.ivy_record_dialog_play);
            playIcon.setImageResource(R.drawable.ivy_record_dialog_play_video);
            playLabel.setText(R.string.ivy_record_play_play);
        }

        /**
         * Playing look: a pause button and the cancel icon with the stop label, with no change to
         * player state.
         */
        private void showPauseState() {
            playStateButton.setImageResource(R.drawable.ivy_record_dialog_pause);
            playIcon.setImageResource(R.drawable.ivy_record_dialog_cancel);
            playLabel.setText(R.string.ivy_record_play_stop);
        }

        private void startPlayback(String path) {
            // If the file is missing, nothing plays and the header keeps the look applyLayout set.
            File playFile = new File(path);
            if (playFile.exists()) {
                try {
                    AndroidSdk.track("通话录音", "播放次数", "", 1);
                    if (mediaPlayer != null) {
                        // The previous player is released before a new one replaces the reference,
                        // so its resources are not held.
                        mediaPlayer.release();
                    }
                    // MediaPlayer.create returns null when it cannot prepare the file; start then
                    // throws, and the catch below restores the idle look.
                    mediaPlayer = MediaPlayer.create(context, Uri.parse(path));
                    mediaPlayer.start();
                    if (listener != null) {
                        listener.onPlayStart();
                    }
                    if (handler != null) {
                        // Starts the 100 ms refresh loop that handleMessage keeps alive.
                        handler.sendEmptyMessage(0);
                    }
                    // On completion the refresh stops, the display returns to zero and isFinished
                    // makes the next play or state press replay from the file.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (handler != null) {
                                handler.removeMessages(0);
                                progressBar.setProgress(0);
                                resetPlayState();
                                curTimeView.setText("00h:00m:00s");
                                isFinished = true;
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // nothing plays: the play button comes back
                    resetPlayState();
                }
            }
        }

        /**
         * The null check makes repeated calls harmless, and onStop fires only when a player was
         * actually released.
         */
        private void stopPlayback() {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                if (listener != null) {
                    listener.onStop();
                }
            }
        }

        /**
         * isPaused and onPause change only when the player was actually playing.
         */
        private void pausePlayback() {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    isPaused = true;
                    if (listener != null) {
                        listener.onPause();
                    }
                }

            }
        }

        /**
         * start on a paused player continues from its position, and the still-running refresh loop
         * picks it up.
         */
        private void resumePlayback() {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                isPaused = false;
                if (listener != null) {
                    listener.onPlayStart();
                }
            }
        }

        /**
         * Builds a new popup on every call and places it near the sound button before wiring its
         * seek bar.
         */
        private void showVolumeDialog() {
            if (context != null) {

                volumeDialog = new Dialog(context, R.style.custom_dialog);
                final View view = LayoutInflater.from(context).inflate(R.layout.ivy_record_volume, null);
                volumeDialog.setContentView(view);
                volumeDialog.show();

                Window window = volumeDialog.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                if (soundButton == null) {
                    layoutParams.x = CallUtils.dpToPx(context, 150);
                } else {
                    // The (int) cast applies to getX before halving, e.g. x of 400 px at density 2
                    // gives 200 minus 16 = 184.
                    layoutParams.x = (int) soundButton.getX() / 2 - CallUtils.dpToPx(context, 8);
                }
                layoutParams.y = CallUtils.dpToPx(context, 5) * -1;
                window.setAttributes(layoutParams);

                SeekBar seekBar = (SeekBar) view.findViewById(R.id.ivy_record_volume_seekbar);
                // Stream values must be read before the seek bar is set, e.g. current 7 of max 15
                // gives progress 46.
                initVolume(context);
                seekBar.setProgress((int) ((currentVolume / maxVolume) * 100));
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Each change replaces the pending message 1, so the volume is applied 100
                        // ms after the last change only.
                        currentVolumeLevel = progress;
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 100);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }
        }

        /**
         * Reads the music stream's maximum and current steps into the fields showVolumeDialog and
         * handleMessage use; a null context leaves them unchanged.
         */
        public void initVolume(Context context) {
            if (context != null) {
                if (audioManager == null) {
                    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                }
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        }

        public void setListener(PlaybackListener listener) {
            this.listener = listener;
        }

        /**
         * All three rating callbacks clear and hide the container, then refreshNativeAd makes it
         * visible again only if an ad can be shown.
         */
        @Override
        public void onCloseClick(FiveStarView view) {
            containerLayout.removeAllViews();
            containerLayout.setVisibility(View.GONE);
            refreshNativeAd();
            if (listener != null) {
                listener.onRatingDone();
            }
        }

        @Override
        public void onRateClick(FiveStarView view) {
            containerLayout.removeAllViews();
            containerLayout.setVisibility(View.GONE);
            refreshNativeAd();
            // Passes the app's own package name to CallUtils.openUrl.
            CallUtils.openUrl(context, context.getPackageName());
            if (listener != null) {
                listener.onRatingDone();
            }
        }

        @Override
        public void onLaterClick(FiveStarView view) {
            containerLayout.removeAllViews();
            containerLayout.setVisibility(View.GONE);
            refreshNativeAd();
            if (listener != null) {
                listener.onRatingDone();
            }
        }

        /**
         * onDelete comes from the delete button. onRatingDone comes from any of the three rating
         * actions.
         */
        public interface PlaybackListener {
            /**
             * Fires both for a fresh start and for a resume.
             */
            void onPlayStart();

            /**
             * Fires only when a playing player was paused.
             */
            void onPause();

            /**
             * Fires only when an existing player was stopped and released, including on dismiss.
             */
            void onStop();

            void onDelete();

            void onRatingDone();
        }
    }
}
