/*
 * Decides whether a path names an audio file by matching its last extension, case-insensitively,
 * against a fixed set.
 */
package org.qtproject.qt5.android.multimedia;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells audio files from others by the file's extension.
 */
public class MediaFile {
    private static final Set<String> AUDIO_EXTENSIONS = new HashSet<String>(Arrays.asList(
            "mp3", "m4a", "aac", "wav", "amr", "awb", "ogg", "oga", "flac", "mid", "midi", "wma", "mka", "opus"));

    public static boolean isAudioFileType(String path) {
        int dot = path.lastIndexOf('.');
        // The text after the last dot is lowercased with the root locale so the match does not
        // depend on the device language; Song.MP3 gives mp3 and true, while a path with no dot
        // gives false.
        return dot >= 0 && AUDIO_EXTENSIONS.contains(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
