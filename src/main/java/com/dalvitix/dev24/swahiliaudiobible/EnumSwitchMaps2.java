/*
 * Holds four static int tables, indexed by enum ordinal, that turn a constant into a small case
 * number from 1 up to n in the order listed. Slots for constants that are not listed keep the
 * default 0, which matches no numbered case. The tables are filled once, in the static
 * initializer, when the class is first used.
 */
package com.dalvitix.dev24.swahiliaudiobible;

// Ordinal lookup tables for switches over the player's enums
final class EnumSwitchMaps2
{

    /**
     * Sized and indexed by PlaylistMode, despite its name: SEQUENTIAL maps to 1 and SHUFFLE to 2.
     */
    static final int $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackOrder[] = new int[PlaylistMode.values().length];
    /**
     * These three finals have no initializer, so the static block must assign each one exactly
     * once.
     */
    static final int $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaylistError[];
    static final int $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState[];
    static final int $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode[];

    static
    {
        // Each slot is set in its own try, so a constant that is missing at run time
        // (NoSuchFieldError) leaves only that slot at 0 and the rest still get filled.
        try
        {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) { }
        try
        {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex) { }
        // Indexed by PlaylistStatus: ERROR_SAVING is 1, ERROR_LOADING 2 and ERROR_EXPANDING 3.
        // Every other status stays 0.
        $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaylistError = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) { }
        try
        {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex) { }
        try
        {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex) { }
        // Preparing is 1, Stopped 2, Playing 3 and Paused 4. If Paused had ordinal 3, for example,
        // table[3] would hold 4.
        $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) { }
        try
        {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex) { }
        try
        {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex) { }
        try
        {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError ex) { }
        // OFF is 1, ONE_TRACK 2 and ALL_TRACKS 3. Each array is sized by values().length, so any
        // ordinal of that enum is a valid index.
        $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) { }
        try
        {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex) { }
        try
        {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex) { }
    }
}
