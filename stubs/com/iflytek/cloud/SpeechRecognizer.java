/*
 * Stand-in for the iFlytek speech recognizer: it hands the work on to Android's
 * android.speech.SpeechRecognizer.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

public final class SpeechRecognizer {
    private final Context context;
    private final android.speech.SpeechRecognizer recognizer;

    private SpeechRecognizer(Context context) {
        this.context = context;
        recognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(context);
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer(context);
        // This stub always reports SUCCESS, before createRecognizer returns, where the iFlytek SDK
        // can report a failing code from start-up.
        if (listener != null) listener.onInit(ErrorCode.SUCCESS);
        return recognizer;
    }

    /** Starts listening in Chinese; answers ErrorCode.SUCCESS, or why it could not start. */
    public int startListening(RecognizerListener listener) {
        if (!android.speech.SpeechRecognizer.isRecognitionAvailable(context)) {
            return ErrorCode.ERROR_ENGINE_NOT_SUPPORTED;
        }
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                deliver(results, true);
            }

            @Override
            public void onPartialResults(Bundle results) {
                deliver(results, false);
            }

            private void deliver(Bundle results, boolean isLast) {
                ArrayList<String> texts = results.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
                listener.onResult(texts == null || texts.isEmpty() ? "" : texts.get(0), isLast);
            }

            @Override
            public void onError(int error) {
                listener.onError(error);
            }

            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        recognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN")
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true));
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        recognizer.stopListening();
    }

    public void cancel() {
        recognizer.cancel();
    }

    public void destroy() {
        recognizer.destroy();
    }
}
