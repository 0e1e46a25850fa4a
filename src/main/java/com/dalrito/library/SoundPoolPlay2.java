/*
 * Wraps a SoundPool so callers can play a loaded sample and get a completion callback after an
 * estimated duration. setReplayVoice plays a SoundObject's sample and records it in nowDoingList.
 * It then starts a thread that sleeps for a duration looked up by the object's codename, removes
 * the object, and calls the preloaded-completion listener. setPlay replays the last sample, waits
 * a fixed second, then calls the plain listener. Both callbacks run on those worker threads, not
 * on the caller's thread.
 */
package com.dalrito.library;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.dalrito.data.SoundObject;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SoundPoolPlay2 {
    private SoundPool soundPool;
    /**
     * Fixed one-second wait that setPlay uses before it reports completion.
     */
    private long voiceDuration = 1000l;
    /**
     * Sample ID last passed to setReplayVoice, which setPlay replays; it is 0 until setReplayVoice
     * has been called.
     */
    private int soundId = 0;
    private boolean isPlaying = false;
    private boolean loaded = false;

    private int channelSize = 1;
    /**
     * SoundObjects whose timer has not finished yet. It is a concurrent queue because timer
     * threads remove entries while stop() and isPlaying() read it from other threads.
     */
    private Queue<SoundObject> nowDoingList = new ConcurrentLinkedQueue<SoundObject>();

    private OnCompletionListener listener;
    public interface OnCompletionListener {
        void onCompletion();
    }
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.listener = listener;
    }

    private OnPreloadedCompletionListener listener2;
    public interface OnPreloadedCompletionListener {
        void onCompletion(SoundObject soundObject);
    }
    public void setOnPreloadedCompletionListener(OnPreloadedCompletionListener listener) {
        this.listener2 = listener;
    }

    public SoundPoolPlay2() {
        setCreate(1);
    }
    public SoundPoolPlay2(int channelSize) {
        setCreate(channelSize);
    }

    public void setCreate(int channelSize) {
        this.channelSize = channelSize;
        // channelSize is the number of streams this pool plays at once.
        soundPool = new SoundPool(channelSize, AudioManager.STREAM_MUSIC, 0);
    }

    public SoundPool getSoundPool() {
        if (soundPool == null)
            setCreate(1);
        return soundPool;
    }

    /**
     * Returns the sample ID that SoundPool.load assigns; play expects that ID, not the resource
     * ID. Loading is asynchronous, so playing right after this call may produce no sound.
     */
    public int setPreloaded(Context context, int RawId) {
        return soundPool.load(context, RawId, 1);
    }

    public void setReplayVoice(Context context, int RawId, final SoundObject soundObject) {
        // Single channel already busy: report completion instead of playing
        if (this.channelSize == 1 && nowDoingList.size() == channelSize) {
            if (listener2 != null) listener2.onCompletion(soundObject);
            return;
        }

        // play returns a stream ID, or 0 on failure, and that ID is stored on the object so stop()
        // can halt that exact stream.
        int soundPoolId = soundPool.play(RawId, 1, 1, 0, 0, 1.0f);
        soundObject.setNowPlaySoundPoolId(soundPoolId);
        this.soundId = RawId;

        nowDoingList.add(soundObject);

        // The wait comes from the codename table rather than from the clip itself, so the callback
        // fires after that fixed time whatever the real clip length is.
        final long replayDuration = getSpecifySoundDuration(context, soundObject);

        Runnable delayRePlay = delayRePlay(replayDuration, soundObject);
        isPlaying = true;
        // Each call starts its own thread, so several timers can run at once, and each one removes
        // only its own object.
        new Thread(delayRePlay).start();
    }


    private Runnable delayRePlay(final long replayDuration, final SoundObject soundObject) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt ends the wait early, and because the catch only prints the
                    // trace, completion is still reported.
                    Thread.sleep(replayDuration); // 真正撥放的音檔預估時間
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                loaded = false;
                isPlaying = false;
                // If stop() has already cleared the queue, remove finds nothing and the listener
                // below still fires.
                nowDoingList.remove(soundObject);
                if (listener2 != null) {
                    Log.w("20220519", soundObject.getLang_name() + " 播放完成");
                    listener2.onCompletion(soundObject);
                }
            }
        };
    }

    private Runnable delayPlay = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(voiceDuration); // 真正撥放的音檔預估時間
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            loaded = false;
            isPlaying = false;
            if(listener != null) {
                if(Variable.DEBUG_MODE) Log.d("SoundService", "soundPoolPlayer finish play");
                listener.onCompletion();
            }
        }
    };

    public void setPlay() {
        isPlaying = true;
        // The returned stream ID is discarded and nothing is queued, so stop() cannot halt this
        // playback.
        soundPool.play(soundId, 1, 1, 0, 0, 1.0f);
        // One shared Runnable is reused, and every call starts a new thread with it, so
        // overlapping calls each fire the listener.
        new Thread(delayPlay).start();
    }

    // Estimated playback length per sound codename
    private long getSpecifySoundDuration(Context context, SoundObject soundObject) {
        long duration = 1000l;
        // Example: S03 gives 9000 ms and prep gives 400 ms, while any codename not listed falls to
        // the 1000 ms default. The context argument is not used, and a null codename throws
        // NullPointerException at this switch.
        switch (soundObject.getSoundCodename()) {
            case S01_SODA:
                duration = 10000;
                break;

            case S01:
            case S03:
                duration = 9000;
                break;

            case S24:
                duration = 8000l;
                break;

            case S02:
            case S04:
                duration = 7000l;
                break;

            case S18:
            case S22:
            case S26:
                duration = 6000l;
                break;

            case S02_1:
            case S03_SODA:
            case S06:
            case S07:
            case S08:
            case S09:
            case S12:
            case S14:
            case S15:
            case S16_1:
            case S16:
            case S23:
            case S27:
            case S28:
                duration = 5000l;
                break;

            case S03_1:
            case S05:
            case S11:
            case S29:
            case S13:
            case S19:
            case S20:
                duration = 4000l;
                break;

            case S02_SODA:
            case S25:
            case Light02:
            case Light06:
                duration = 3000l;
                break;

            case S10_1:
            case S10:
            case S17:
            case Light01:
            case Light03:
            case Light04:
            case Light05:
            case Light07:
            case Light08:
            case Light09:
            case Light10:
                duration = 2000l;
                break;

            case prep:
                duration = 400l;
                break;

            default:
                duration = 1000l;
                break;
        }
        return duration;
    }

    //for respondence
    public boolean isPlaying() {
        // Returns true while any timed object is pending; otherwise it returns the flag that the
        // play calls set and the timers clear.
        return nowDoingList.size() > 0 ? true : isPlaying;
    }

    public void stop() {
        if (soundPool != null) {
            // 目標是有資料－> nowDoingList
            for (SoundObject soundObject : nowDoingList) {
                // Iterating the concurrent queue is weakly consistent, so a timer thread removing
                // an entry meanwhile throws no ConcurrentModificationException. The timer threads
                // keep running after this, so completion callbacks still arrive, and the isPlaying
                // flag is left unchanged.
                soundPool.stop(soundObject.getNowPlaySoundPoolId());
            }
            nowDoingList.clear();
        }
    }
    public void setPlayFinish() {
        loaded = false;
        isPlaying = false;
    }

    public void setRelease() {
        // getSoundPool recreates the pool only when the field is null, and this call does not
        // clear it, so the released pool stays in place.
        soundPool.release();
    }

    public void release() {
        // Only stops the tracked streams; the SoundPool itself stays allocated until setRelease.
        stop();
    }

}
