/*
 * Speaks a text through an Android TextToSpeech engine, either a set number of times or in an
 * endless loop, and can play a sound through a shared MediaPlayer after each utterance. The
 * constructor starts engine setup asynchronously, and its callback raises isSuccess, which every
 * speak variant checks before speaking; if it is still false, initializeAndWaitAndSpeak polls
 * until it turns true. Each variant installs an UtteranceProgressListener whose onDone and onError
 * start the next repetition, play the sound first when there is one, or complete the returned
 * future. The sound variants read a "uri" from a JSON string and fall back to the default alarm or
 * notification tone when uriExists rejects it. shutdown releases both the player and the engine.
 */
package me.carda.awesome_notifications.core.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.carda.awesome_notifications.core.models.DateDeserializer;
import me.carda.awesome_notifications.core.models.DateTypeAdapter;

public class TTsUtils {
    /**
     * Used here only to parse the audio JSON string into a Map in the sound-playing speak
     * variants.
     */
    public Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateDeserializer("yyyy-MM-dd'T'HH:mm:ss.SSS"))
            .registerTypeAdapter(Date.class, new DateTypeAdapter())
            .create();
    private final TextToSpeech textToSpeech;
    /**
     * Written by the engine's init callback and read by every speak call and by the polling
     * runnable; it stays false when init reports anything other than SUCCESS.
     */
    private boolean isSuccess = false;
    /**
     * One player is shared by every sound played by this instance; playAlarmSoundOrSpeak resets it
     * before each use, and shutdown releases it.
     */
    final MediaPlayer mediaPlayer = new MediaPlayer();

    public TTsUtils(Context context){
        // Engine setup is asynchronous and the named engine package is requested, so the engine
        // cannot speak yet when the constructor returns; speak calls made before onInit go through
        // the polling path.
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    isSuccess = true;
                    // The language is set only after a successful init, to the device's default
                    // locale at that moment.
                    textToSpeech.setLanguage(Locale.getDefault());
                }
            }
        },"com.google.android.tts");
    }



    /**
     * Only these four prefixes count as a URI, and the check is case-sensitive; a bare path such
     * as "/sdcard/a.mp3" returns false, and uriExists then treats it as a file path.
     */
    private boolean isUri(String s) {
        return s.startsWith("http://") || s.startsWith("https://") || s.startsWith("file://") || s.startsWith("content://");
    }

    /**
     * For a content URI, returns true only when the resolver returns a row whose DATA column names
     * an existing file. A null cursor or an empty result gives false. The cursor is closed on every
     * path that opens it. A file URI is checked on the file system, and an http one is left to the
     * player.
     */
    private boolean uriExists(Context context, Uri uri) {
        if (uri == null) return false;

        if (isUri(uri.toString())) {
            if (!uri.toString().startsWith("content://")) {
                return !uri.toString().startsWith("file://") || new File(uri.getPath()).exists();
            }
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String filePath = cursor.getString(0);
                    File file = new File(filePath);
                    if(file.exists()){
                        cursor.close();
                        return true;
                    }
                    cursor.close();
                    return false;
                }
                cursor.close();
            }
            return false;
        } else {
            // A string with no recognised scheme is parsed as a path, so
            // Uri.parse("/sdcard/a.mp3").getPath() is checked directly on the file system.
            File file = new File(uri.getPath());
            return file.exists();
        }
    }

    /**
     * Speaks text timeNumber times in a row. The utterance id carries the count of repeats still
     * left: the first id is timeNumber-1, and each onDone speaks again with that number minus one
     * until it reaches 0. For example, timeNumber 3 gives ids "2", "1", "0", which is three
     * utterances, and then the future completes. timeNumber needs to be at least 1 for the count
     * to reach 0.
     */
    public  CompletableFuture<Void> speak(String text,int audioUsage,int timeNumber,float rate,float pitch){
        CompletableFuture<Void> future = new CompletableFuture<>();
        // The incoming rate is doubled before it reaches the engine, where 1.0 is normal speed, so
        // a rate of 0.5 plays at normal speed and 1.0 at double speed.
        float speechRate = rate*2;
        if(textToSpeech !=null && text != null && !text.isEmpty()){
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(audioUsage)
                    .build();
            final Bundle params = new Bundle();
            params.putString(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(audioAttributes.getUsage()));
            // The starting id is also put in the bundle; each later speak call passes its own id
            // explicitly as the last argument.
            params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(timeNumber-1));
            textToSpeech.setAudioAttributes(audioAttributes);
            textToSpeech.setSpeechRate(speechRate);
            // A pitch outside 0.5 to 2 is ignored, and the engine keeps whatever pitch an earlier
            // call set, because the engine instance is shared.
            if(pitch >= 0.5 && pitch <= 2){
                textToSpeech.setPitch(pitch);
            }
            final UtteranceProgressListener listener = new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    // The id is parsed back to find how many repeats remain, which only works
                    // because every id this listener sees was made with String.valueOf of an int.
                    int currentTimeNumber = Integer.parseInt(utteranceId);
                    if (currentTimeNumber != 0) {
                        int newTimeNumber = currentTimeNumber - 1;
                        // QUEUE_FLUSH drops anything still queued, so only the next repetition is
                        // pending.
                        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params, String.valueOf(newTimeNumber));
                        Log.i("AlarmWindowService:", "timeNumber完成播放语音");
                    } else {
                        future.complete(null);
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    // An error ends the sequence at once; the repetitions still left are not
                    // spoken.
                    future.complete(null);
                }
            };
            // The engine is already initialised, so it speaks immediately. The listener is set on
            // the shared engine, which replaces any listener from an earlier call, so only the
            // most recent call's future advances.
            if(isSuccess){
                textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params, String.valueOf(timeNumber-1));
                Log.i("AlarmWindowService:", "timeNumber开始播放语音");
                textToSpeech.setOnUtteranceProgressListener(listener);
            }else{
                // The engine is not ready yet, so speaking and listener registration are deferred
                // to the polling loop with the same starting id.
                initializeAndWaitAndSpeak(text, params, String.valueOf(timeNumber-1), listener);
            }
        }else{
            // Null or empty text completes the future immediately without speaking.
            future.complete(null);
        }
        return future;
    }

    /**
     * Like the counted variant above, but after each utterance a sound is played before the next
     * utterance starts, and the last sound is played before completion. With timeNumber 2 the
     * order is speech "1", sound, speech "0", sound, then completion, so the sound plays
     * timeNumber times. volume goes to both the engine and the player, so it follows their 0.0 to
     * 1.0 scale.
     */
    public  CompletableFuture<Void> speak(String text,float volume,int audioUsage,int timeNumber,float rate,float pitch,Context context, String audio){
        // A null or empty audio string makes Gson return null, which the next check treats as
        // speech only.
        Map<String, Object> dataMap = gson.fromJson(audio, Map.class);
        Uri defaultSoundUri = null;
        // No JSON, or a missing, non-text or empty "uri", means speech only with no sound.
        if (dataMap == null || !(dataMap.get("uri") instanceof String) || Objects.equals(dataMap.get("uri"), "")){
            defaultSoundUri = null;
        }else{
            // If the given URI fails uriExists, the device's default alarm tone is used for alarm
            // usage, and the default notification tone for any other usage. That default can
            // itself be null, in which case playAlarmSoundOrSpeak completes without playing.
            defaultSoundUri = Uri.parse((String) dataMap.get("uri"));
            if(!uriExists(context, defaultSoundUri)){
                if(audioUsage == AudioAttributes.USAGE_ALARM) {
                    defaultSoundUri= RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
                }else{
                    defaultSoundUri= RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
        }
        CompletableFuture<Void> future = new CompletableFuture<>();
        float speechRate = rate*2;
        if(textToSpeech !=null && text != null && !text.isEmpty()){
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(audioUsage)
                    .build();
            final Bundle params = new Bundle();
            params.putString(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(audioAttributes.getUsage()));
            params.putString(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(volume));
            params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(timeNumber-1));
            textToSpeech.setAudioAttributes(audioAttributes);
            textToSpeech.setSpeechRate(speechRate);
            if(pitch >= 0.5 && pitch <= 2){
                textToSpeech.setPitch(pitch);
            }
            // An effectively final copy is needed so the anonymous listener can capture the URI
            // chosen above.
            Uri finalDefaultSoundUri = defaultSoundUri;
            final UtteranceProgressListener listener = new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    int currentTimeNumber = Integer.parseInt(utteranceId);
                    if (currentTimeNumber != 0) {
                        int newTimeNumber = currentTimeNumber - 1;
                        // The next utterance is queued only from thenRun, after the sound finishes
                        // or is skipped, so speech and sound never overlap.
                        playAlarmSoundOrSpeak(context, finalDefaultSoundUri, mediaPlayer,volume,audioUsage).thenRun(new Runnable() {
                            @Override
                            public void run() {
                                textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params, String.valueOf(newTimeNumber));
                                Log.i("AlarmWindowService:", "timeNumber完成播放语音");
                            }
                        });

                    } else {
                        playAlarmSoundOrSpeak(context, finalDefaultSoundUri, mediaPlayer,volume,audioUsage).thenRun(new Runnable() {
                            @Override
                            public void run() {
                                future.complete(null);
                            }
                        });
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    // An error completes at once, with no sound and no further repetitions.
                    future.complete(null);
                }
            };
            if(isSuccess){
                textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params, String.valueOf(timeNumber-1));
                Log.i("AlarmWindowService:", "timeNumber开始播放语音");
                textToSpeech.setOnUtteranceProgressListener(listener);
            }else{
                initializeAndWaitAndSpeak(text, params, String.valueOf(timeNumber-1), listener);
            }
        }else{
            future.complete(null);
        }
        return future;

    }

    /**
     * Polls every 100 ms until isSuccess is true, then speaks and registers the listener in the
     * same order as the direct path. For example, if init finishes after 350 ms, the checks at
     * 100, 200 and 300 ms reschedule and the check at 400 ms speaks. new Handler() binds to the
     * calling thread's Looper, so the caller must be on a thread that has one, such as the main
     * thread.
     */
    private void initializeAndWaitAndSpeak(String text, Bundle params, String utteranceId,UtteranceProgressListener listener) {
        Handler handler = new Handler();
        final int delay = 100; // 每隔100毫秒检查一次
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params, utteranceId);
                    Log.i("AlarmWindowService:", "initializeAndWaitAndSpeak开始播放语音");
                    textToSpeech.setOnUtteranceProgressListener(listener);
                } else {
                    // Reposting the same runnable keeps the loop alive, with no limit on how many
                    // times it checks.
                    handler.postDelayed(this, delay);
                }
            }
        }, delay);
    }





    /**
     * Releases the engine and the player, so this instance cannot speak or play afterwards.
     */
    public void shutdown(){
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // The player is released even if it was idle, so any later sound playback on this instance
        // cannot use it.
        mediaPlayer.release();
        if (textToSpeech != null) {
            // Stopping before shutdown drops the current and queued utterances, which is what ends
            // the loops of the useLoop variants.
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }
    /**
     * With useLoop false, it speaks once and completes when that utterance finishes or fails. With
     * useLoop true, every finish or error starts the same text again. The future then never
     * completes, and repetition only ends when the engine is stopped.
     */
    public CompletableFuture<Void>  speak(String text ,float volume,int audioUsage,float rate,float pitch, boolean useLoop){
        CompletableFuture<Void> future = new CompletableFuture<>();
        float speechRate = rate*2;
        if(textToSpeech !=null && text != null && !text.isEmpty()){
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(audioUsage)
                    .build();
            final Bundle params = new Bundle();
            params.putString(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(audioAttributes.getUsage()));
            params.putString(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(volume));
            textToSpeech.setAudioAttributes(audioAttributes);
            textToSpeech.setSpeechRate(speechRate);
            if(pitch >= 0.5 && pitch <= 2){
                textToSpeech.setPitch(pitch);
            }
            // One random id is reused for every repetition of this call; the listener never reads
            // it, so it only labels the utterances.
            String uuid = UUID.randomUUID().toString();
            final UtteranceProgressListener listener = new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    // 播放开始时的回调
                }

                @Override
                public void onDone(String utteranceId) {
                    // 播放完成时的回调
                    if (useLoop) {
                        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params, uuid);
                        Log.i("AlarmWindowService:", "useLoop完成循环播放语音");
                    }else{
                        future.complete(null);
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    // 播放出错时的回调
                    if (useLoop) {
                        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params, uuid);
                        Log.i("AlarmWindowService:", "useLoop错误循环播放语音");
                    } else {
                        future.complete(null);
                    }
                }
            };
            if(isSuccess){
                textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params, uuid);
                Log.i("AlarmWindowService:", "useLoop开始播放语音");
                textToSpeech.setOnUtteranceProgressListener(listener);
            }else{
                initializeAndWaitAndSpeak(text, params, uuid, listener);
            }
        }else{
            future.complete(null);
        }
        return future;

    }

    /**
     * Plays defaultSoundUri once on the shared player and returns a future that completes when
     * playback ends. A null URI completes it at once, so callers can chain the next step either
     * way. The steps follow the MediaPlayer state order: reset to idle, set the source, volume and
     * attributes, then prepare and start. prepare is synchronous and blocks the calling thread
     * while the source loads. Only IOException is caught; any other exception from the player
     * reaches the caller.
     */
    private CompletableFuture<Void> playAlarmSoundOrSpeak(Context context, Uri defaultSoundUri,MediaPlayer mediaPlayer,float volume,int audioUsage) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        if (defaultSoundUri == null) {
            future.complete(null);
        }else {
            try {
                // reset returns the player to the idle state, so setDataSource is allowed even
                // right after an earlier sound finished.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(context, defaultSoundUri);
                mediaPlayer.setVolume(volume,volume);
                // The attributes are set before prepare, because the player applies them when it
                // is prepared.
                mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(audioUsage).build());
                mediaPlayer.prepare();
                mediaPlayer.start();
                Log.i("AlarmWindowService:", "开始播放铃声");
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // This is the only place a started sound completes the future, so a sound
                        // that never finishes leaves the caller's next step waiting.
                        future.complete(null);
                    }
                });
            } catch (IOException e) {
                // The sound is skipped, and the caller goes on to its next step.
                Log.e("AlarmWindowService", "播放铃声时发生异常: " + e.getMessage());
                future.complete(null);
            }
        }
        return future;
    }
    /**
     * Looping variant with a sound after each utterance: speech, sound, speech, sound, until the
     * engine is stopped. Without useLoop it plays speech, then the sound once, then completes, or
     * completes at once on an error. While looping, an error also plays the sound before the text
     * is retried.
     */
    public CompletableFuture<Void> speak(String text, float volume, int audioUsage, float rate, float pitch, boolean useLoop, Context context, String audio) {
        Map<String, Object> dataMap = gson.fromJson(audio, Map.class);
        Uri defaultSoundUri = null;
        // Same rule as the counted variant: missing, non-text or empty "uri" means no sound
        // between utterances.
        if (dataMap == null || !(dataMap.get("uri") instanceof String) || Objects.equals(dataMap.get("uri"), "")){
            defaultSoundUri = null;
        }else{
            defaultSoundUri = Uri.parse((String) dataMap.get("uri"));
            if(!uriExists(context, defaultSoundUri)){
                if(audioUsage == AudioAttributes.USAGE_ALARM) {
                    defaultSoundUri= RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
                }else{
                    defaultSoundUri= RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
        }
        CompletableFuture<Void> future = new CompletableFuture<>();
        float speechRate = rate * 2;
        if (textToSpeech != null && text != null && !text.isEmpty()) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(audioUsage)
                    .build();
            final Bundle params = new Bundle();
            params.putString(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(audioAttributes.getUsage()));
            params.putString(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(volume));
            textToSpeech.setAudioAttributes(audioAttributes);
            textToSpeech.setSpeechRate(speechRate);
            if (pitch >= 0.5 && pitch <= 2) {
                textToSpeech.setPitch(pitch);
            }
            // The id is the same for every repetition and is only used to label the utterance; the
            // listener ignores it.
            String uuid = UUID.randomUUID().toString();
            Uri finalDefaultSoundUri = defaultSoundUri;
            final UtteranceProgressListener listener = new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    // 播放开始时的回调
                }

                @Override
                public void onDone(String utteranceId) {
                    // 播放完成时的回调
                    if (useLoop) {
                        // The restart is chained after the sound, so the loop runs speech, sound,
                        // speech and so on for as long as the engine keeps reporting done.
                        playAlarmSoundOrSpeak(context, finalDefaultSoundUri,mediaPlayer,volume,audioUsage).thenRun(new Runnable() {
                            @Override
                            public void run() {
                                textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params, uuid);
                            }
                        });
                        // This log runs right after the sound is started, not after the next
                        // utterance begins, because thenRun only registers the follow-up step.
                        Log.i("AlarmWindowService:", "useLoop完成循环播放语音");
                    } else {
                        playAlarmSoundOrSpeak(context, finalDefaultSoundUri,mediaPlayer,volume,audioUsage).thenRun(new Runnable() {
                            @Override
                            public void run() {
                                future.complete(null);
                            }
                        });
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    // 播放出错时的回调
                    if (useLoop) {
                        // A failed utterance while looping still plays the sound, then tries the
                        // same text again.
                        playAlarmSoundOrSpeak(context, finalDefaultSoundUri,mediaPlayer,volume,audioUsage).thenRun(new Runnable() {
                            @Override
                            public void run() {
                                textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params, uuid);
                            }
                        });
                        Log.i("AlarmWindowService:", "useLoop错误循环播放语音");
                    } else {
                        // Without looping, an error completes at once and no sound is played.
                        future.complete(null);
                    }
                }
            };
            if (isSuccess) {
                textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params, uuid);
                Log.i("AlarmWindowService:", "useLoop开始播放语音");
                textToSpeech.setOnUtteranceProgressListener(listener);
            } else {
                initializeAndWaitAndSpeak(text, params, uuid, listener);
            }
        } else {
            future.complete(null);
        }
        return future;
    }



}
