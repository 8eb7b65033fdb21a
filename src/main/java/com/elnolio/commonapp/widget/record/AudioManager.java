package com.elnolio.commonapp.widget.record;

import android.media.MediaRecorder;

import java.io.File;
import java.util.UUID;

/**
 * Records the microphone into a new AAC file (.m4a) in the directory given to getInstance. One
 * instance at a time; callers clear mInstance to start over with another directory.
 */
public class AudioManager {

    public static AudioManager mInstance;

    private final String mDir;
    private MediaRecorder mRecorder;
    private String mCurrentFilePath;
    private AudioStageListener mListener;

    /** Told when the recorder has started. */
    public interface AudioStageListener {
        void wellPrepared();
    }

    private AudioManager(String dir) {
        mDir = dir;
    }

    public static synchronized AudioManager getInstance(String dir) {
        if (mInstance == null) {
            mInstance = new AudioManager(dir);
        }
        return mInstance;
    }

    public void setOnAudioStageListener(AudioStageListener listener) {
        mListener = listener;
    }

    /** Starts recording into a new file; wellPrepared follows once it runs. */
    public void prepareAudio() {
        try {
            File dir = new File(mDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, UUID.randomUUID() + ".m4a");
            mCurrentFilePath = file.getAbsolutePath();
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mCurrentFilePath);
            mRecorder.prepare();
            mRecorder.start();
            if (mListener != null) {
                mListener.wellPrepared();
            }
        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
    }

    /** Raw amplitude since the last call, 0 when not recording. */
    public int getVoiceAmplitude() {
        try {
            return mRecorder != null ? mRecorder.getMaxAmplitude() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Loudness as a level from 1 to maxLevel. */
    public int getVoiceLevel(int maxLevel) {
        return Math.min(maxLevel, maxLevel * getVoiceAmplitude() / 32768 + 1);
    }

    /** Stops recording and keeps the file. */
    public void release() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    public String getCurrentFilePath() {
        return mCurrentFilePath;
    }
}
