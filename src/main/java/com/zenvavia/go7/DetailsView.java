/*
 * Shows one listing's details, taking them first from the launching intent's extras and, after a
 * language switch, from the server's index.php reply, and plays the listing's audio and YouTube
 * video. onCreate fills the views and wires the buttons. A later window focus change hands the
 * audio URL to two players: a MediaPlayer, which does the playback, and an ExoPlayer, which is
 * only prepared. The ExoPlayer's ready state reveals the play controls and supplies the track
 * length for the seek bar. The extras bundle b and audio_path are shared by all these steps, and
 * stats posts to update_stats.php carry a_id 0 from onCreate and a_id 1 from a play press.
 */
package com.zenvavia.go7;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.squareup.picasso.Picasso;
import com.zenvavia.go7.Models.MainListModel;
import com.zenvavia.go7.constants.AppController;
import com.zenvavia.go7.constants.Constants;
import com.zenvavia.go7.constants.UtilityMethods;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself implements the MediaPlayer completion and buffering callbacks and the
 * YouTube init callback, so `this` is registered with both players and is the context cast to
 * those listeners in callService(Context).
 */
public class DetailsView extends YouTubeBaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, YouTubePlayer.OnInitializedListener {
    Typeface bangla_font, nimbus_font;
    TextView title, street, town, description, tv_audio, view_map,
            tvWebsite, tvMap, tvLocation, tvPhone;
    Button french, playBtn;
    /**
     * Does the audio playback; created in onCreate and replaced by a fresh, source-less instance
     * after each successful language reload.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Prepared but never started in this class; only its state callbacks are used, to show the
     * controls and read the duration.
     */
    private SimpleExoPlayer exoPlayer;

    /**
     * Written only in the ExoPlayer STATE_READY callback, so it stays 0 until that callback has
     * run.
     */
    private int mediaFileLengthInMilliseconds; // song duration in milliseconds
    private ProgressDialog pDialog;
    /**
     * True once the current play-through's a_id 1 stats call has gone out; cleared on completion
     * or when the bar reaches 100.
     */
    boolean playCounted = false;

