/*
 * Wraps the device vibrator for the engine. One Vibrator is looked up when the class initializes
 * and is shared by the vibrator queries, makeEffect and Effect.play. Waveforms are built and
 * played only on API 26 and above. Below that, or with no vibrator, queries return false and
 * makeEffect returns null.
 */
package com.sylarix.engine;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;

public class Haptic {
    public static boolean hasVibrator() {
        if (vibrator != null) {

            return vibrator.hasVibrator();
        }
        return false;
    }

    public static void performHapticFeedback(final int feedbackConstant) {
        final EngineActivity activity = Engine.getActivity();
        if (activity != null) {
            final View view = activity.getGLView();

            // Both flags make the view give feedback even when haptics are turned off for this
            // view or system-wide.
            view.performHapticFeedback(feedbackConstant, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    public static boolean hasAmplitudeControl() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (vibrator != null) {

                return vibrator.hasAmplitudeControl();
            }
        }
        return false;
    }

    public static Effect makeEffect(long[] timings, int[] amplitudes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (vibrator != null) {
                // A repeat index of -1 plays the waveform once without looping. Timings and
                // amplitudes pair up by index.
                VibrationEffect vibrationEffect = VibrationEffect.createWaveform(timings, amplitudes, -1);
                if (vibrationEffect != null) {
                    return new Effect(vibrationEffect);
                }
            }
        }
        return null;
    }

    public static class Effect {
        final VibrationEffect vibrationEffect;

        public Effect(VibrationEffect vibrationEffect) {
            this.vibrationEffect = vibrationEffect;
        }

        public void play() {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Below API 26 play does nothing, and any exception from vibrate is logged and
                    // swallowed.
                    vibrator.vibrate(vibrationEffect);
                    return;
                }
            } catch (Exception e) {
                Logger.logWarning("[Haptic] Skip vibration " + e.toString());
            }
        }
    }

    private static Vibrator getVibrator() {
        try {
            // Any exception leaves the final shared field null for the class's lifetime.
            return (Vibrator) Engine.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        } catch (Exception e) {
            return null;
        }
    }

    final static Vibrator vibrator = getVibrator();

}
