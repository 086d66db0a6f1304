/*
 * Holds lookup tables that map the ordinal of each constant of four enums to a small case number,
 * filled once when the class loads. Each array is sized to its enum's full constant count, and any
 * constant not listed keeps the value 0.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class EnumSwitchMaps23 {
   /**
    * For example, SHUFFLE's ordinal slot holds 2, so a lookup by SHUFFLE.ordinal() yields 2.
    */
   static final int[] playbackOrderMap = new int[PlaylistMode.values().length];
   static final int[] playlistErrorMap;
   static final int[] playbackStateMap;
   static final int[] repeatModeMap;

   static {
      // Each assignment sits in its own try block, so if one constant cannot be resolved at
      // runtime the NoSuchFieldError is swallowed. That slot stays 0 and the remaining entries
      // still get filled.
      try {
         playbackOrderMap[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         playbackOrderMap[PlaylistMode.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      playlistErrorMap = new int[PlaylistStatus.values().length];

      try {
         playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      playbackStateMap = new int[PlaybackState.values().length];

      try {
         playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      try {
         playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }

      repeatModeMap = new int[RepeatMode.values().length];

      try {
         repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

   }
}