    // Handler used to update the SeekBar
    // progress as it streams
    private final Handler handler = new Handler();
    YouTubePlayerView youTubeView;
    ImageView logo;
    private static String TAG = DetailsView.class.getSimpleName();
    SpinKitView loader;
    /**
     * Empty until the first focus change copies the audio extra into it, or a language reload
     * stores the server's audio URL; once non-empty, onWindowFocusChanged takes its else branch
     * and reuses it.
     */
    String audio_path = "";
    ImageView bgTitle, videoBtn;
    FrameLayout topB, topY;
    /**
     * Holds the launching intent's extras after onCreate; the empty Bundle created first is
     * replaced before any key is read.
     */
    Bundle b;
    /**
     * Gates the STATE_READY callback so the play button and seek bar appear only when the current
     * listing has audio.
     */
    boolean isAudioAvailable = false;
    ImageView web, phone, map, location;
    /**
     * Read-only bar: primary progress is the played percent, secondary progress is the buffered
     * percent.
     */
    SeekBar progress;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            // On the first pass the URL comes from the audio extra; afterwards the stored path,
            // possibly set by a reload, is used instead.
            if (audio_path.equals("")) {
                if (b.containsKey("audio") && b.getString("audio") != null) {
                    audio_path = b.getString("audio");
                    // Whitespace is percent-encoded, so a path ending in "my song.mp3" becomes
                    // "my%20song.mp3"; \s also matches tabs and newlines.
                    audio_path = audio_path.replaceAll("\\s", "%20");
                    // Both players get the same URL: MediaPlayer will play it, while the
                    // ExoPlayer's STATE_READY callback shows the controls and records the length.
                    mediaPlayer
                            .setDataSource(audio_path); // setup song from url to
                    // mediaplayer data source
                    mediaPlayer.prepareAsync(); // you must call this method after
                    // setup the datasource in
                    // setDataSource method. After
                    // calling prepare() the instance
                    // of MediaPlayer starts load data
                    // from URL to internal buffer.
                    prepareExoPlayerFromURL(audio_path);
                }

            } else {
                audio_path = audio_path.replaceAll("\\s", "%20");
                mediaPlayer.setDataSource(audio_path); // setup song from url to
                // mediaplayer data source
                mediaPlayer.prepareAsync(); // you must call this method after
                // setup the datasource in
                // setDataSource method. After
                // calling prepare() the instance
                // of MediaPlayer starts load data
                // from URL to internal buffer.
                prepareExoPlayerFromURL(audio_path);
            }

        } catch (Exception e) {
            // Any exception from the player calls is only printed, so the super call below still
            // runs.
            e.printStackTrace();
        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling finishes this activity, a MainActivity is started as
        // well, so back leads there rather than to the screen that launched this one.
        super.onBackPressed();
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_vieww);
        b = new Bundle();
        title = findViewById(R.id.title);
        playBtn = findViewById(R.id.play_btn);
        progress = findViewById(R.id.songProgressBar);
        bgTitle = findViewById(R.id.bg_main);
        videoBtn = findViewById(R.id.play_video);
        topB = this.findViewById(R.id.b_top);
        topY = this.findViewById(R.id.y_top);

        french = findViewById(R.id.french);
        street = findViewById(R.id.street);
        town = findViewById(R.id.town);
        view_map = findViewById(R.id.view_map);
        description = findViewById(R.id.desc);
        web = findViewById(R.id.website);
        phone = findViewById(R.id.phone);
        map = findViewById(R.id.map);
        location = findViewById(R.id.img_location);
        tvWebsite = findViewById(R.id.tv_website);
        tvMap = findViewById(R.id.tv_map);
        tvPhone = findViewById(R.id.tv_phone);
        tvLocation = findViewById(R.id.tv_location);
        logo = this.findViewById(R.id.logo);
        tv_audio = findViewById(R.id.tv_audio);
        loader = findViewById(R.id.spin_kit);
        youTubeView = findViewById(R.id.youtube);
        // The video frame stays hidden until the video button is pressed; topB is shown in its
        // place.
        topY.setVisibility(View.GONE);
        topB.setVisibility(View.VISIBLE);
        // The YouTube player arrives later through onInitializationSuccess. Until then
        // youTubePlayer is null, which is why the click handlers check it.
        youTubeView.initialize(getString(R.string.youtube_key), this);
        // Fonts are read from assets on each onCreate; the title gets one face and every other
        // listed text view the other.
        bangla_font = Typeface.createFromAsset(
                getApplicationContext().getAssets(), "fonts/bangla-mn.otf");
        nimbus_font = Typeface.createFromAsset(
                getApplicationContext().getAssets(),
                "fonts/nimbus-san-light.otf");
        title.setTypeface(bangla_font);
        street.setTypeface(nimbus_font);
        town.setTypeface(nimbus_font);
        description.setTypeface(nimbus_font);
        french.setTypeface(nimbus_font);
        tvWebsite.setTypeface(nimbus_font);
        tvLocation.setTypeface(nimbus_font);
        tvMap.setTypeface(nimbus_font);
        tvPhone.setTypeface(nimbus_font);
        tv_audio.setTypeface(nimbus_font);
        view_map.setTypeface(nimbus_font);
        // A saved lng of "1" gives English labels with the toggle offering French; any other value
        // gives French labels with the toggle offering English.
        if (UtilityMethods.GetPreferencesString("lng", getApplicationContext())
                .equals("1")) {
            french.setText("French");
            tvWebsite.setText("Website");
            tvLocation.setText("List");
            tvMap.setText("Map");
            view_map.setText("View Map");
            tv_audio.setText("Audio");
            french.setTag("1");

        } else {
            french.setText("English");
            tvWebsite.setText("Site Internet");
            tvLocation.setText("Liste");
            tvMap.setText("Carte");
            view_map.setText("Voir la carte");
            tv_audio.setText("l'audio");
            french.setTag("2");
        }
        // Both progress values are percentages, matching the played percent computed below and
        // MediaPlayer's buffered percent.
        progress.setMax(100);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        // From here on b must be non-null and every key read below must hold a non-null string,
        // because each value is compared with equals.
        b = this.getIntent().getExtras();
        title.setText(b.getString("title"));
        Picasso.get().load(b.getString("h_image")).fit().centerCrop()
                .into(bgTitle);
        // An empty check_latlong means no coordinates, so the View Map link is hidden.
        if (b.getString("check_latlong").equals("")) {
            view_map.setVisibility(View.GONE);
        } else {
            view_map.setVisibility(View.VISIBLE);
        }
        // With audio, only the label and loading spinner are shown here; the play button and seek
        // bar are made visible by the ExoPlayer STATE_READY callback.
        if (b.getString("audio").equals("")) {
            tv_audio.setVisibility(View.GONE);
            playBtn.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            loader.setVisibility(View.GONE);
            isAudioAvailable = false;
        } else {
            tv_audio.setVisibility(View.VISIBLE);
            loader.setVisibility(View.VISIBLE);
            isAudioAvailable = true;

        }
        if (!b.getString("street").equals("")) {
            street.setText(b.getString("street"));
            street.setVisibility(View.VISIBLE);
        } else {
            street.setVisibility(View.GONE);
        }
        // Parts are joined with ", ": town "Town", province "Prov", postal "12345" gives "Town,
        // Prov, 12345"; with an empty town but a province "Prov", the text is ", Prov".
        String townText = "";
        if (!b.getString("town").equals("")) {
            townText = b.getString("town");
        }
        if (!b.getString("province").equals("")) {
            townText = townText + ", " + b.getString("province");

        }
        if (!b.getString("postal").equals("")) {
            townText = townText + ", " + b.getString("postal");

        }
        if (!townText.equals("")) {
            town.setText(townText);
            town.setVisibility(View.VISIBLE);
        } else {
            town.setVisibility(View.GONE);
        }

        // The description is HTML; LinkMovementMethod makes the links inside it respond to taps.
        if (!b.getString("desc").equals("")) {
            description.setClickable(true);
            description.setMovementMethod(LinkMovementMethod.getInstance());

            description.setText(Html.fromHtml(b.getString("desc")));
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
        }
        view_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), MapsActivity.class);

                // Only this link passes the listing id; the map icon below opens MapsActivity
                // without one.
                i.putExtra("id", b.getString("id"));

                startActivity(i);

            }


        });
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DetailsView.this, Main.class);
                // CLEAR_TOP removes activities above an existing Main in the task, and finish
                // closes this screen as well.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
        french.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("lan",
                        UtilityMethods.GetPreferencesString("lng",
                                getApplicationContext()));
                Log.d("lan",
                        UtilityMethods.GetPreferencesString("lng",
                                getApplicationContext()).equals("1")
                                + "s");
                // Flips lng between "1" and "2", saves it and swaps the labels;
                // callService(Context) below then reloads the listing in the newly saved language.
                if (UtilityMethods.GetPreferencesString("lng",
                        getApplicationContext()).equals("1")) {
                    UtilityMethods.SavePreferencesString("lng", "2",
                            getApplicationContext());
                    french.setText("English");
                    tvWebsite.setText("Site Internet");
                    tvLocation.setText("Liste");
                    tvMap.setText("Carte");
                    view_map.setText("Voir la carte");
                    tv_audio.setText("l'audio");
                    french.setTag("1");

                } else {
                    UtilityMethods.SavePreferencesString("lng", "1",
                            getApplicationContext());
                    french.setText("French");
                    tvWebsite.setText("Website");
                    tvLocation.setText("List");
                    tvMap.setText("Map");
                    view_map.setText("View Map");
                    tv_audio.setText("Audio");
                    french.setTag("2");
                }
                // Playing audio is reset because the reload loads another track; paused audio is
                // left as it is until a successful reload releases that player.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.reset();
                    playBtn.setBackgroundResource(R.drawable.play);
                }
                callService(DetailsView.this);
            }
        });
        web.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(Constants.WEBSITE));
                startActivity(browserIntent);
            }
        });
        phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only fills the number into the dialer; the user still places the
                // call.
                intent.setData(Uri
                        .parse("tel:1-800-555-0100"));
                startActivity(intent);
            }
        });
        map.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(DetailsView.this, MapsActivity.class);
                startActivity(i);
            }
        });
        location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(DetailsView.this, MainActivity.class);
                startActivity(i);
            }
        });
        // These listener registrations apply to the first player only; the reload in
        // callService(Context) registers them again on its replacement.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        // Posts a_id 0 with the listing id each time onCreate runs.
        callService(0);
        Log.d("video", b.getString("video"));
        Log.d("image", b.getString("h_image"));
        Log.d("audio", b.getString("audio"));
        // An empty video extra hides the video button.
        if (b.getString("video").equals("")) {
            videoBtn.setVisibility(View.GONE);
        } else {
            videoBtn.setVisibility(View.VISIBLE);
        }
        videoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the video frame, starts the cued video if the player has arrived, and
                // pauses the audio so the two do not play together.
                topB.setVisibility(View.GONE);
                topY.setVisibility(View.VISIBLE);
                if (youTubePlayer != null) {
                    youTubePlayer.play();
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playBtn.setBackgroundResource(R.drawable.play);
                }
            }
        });
        playBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("clicked", "cliecked" + b.getString("audio"));
                // playCounted is set after the first press, so the a_id 1 call goes out once per
                // play-through.
                if (!playCounted) {
                    callService(1);
                }
                // Starting audio switches back to the banner frame and pauses the video if it is
                // playing.
                if (!mediaPlayer.isPlaying()) {
                    topB.setVisibility(View.VISIBLE);
                    topY.setVisibility(View.GONE);
                    if (youTubePlayer != null && youTubePlayer.isPlaying()) {
                        youTubePlayer.pause();
                    }
                    mediaPlayer.start();
                    playBtn.setBackgroundResource(R.drawable.pause);
                    playCounted = true;
                } else {
                    playCounted = true;
                    mediaPlayer.pause();
                    playBtn.setBackgroundResource(R.drawable.play);
                }

                // Called on both play and pause: while playing it starts the once-a-second
                // refresh; after a pause it updates the bar once and posts nothing.
                primarySeekBarProgressUpdater();
            }
        });
        // The seek bar only displays progress; touches are swallowed
        progress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
    }

    /**
     * Sets the bar to the played percent and, while audio plays, reposts itself on handler every
     * 1000 ms; a pause or completion ends the chain at its next run.
     */
    private void primarySeekBarProgressUpdater() {
        Log.d("ttt", ((float) mediaPlayer.getCurrentPosition())
                + " " + mediaFileLengthInMilliseconds);
        // Float division keeps the fraction: position 45000 of 180000 ms gives 0.25, times 100,
        // cast to 25. While the length is still 0, 0/0 gives NaN, cast to 0, and any later
        // position gives Infinity, cast to Integer.MAX_VALUE.
        int playedPercent = (int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100);
        Log.d("progress", "progrees" + playedPercent);
        progress.setProgress(playedPercent);
        // At 100 the bar resets and playCounted clears, so the next play press sends the a_id 1
        // stats call again.
        if (playedPercent == 100) {
            progress.setProgress(0);
            playCounted = false;
        }
        if (mediaPlayer.isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    primarySeekBarProgressUpdater();
                }
            };
            // A new Runnable is posted on each tick; onDestroy drops all pending ones through
            // removeCallbacksAndMessages.
            handler.postDelayed(notification, 1000);
        }
    }
    /**
     * Builds a new ExoPlayer for the URL, attaches eventListener and prepares it; prepare starts
     * loading the media, but nothing here tells it to play.
     */
    private void prepareExoPlayerFromURL(String uri) {
        Uri mp3uri = Uri.parse(uri);
        // A new source replaces the player built for the previous one, so that one is released.
        if (exoPlayer != null) {
            exoPlayer.release();
        }

        TrackSelector trackSelector = new DefaultTrackSelector();

        LoadControl loadControl = new DefaultLoadControl();

        exoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);

        // The user agent is built from the context and the given label; the null argument means no
        // transfer listener is attached.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "exoplayer2example"), null);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // ExtractorMediaSource picks a container extractor from the default set, so a plain audio
        // file loads without a manifest; the two nulls leave out the event handler and listener.
        MediaSource mediaSource = new ExtractorMediaSource(mp3uri, dataSourceFactory, extractorsFactory, null, null);
        exoPlayer.addListener(eventListener);
        exoPlayer.prepare(mediaSource);
    }
    /**
     * Shared by every ExoPlayer this activity builds; only its state callback changes the screen.
     */
    private ExoPlayer.EventListener eventListener =
            new ExoPlayer.EventListener() {
                @Override
                public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
                    Log.i(TAG, "onTracksChanged");
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                    Log.i(TAG, "onLoadingChanged");
                }

                @Override
                public void onPlayerStateChanged(boolean whenReady, int state) {
                    Log.i(TAG, "onPlayerStateChanged: playWhenReady = " + whenReady + " playbackState = " + state);

                    switch (state) {
                        case ExoPlayer.STATE_READY:
                            // STATE_READY can be reached again after buffering, and each time the
                            // controls are shown and the length re-read.
                            if (isAudioAvailable) {
                                playBtn.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.VISIBLE);
                                loader.setVisibility(View.GONE);
                            }
                            // getDuration is a long in milliseconds; the int cast holds for tracks
                            // shorter than about 24.8 days.
                            mediaFileLengthInMilliseconds = (int) exoPlayer.getDuration();
                            break;
                        case ExoPlayer.STATE_BUFFERING:
                            Log.i(TAG, "Playback buffering!");
                            break;
                        case ExoPlayer.STATE_ENDED:
                            Log.i(TAG, "Playback ended!");

                            // Return to start position
                            exoPlayer.seekTo(0);

                            break;
                        case ExoPlayer.STATE_IDLE:
                            Log.i(TAG, "ExoPlayer idle!");
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    Log.i(TAG, "onPlaybackError: " + error.getMessage());
                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onSeekProcessed() {

                }

            };

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return super.onPreparePanel(featureId, view, menu);
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        // With isPlaying now false, the seek bar refresh chain stops at its next tick.
        Log.d("complete", "complete");
        // On completion the bar returns to 0, the button shows play again and playCounted clears,
        // so a replay sends the a_id 1 stats call again.
        progress.setProgress(0);
        playBtn.setBackgroundResource(R.drawable.play);
        playCounted = false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
        // percent is how much of the stream is buffered, 0 to 100, drawn as the secondary progress
        // behind the played part.
        progress.setSecondaryProgress(percent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Audio pauses whenever the activity leaves the foreground; nothing here resumes it, and
        // the button shows play again.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            playBtn.setBackgroundResource(R.drawable.play);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both players are released and the seek bar poll is dropped, as this screen is gone.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            playBtn.setBackgroundResource(R.drawable.play);
            // Paused before release; the handler callbacks removed above keep the seek bar refresh
            // from reaching the released player.
            mediaPlayer.release();
        }
        if (exoPlayer != null) {
            exoPlayer.release();
        }
    }

    private void showpDialog() {
        // isShowing is checked so a second reload does not show an already visible dialog.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        // isShowing is checked so the success and error paths never dismiss a dialog that is
        // already closed.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Posts a_id and the listing id to update_stats.php; the reply or error is only logged and
     * nothing on screen changes.
     */
    public void callService(final int a_id) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constants.BASEURL + "update_stats.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());

            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("a_id", String.valueOf(a_id));
                // The id is read from b when Volley builds the request body, not at the moment
                // callService is called.
                params.put("id", b.getString("id"));

                return params;
            }

        };

        try {
            // getHeaders can throw AuthFailureError, so this debug log sits in a try; the request
            // is queued either way.
            Log.d("request", strReq.getUrl() + " and "
                    + strReq.getHeaders().toString());
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Reloads the listing from index.php in the saved lng language and refreshes the views, then
     * swaps in a fresh MediaPlayer; the play button and seek bar stay hidden until a later
     * ExoPlayer STATE_READY.
     */
    public void callService(final Context context) {
        showpDialog();
        playBtn.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constants.BASEURL + "index.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            MainListModel m = new MainListModel();

                            JSONArray array = obj.getJSONArray("listing");

                            // Every entry writes into the same model, so when the array holds
                            // several entries only the last one's values reach the views.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject o = array.getJSONObject(i);
                                m.setmAID(o.getString("MAL_ID"));
                                m.setmATitle(o.getString("MALL_Title"));
                                m.setmAAudio(o.getString("MALL_Audio"));
                                m.setmAVideo(o.getString("MAL_Video"));
                                m.setmAImage(o.getString("MAL_Image"));
                                m.setmAPreviewPage(o
                                        .getString("MAL_Preview_Page"));
                                m.setmAPreviewAudio(o
                                        .getString("MAL_Preview_Audio"));
                                m.setmAStreet(o.getString("MALL_Street"));
                                m.setmAprovince(o.getString("MALL_Province"));
                                m.setmAtown(o.getString("MALL_Town"));
                                m.setmApostal(o.getString("MALL_PostalCode"));
                                m.setmADescription(o
                                        .getString("MALL_Description"));
                                m.setmAHImage(o.getString("MAL_H_Image"));
                                m.setmAlatlong(o.getString("MAL_Latitude"));

                            }

                            title.setText(m.getmATitle());
                            Picasso.get().load(m.getmAHImage()).fit()
                                    .centerCrop().into(bgTitle);
                            // MAL_Latitude alone decides whether the View Map link shows.
                            if (m.getmAlatlong().equals("")) {
                                view_map.setVisibility(View.GONE);
                            } else {
                                view_map.setVisibility(View.VISIBLE);
                            }
                            if (m.getmAAudio().equals("")) {
                                tv_audio.setVisibility(View.GONE);
                                playBtn.setVisibility(View.GONE);
                                progress.setVisibility(View.GONE);
                                loader.setVisibility(View.GONE);
                                isAudioAvailable = false;
                            } else {
                                // Stored so the next onWindowFocusChanged gives this URL to the
                                // replacement MediaPlayer and to a newly built ExoPlayer.
                                audio_path = m.getmAAudio();
                                tv_audio.setVisibility(View.VISIBLE);
                                loader.setVisibility(View.VISIBLE);
                                isAudioAvailable = true;
                            }
                            if (!m.getmAStreet().equals("")) {
                                street.setText(m.getmAStreet());
                                street.setVisibility(View.VISIBLE);
                            } else {
                                street.setVisibility(View.GONE);
                            }
                            String townText = "";
                            if (!m.getmAtown().equals("")) {
                                townText = m.getmAtown();
                            }
                            if (!m.getmAprovince().equals("")) {
                                townText = townText + ", " + m.getmAprovince();

                            }
                            if (!m.getmApostal().equals("")) {
                                townText = townText + ", " + m.getmApostal();

                            }
                            if (!townText.equals("")) {
                                town.setText(townText);
                                town.setVisibility(View.VISIBLE);
                            } else {
                                town.setVisibility(View.GONE);
                            }

                            if (!m.getmADescription().equals("")) {
                                description.setText(Html.fromHtml(m
                                        .getmADescription()));
                                description.setVisibility(View.VISIBLE);
                            } else {
                                description.setVisibility(View.GONE);
                            }
                            // A fresh MediaPlayer replaces the old one. The context is cast to
                            // both listener interfaces, so it must be an activity that implements
                            // them, as DetailsView does. The old one is released first.
                            mediaPlayer.release();
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer
                                    .setOnBufferingUpdateListener((MediaPlayer.OnBufferingUpdateListener) context);
                            mediaPlayer
                                    .setOnCompletionListener((MediaPlayer.OnCompletionListener) context);
                        } catch (JSONException e) {
                            // A malformed reply fails before any view is updated, so the old
                            // details stay, the play button and seek bar stay hidden, and the
                            // dialog below still closes.
                            e.printStackTrace();
                        }
                        // Runs after both success and JSON failure; the error listener closes the
                        // dialog when the request itself fails.
                        hidepDialog();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());

                hidepDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // language_id is the saved lng value, so the reload follows the toggle that was
                // just saved.
                params.put(
                        "language_id",
                        UtilityMethods.GetPreferencesString("lng",
                                getApplicationContext()));
                // l_id carries the same listing id that the stats calls send as id.
                params.put("l_id", b.getString("id"));

                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Null until onInitializationSuccess stores it, and stays null if initialization fails, so
     * every use checks it first.
     */
    YouTubePlayer youTubePlayer;

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        this.youTubePlayer = youTubePlayer;
        String video = b.getString("video");
        // The id is everything after the last "=": "watch?v=abc123" gives "abc123"; with no "=",
        // lastIndexOf returns -1, so the whole string is used.
        String youtubeId = video.substring(video.lastIndexOf("=") + 1, video.length());
        Log.d("yout", youtubeId + "s");
        youTubePlayer.setShowFullscreenButton(false);
        youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        // cueVideo loads the video without playing it; playback starts from the video button.
        youTubePlayer.cueVideo(youtubeId);
        youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
            @Override
            public void onLoading() {
                Log.d("abc", "onLoading");
            }

            @Override
            public void onLoaded(String s) {
                Log.d("abc", "onLoaded");
            }

            @Override
            public void onAdStarted() {

            }

            @Override
            public void onVideoStarted() {
                Log.d("abc", "onVideoStarted");
            }

            @Override
            public void onVideoEnded() {
                // When the video ends, the banner frame takes its place again.
                topY.setVisibility(View.GONE);
                topB.setVisibility(View.VISIBLE);
                Log.d("onended", "view");
            }

            @Override
            public void onError(YouTubePlayer.ErrorReason errorReason) {

            }
        });
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

    }

}
