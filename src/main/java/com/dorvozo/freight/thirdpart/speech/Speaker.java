/*
 * Speaks text aloud one sentence at a time through one shared speech synthesizer. readText creates
 * the synthesizer lazily, queues the text and starts reading if idle; the completion listener then
 * starts the next queued sentence, so sentences play in the order added. An exit broadcast stops
 * and destroys the synthesizer, drops the shared instance and unregisters its receiver.
 */
package com.dorvozo.freight.thirdpart.speech;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechSynthesizer;
import com.iflytek.cloud.speech.SynthesizerListener;

import java.util.ArrayList;
import java.util.List;

public class Speaker {
	private SpeechSynthesizer mTts;

	private Context mApplicationContext;
	private List<String> mSentences;
	private boolean mInited;
	private boolean mReading;
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Shared instance; the exit broadcast clears it, so the next getInstance builds a fresh
	 * Speaker.
	 */
	private static Speaker mSpeaker = null;

	public static Speaker getInstance(Context context) {
		if(mSpeaker == null) {
			synchronized(Speaker.class) {
				if(mSpeaker == null) {
					mSpeaker = new Speaker(context);
				}
			}
		}
		
		return mSpeaker;
	}
	
	private Speaker(Context context) {
		// The application context is kept rather than the caller's, so the singleton does not hold
		// on to an activity.
		mApplicationContext = context.getApplicationContext();
		mSentences = new ArrayList<String>();
		mInited = false;
		mReading = false;
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("com.dorvozo.action.exit_application")) {
					if(mTts != null) {
						mTts.stopSpeaking();
						mTts.destroy();
						mTts = null;
					}
					mSpeaker = null;
					mApplicationContext.unregisterReceiver(this);
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dorvozo.action.exit_application");
		mApplicationContext.registerReceiver(mBroadcastReceiver, intentFilter);
	}
	
	private void setTtsParam() {
		//设置发音人
		mTts.setParameter("voice_name", "xiaoyan");
		//设置合成语速
		mTts.setParameter("speed", "50");
		//设置合成音量
		mTts.setParameter("volume", "80");
	}
	
	private void init() {
		if(mTts == null) {
			synchronized (this) {
				if(mTts == null) {
					mTts = SpeechSynthesizer.createSynthesizer(mApplicationContext);
					// If creation returns null, mInited stays false and read never starts, so
					// queued text only accumulates.
					mInited = mTts != null;
				}
			}
		}
	}

	public void readText(String text) {
		init();
		mSentences.add(text);
		read();
	}
	
	private void read() {
		// Starts only when idle; while a sentence plays, new text waits in the queue until
		// onCompleted calls this again.
		if(mInited && !mReading && mSentences.size() > 0) {
			synchronized(this) {
				String sentence = mSentences.get(0);
				mSentences.remove(0);
				mReading = true;
				
				setTtsParam();
				mTts.startSpeaking(sentence, mSynListener);
			}	
		}
	}
	
	private SynthesizerListener mSynListener = new SynthesizerListener() {
		@Override
		public void onCompleted(SpeechError error) {
			// Clearing the flag before read lets the next queued sentence start; the queue
			// advances whether or not an error was reported.
			mReading = false;
			read();
		}

		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
		}
		public void onSpeakBegin() {}
		public void onSpeakPaused() {}
		public void onSpeakProgress(int percent, int beginPos, int endPos) {}
		public void onSpeakResumed() {}
	};
}
