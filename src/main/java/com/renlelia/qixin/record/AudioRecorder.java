/*
 * Wraps one MediaRecorder per take, writing AMR narrowband audio from the microphone to a
 * timestamp-named .amr file in the voice send directory. Callers run prepareRecorder, then
 * startRecording, then stopRecording. stopRecording always releases the recorder, so the next take
 * needs prepareRecorder again, and the recording flag makes repeated start or stop calls do
 * nothing. Wall-clock start and stop times give the duration through isTooShort.
 */
package com.renlelia.qixin.record;

import android.media.MediaRecorder;

import com.renlelia.qixin.utils.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioRecorder
{
	public static final String TAG = AudioRecorder.class.getSimpleName();

	private MediaRecorder recorder;
	private String fileName;
	private String directory = StoragePaths.voiceSendDir;
	private long startTime;
	private long stopTime;
	/**
	 * Set only by isTooShort, so it should be read after that method has been called.
	 */
	public long duration;

	private boolean recording = false;

	public void prepareRecorder() {
		 File directoryFile = new File(directory);
	    if (!directoryFile.exists()) {
	        directoryFile.mkdir();
	    }
		// File names are timestamps to the second, so two takes prepared in the same second share
		// a path.
		fileName = generateFileName();
		recorder = new MediaRecorder();
		recorder.setOutputFile(directory + fileName + ".amr");
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	}
	
	private String generateFileName()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HHmmss");
		return dateFormat.format(new Date(System.currentTimeMillis()));
	}

	public void startRecording() {
		if (!recording) {
			try {
				recorder.prepare();
				recorder.start();
			} catch (RuntimeException e) {
				// A recorder that cannot start is released and the failure goes to the caller,
				// which tells the user; recording stays false.
				recorder.release();
				throw e;
			} catch (IOException e) {
				recorder.release();
				// An IOException from prepare releases the recorder and is rethrown unchecked, so
				// callers handle a single kind of failure.
				throw new IllegalStateException(e);
			}
			recording = true;
			startTime = System.currentTimeMillis();
		}
	}

	public void stopRecording()
	{
		if (recording) {
			try
			{
				// The stop time is taken before stop(), so it is recorded even when stop() throws.
				stopTime = System.currentTimeMillis();
				recorder.setOnErrorListener(null);
				recorder.setOnInfoListener(null);
				// stop() can throw when almost no audio was captured. The catches below cover
				// that, and finally still releases the recorder and clears recording.
				recorder.stop();
			} catch (IllegalStateException e)
			{
				e.printStackTrace();
			} catch (RuntimeException e)
			{
				e.printStackTrace();
			} finally
			{
				recorder.release();
				recording = false;
			}
		}
	}

	public void deleteRecordFile() {
		new File(directory + fileName + ".amr").delete();
	}

	public int getMaxAmplitude()
	{
		int maxAmp = 0;
		try
		{
			// Returns 0 outside a recording instead of querying the recorder.
			if (recording)
				maxAmp = recorder.getMaxAmplitude();

		} catch (RuntimeException e)
		{
			e.printStackTrace();
		}
		return maxAmp;
	}

	/**
	 * 是否太短，小于1s
	 */
	public boolean isTooShort()
	{
		// For example, a start of 10000 ms and a stop of 10800 ms give 800 ms, which counts as too
		// short.
		duration = stopTime - startTime;
		return duration < 1000;
	}
	
	public String getFilePath()
	{
		return directory + fileName + ".amr";
	}
}
