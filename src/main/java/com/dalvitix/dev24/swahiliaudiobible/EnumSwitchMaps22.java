/*
 * Provides four static lookup tables that map an enum constant's ordinal to a case number,
 * counting 1, 2, 3 and so on in the listed order. Unlisted constants keep 0 and so fall through
 * every numbered case. All tables are built in the static initializer on first use of the class.
 */
package com.dalvitix.dev24.swahiliaudiobible;

// Ordinal lookup tables for switches over the player's enums
final class EnumSwitchMaps22
{

    /**
     * Although it is named after PlaybackOrder, this table is built from PlaylistMode: SEQUENTIAL
     * becomes 1 and SHUFFLE becomes 2.
     */
    static final int $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackOrder[] = new int[PlaylistMode.values().length];
    /**
     * These three are blank finals, each given its one and only value inside the static block
     * below.
     */
    static final int $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaylistError[];
    static final int $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState[];
    static final int $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode[];

    static
    {
        // Wrapping each store in its own try means a NoSuchFieldError for one missing constant
        // leaves just that entry at 0 and does not stop the initializer.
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
        // The table has one slot per PlaylistStatus value. The three error statuses get 1, 2 and
        // 3, and all other statuses read 0.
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
        // Preparing becomes 1, Stopped 2, Playing 3 and Paused 4. For example, an ordinal of 2 for
        // Playing would put 3 in table[2].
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
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3. Sizing by values().length keeps every
        // ordinal of the enum in range.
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
