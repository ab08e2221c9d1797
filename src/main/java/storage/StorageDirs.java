package storage;

import android.os.Environment;

import java.io.File;

/**
 * Folders under external storage that the app writes to.
 */
public class StorageDirs {
    /** Holds stickerimage.png, the sticker frame drawn for the last save. */
    public static final File stickerFolder = new File(Environment.getExternalStorageDirectory(), "VideoSticker/Sticker");
}
