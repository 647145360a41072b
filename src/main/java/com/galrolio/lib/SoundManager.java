/*
 * Wraps a SoundPool so callers play short sounds by an index they choose themselves. initSounds
 * must run before any other method. addSound loads a resource under an index, and each play
 * records the stream it started for that index. Pause, resume and stop then act only on the most
 * recent stream of that index.
 */
package com.galrolio.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import java.util.HashMap;

public class SoundManager
{
        private SoundPool mSoundPool;
        private HashMap<Integer, Integer> mSoundPoolMap;
        private SparseIntArray mStreamIds;
        private AudioManager  mAudioManager;
        private Context mContext;

         public void initSounds(Context theContext) {
         mContext = theContext;
         // Up to four streams can play at once, on the music stream.
         mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
         mSoundPoolMap = new HashMap<Integer, Integer>();
         mStreamIds = new SparseIntArray();
         mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
         }

         public void addSound(int Index,int SoundID)
         {
                 // The map stores the sound id that SoundPool.load returns, and playing an index
                 // never added fails when that null id is unboxed.
                 mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));         
         }

         public void playSound(int index)
         {
                 float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);     

             // A loop value of 0 plays once, at priority 1 and normal rate.
             mStreamIds.put(index, mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f));

         }
         public boolean isPlaying(int index) {
        	 return false;
        }
         public void resumeSound(int index) {
        	 // These act on the stream that the last play of the index started.
        	 mSoundPool.resume(mStreamIds.get(index));
         }
         public void pauseSound(int index) {
        	 mSoundPool.pause(mStreamIds.get(index));
         }
         public void stopSound(int index) {
        	 mSoundPool.pause(mStreamIds.get(index));
        	 mSoundPool.stop(mStreamIds.get(index));
         }
         
         
         public void playLoopedSound(int index)
         {                
        	 float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);     

             // A loop value of -1 repeats until stopSound is called for this index.
             mStreamIds.put(index, mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f));

         }

        
}
