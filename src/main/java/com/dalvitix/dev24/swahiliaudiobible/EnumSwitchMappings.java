/*
 * Lookup tables that turn enum constants into fixed case numbers for switch statements: each array
 * is indexed by a constant's ordinal and holds 1, 2, 3 and so on in the order listed, with 0 for
 * any constant not listed. Four tables cover PlaylistMode, PlaylistStatus, PlaybackState and
 * RepeatMode. All of them are filled once, in the static initializer, when the class loads.
 * Because the case numbers are set here and not taken from ordinals, reordering an enum's
 * constants changes only which slot holds a number, not the number itself.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class EnumSwitchMappings {
    /**
     * Sized from PlaylistMode.values(), so every constant has a slot. Only SEQUENTIAL and SHUFFLE
     * get nonzero numbers; for example, SHUFFLE maps to 2 whatever its ordinal.
     */
    static final int[] $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlayOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaylistError;
    static final int[] $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState;
    static final int[] $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode;

    static {
        // Each store sits in its own try, so if a constant is absent from the enum at run time,
        // NoSuchFieldError skips only that entry. Its slot stays 0 and the rest of the table and
        // the class still load.
        try {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // The later arrays are created inside the initializer, each sized from its enum's values()
        // just before its entries are filled.
        $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // PlaybackState cases run 1 to 4 for Preparing, Stopped, Playing and Paused.
        $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
