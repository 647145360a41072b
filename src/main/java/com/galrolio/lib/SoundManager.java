package com.galrolio.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Wraps a SoundPool; initSounds must be called before any other method.
 */
public class SoundManager
{
        private SoundPool mSoundPool;
        private HashMap<Integer, Integer> mSoundPoolMap;
        private AudioManager  mAudioManager;
        private Context mContext;

         public void initSounds(Context theContext) {
         mContext = theContext;
         // At most four streams play at once on the music stream.
         mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
         mSoundPoolMap = new HashMap<Integer, Integer>();
         mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
         }

         public void addSound(int Index,int SoundID)
         {
                 // Maps the caller's index to the SoundPool sample id returned by load.
                 mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));         
         }

         public void playSound(int index)
         {
                 // The raw stream volume is passed to play, which expects 0 to 1, so any level
                 // above 1 gets clamped.
                 float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);     

             mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);

         }
         public boolean isPlaying(int index) {
        	 return false;
        }
         public void resumeSound(int index) {
        	 // These take the index as a SoundPool stream id, not the key used by addSound.
        	 mSoundPool.resume(index);
         }
         public void pauseSound(int index) {
        	 mSoundPool.pause(index);
         }
         public void stopSound(int index) {
        	 mSoundPool.pause(index);
        	 mSoundPool.stop(index);
         }
         
         
         public void playLoopedSound(int index)
         {                
        	 float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);     

             // Loop count -1 repeats until the stream is stopped.
             mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f);

         }

        
}
