/* Stand-in for the speech SDK's SpeechError: the error of a speech call (the stand-in never fails). */
package com.iflytek.cloud.speech;

public class SpeechError extends Exception {
}
