/*
 * Lookup tables that turn the ordinal of a PlaylistMode, PlaylistStatus, PlaybackState or
 * RepeatMode constant into a fixed case number starting at 1, so code can branch on these enums
 * without depending on their declaration order. Each table is sized to its enum's values().length
 * and filled once in the static initializer. Any constant that is not listed keeps the default
 * value 0.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class EnumSwitchMaps3 {

    /**
     * The ShuffleMode-named table is indexed by PlaylistMode ordinals: SEQUENTIAL gives 1 and
     * SHUFFLE gives 2.
     */
    static final int $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$ShuffleMode[] = new int[PlaylistMode.values().length];
    static final int $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$StorageError[];
    static final int $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState[];
    static final int $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode[];

    /**
     * Every store sits in its own try block that catches NoSuchFieldError, so if a constant is
     * missing at run time, its slot stays 0 and the remaining entries are still filled.
     */
    static 
    {
        try
        {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$StorageError = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        // Example: PlaybackState.Playing always reads 3 here, whatever its ordinal; a lookup that
        // returns 0 means a constant without a case.
        $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) { }
        // RepeatMode cases follow the order OFF, ONE_TRACK, ALL_TRACKS, numbered 1 to 3.
        $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
    }
}
