/*
 * Speaks navigation prompts and queued sentences through the iFlytek speech synthesizer, with one
 * instance shared through the static ttsManager. As an AMap navigation listener, it passes route,
 * arrival and deviation events and the engine's guidance text straight to playText. Text given to
 * readText is queued instead, and read plays one queued item at a time. The mReading flag blocks
 * read while an utterance is playing, and the synthesizer's onCompleted callback clears it and
 * pulls the next sentence. init logs in and configures a synthesizer, and playText also creates
 * one on demand if none exists yet.
 */
package com.dorvozo.freight.driver.map;

import android.content.Context;
import android.os.Bundle;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechSynthesizer;
import com.iflytek.cloud.speech.SpeechUser;
import com.iflytek.cloud.speech.SynthesizerListener;
import com.dorvozo.freight.driver.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class TTSController implements AMapNaviListener,SynthesizerListener {

	/**
	 * Created on the first getInstance call; later calls return this object and ignore their
	 * context argument.
	 */
	public static TTSController ttsManager;

	private Context mContext;
	private List<String> mSentences;
	/**
	 * Passed only to the login call in init; every callback is empty, so login results are not
	 * acted on.
	 */
	private SpeechListener listener=new SpeechListener() {

		@Override
		public void onEvent(int event, Bundle obj) {

		}

		@Override
		public void onData(byte[] data) {

		}

		@Override
		public void onCompleted(SpeechError error) {

		}
	};

	private SpeechSynthesizer mSpeechSynthesizer;

	TTSController(Context context) {
		this.mContext = context;
		mSentences = new ArrayList<String>();
	}

	/**
	 * The context from the first call is kept for the life of the shared instance.
	 */
	public static TTSController getInstance(Context context) {
		if (ttsManager == null) {
			ttsManager = new TTSController(context);
		}

		return ttsManager;
	}

	public void init() {
        SpeechUser.getUser().login(mContext, null, null, "appid="
				+ "YOUR_APP_ID", listener);
		mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(mContext);
		initSpeechSynthesizer();
	}

	@Override
	public void onArriveDestination() {

		String arrive = "到达目的地";

		playText(arrive);

	}

	@Override
	public void onArrivedWayPoint(int arg0) {

	}

	@Override
	public void onCalculateRouteFailure(int arg0) {
		String calculateFailue = "路径计算失败，请检查网络或输入参数";
		playText(calculateFailue);

	}

	@Override
	public void onCalculateRouteSuccess() {
		String calculateSuccess = "路径计算就绪";
		playText(calculateSuccess);
	}

	@Override
	public void onEndEmulatorNavi() {
		String endEmulatorNavi = "导航结束";
		playText(endEmulatorNavi);
	}

	/**
	 * Guidance text from the navigation engine is spoken as given, without going through the queue
	 * or the openVoice switch in read.
	 */
	@Override
	public void onGetNavigationText(int type, String text) {
		playText(text);

	}

	@Override
	public void onGpsOpenStatus(boolean arg0) {

	}

	@Override
	public void onInitNaviFailure() {

	}

	@Override
	public void onInitNaviSuccess() {

	}

	@Override
	public void onLocationChange(AMapNaviLocation arg0) {

	}

	@Override
	public void onNaviInfoUpdate(NaviInfo arg0) {

	}

	@Override
	@Deprecated
	public void onNaviInfoUpdated(AMapNaviInfo arg0) {

	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
		String reCalculateForTrafficJam = "前方路线拥堵，路线重新规划";
		playText(reCalculateForTrafficJam);

	}

	@Override
	public void onReCalculateRouteForYaw() {
		String reCalculateForYaw = "您已偏航";
		playText(reCalculateForYaw);

	}

	@Override
	public void onStartNavi(int arg0) {

	}

	@Override
	public void onTrafficStatusUpdate() {

	}
	/**
	 * Checked by playText; when it is false, the text is dropped rather than queued.
	 */
	boolean isfinish=true;
	private void playText(String playText) {
		if(isfinish) {
			if (null == mSpeechSynthesizer) {
				mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(mContext);
				initSpeechSynthesizer();
			}

			// Passing this as the listener sends the end of every utterance, whether queued or
			// not, to onCompleted, which advances the queue.
			mSpeechSynthesizer.startSpeaking(playText, this);

		}
	}

	/**
	 * Synchronized with read, so appending and the mReading check cannot interleave between
	 * callers; the sentence plays immediately only when nothing else is being read.
	 */
	public synchronized void readText(String text) {
		mSentences.add(text);
		read();

	}

	private boolean mReading = false;

	private void read() {

		// The check of mReading happens under the lock, so only one caller can pass it; the
		// queue is only drained while no sentence is playing, and each finished utterance
		// re-enters here through onCompleted.
		synchronized (this) {
			if (!mReading && mSentences.size() > 0) {
				String text = mSentences.get(0);
				// The sentence is removed before the voice switch is checked, so with voice turned
				// off it is discarded and mReading stays false for the next call.
				mSentences.remove(0);
				// 播放开关
				if(SpUtil.getBoolean("openVoice",true)){
					mReading = true;
					playText(text);
				}
			}

		}

	}

	/**
	 * Runs after every synthesizer creation, in init and in playText, so each new instance gets
	 * the same voice, speed, volume and pitch.
	 */
	private void initSpeechSynthesizer() {

		// 设置发音人
		mSpeechSynthesizer.setParameter("voice_name", "xiaoqi");
		// 设置语速
		mSpeechSynthesizer.setParameter("speed", "65");

		// 设置音量
		mSpeechSynthesizer.setParameter("volume", "50");

		// 设置语调
		mSpeechSynthesizer.setParameter("pitch", "50");

	}
	public void startSpeaking(){
		isfinish=true;
	}
	public void stopSpeaking(){
		// The synthesizer is null until init or the first playText creates it.
		if(mSpeechSynthesizer!=null)
		mSpeechSynthesizer.stopSpeaking();
	}
	@Override
	public void onBufferProgress(int progress, int current, int maxLength,
			String text) {
		
	}

	@Override
	public void onCompleted(SpeechError speechError) {
		// Cleared before read so its check passes, and the error argument is ignored, so a failed
		// utterance still lets the queue continue.
		mReading = false;
		read();
	}


	@Override
	public void onSpeakBegin() {

	}

	@Override
	public void onSpeakPaused() {

	}

	@Override
	public void onSpeakProgress(int progress, int current, int maxLength) {

	}

	@Override
	public void onSpeakResumed() {

	}
}
