/*
 * Checks TTsUtils's speech overloads under Robolectric. Each test starts a speak call and advances
 * the main looper so the shadow text-to-speech engine and shadow media player can move on. It then
 * checks how many utterances were spoken, whether the player is playing and whether the returned
 * future has completed. Counted overloads take a repeat count; the boolean overloads either speak
 * once or loop until shutdown.
 */
package me.carda.awesome_notifications.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class TTsUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TTsUtils tts;
    private ShadowTextToSpeech engine;
    private String audio;
    private File sound;

    @Before
    public void readyEngineAndSound() throws Exception {
        tts = new TTsUtils(app);
        // Relies on the TTsUtils constructor having made a TextToSpeech, since this takes the most
        // recent instance; reordering these two lines would pick the wrong engine.
        engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Reports a successful init by hand so TTsUtils treats the engine as ready before any
        // speak call.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        sound = File.createTempFile("ring", ".mp3");
        // The shadow player only loads data sources registered with media info; this gives the
        // bare path a 500 ms duration and no preparation delay, so one play ends within a 600 ms
        // idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(sound.getPath())), new ShadowMediaPlayer.MediaInfo(500, 0));
        // JSON with a uri key, the sound argument form the looping test passes.
        audio = "{\"uri\":\"" + sound.getPath() + "\"}";
    }

    /**
     * Moves the main looper's clock forward by millis and runs every task due by then; play(0)
     * runs only what is already due.
     */
    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void countedSpeechRepeatsThenCompletes() {
        CompletableFuture<Void> done = tts.speak("七点整", AudioAttributes.USAGE_ALARM, 3, 0.5f, 1f);
        play(0);
        assertTrue(done.isDone());
        // Three repeats give three utterances, all within play(0), so without a sound no repeat
        // waits on any delay.
        assertEquals(3, engine.getSpokenTextList().size());
        // Empty text gives a future that is already done, without any looper step.
        assertTrue(tts.speak("", AudioAttributes.USAGE_ALARM, 3, 0.5f, 1f).isDone());
    }

    @Test
    public void countedSpeechPlaysTheSoundAfterEachRepeat() {
        // Uri.fromFile gives a file URI, a different data source from the bare path registered in
        // setup, so it needs its own media info.
        Uri file = Uri.fromFile(sound);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, file), new ShadowMediaPlayer.MediaInfo(500, 0));
        // Two repeats with a sound: expected order is speech, sound, speech, sound, then
        // completion.
        CompletableFuture<Void> done = tts.speak("七点整", 1f, AudioAttributes.USAGE_ALARM, 2, 0.5f, 1f, app, "{\"uri\":\"" + file + "\"}");
        play(0);
        assertEquals(1, engine.getSpokenTextList().size());
        assertTrue(tts.mediaPlayer.isPlaying());
        // 600 ms is past the 500 ms sound, so its end has started the second utterance and the
        // second sound.
        play(600);
        assertEquals(2, engine.getSpokenTextList().size());
        assertTrue(tts.mediaPlayer.isPlaying());
        assertFalse(done.isDone());
        play(600);
        assertTrue(done.isDone());
    }

    @Test
    public void soundsThatCannotBePlayedLeaveTheSpeech() {
        Uri unreadable = Uri.parse(sound.getPath() + ".broken");
        // Makes setDataSource throw this IOException for the URI, so the sound cannot load.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, unreadable), new IOException("unreadable"));
        CompletableFuture<Void> done = tts.speak("七点整", 1f, AudioAttributes.USAGE_ALARM, 1, 0.5f, 1f, app, "{\"uri\":\"" + unreadable + "\"}");
        play(0);
        // A sound that fails to load must not stall the future: one repeat still completes.
        assertTrue(done.isDone());
        // A JSON object without uri means no sound, and speech alone completes.
        CompletableFuture<Void> speechOnly = tts.speak("七点整", 1f, AudioAttributes.USAGE_ALARM, 1, 0.5f, 1f, app, "{}");
        play(0);
        assertTrue(speechOnly.isDone());
    }

    @Test
    public void loopingSpeechWithoutSoundRepeatsOnDoneAndError() {
        CompletableFuture<Void> once = tts.speak("起床", 1f, AudioAttributes.USAGE_ALARM, 0.5f, 1f, false);
        play(0);
        assertTrue(once.isDone());
        CompletableFuture<Void> failed = tts.speak("起床", 1f, AudioAttributes.USAGE_ALARM, 0.5f, 1f, false);
        // An error for the utterance ends a single run just as a finished one does.
        engine.getUtteranceProgressListener().onError("once");
        assertTrue(failed.isDone());

        CompletableFuture<Void> loop = tts.speak("起床", 1f, AudioAttributes.USAGE_ALARM, 0.5f, 1f, true);
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Two main-looper tasks must already yield more than two utterances, so each finished
        // utterance re-speaks.
        shadowOf(Looper.getMainLooper()).runOneTask();
        int afterDone = engine.getSpokenTextList().size();
        assertTrue(afterDone > 2);
        // In loop mode an error re-speaks exactly once and leaves the future pending.
        engine.getUtteranceProgressListener().onError("loop");
        assertEquals(afterDone + 1, engine.getSpokenTextList().size());
        assertFalse(loop.isDone());
    }

    @Test
    public void loopingSpeechWithSoundAlternatesUntilShutdown() {
        CompletableFuture<Void> loop = tts.speak("起床", 1f, AudioAttributes.USAGE_ALARM, 0.5f, 1f, true, app, audio);
        play(0);
        // play(0) finishes the first speech and the sound has already started.
        assertTrue(tts.mediaPlayer.isPlaying());
        // 1100 ms covers two 500 ms sounds: speech, sound, speech, sound, speech gives three
        // utterances.
        play(1100);
        assertEquals(3, engine.getSpokenTextList().size());
        assertFalse(loop.isDone());

        // Shutdown must stop the engine and release the player, leaving it in the END state.
        tts.shutdown();
        assertTrue(engine.isShutdown());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tts.mediaPlayer).getState());
    }
}
