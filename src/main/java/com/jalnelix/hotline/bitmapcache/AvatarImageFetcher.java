/*
 * The memory cache is sized in kilobytes. For example, a heap limit of 256 MB gives 32768 KB, and
 * a 100×100 ARGB_8888 bitmap of 40000 bytes counts as 39 KB. Each bitmap is written to a file
 * named by its key's hashCode, and a file that already exists is skipped. Every
 * getAvatarImageFetcher call builds a new instance with its own empty memory cache.
 */
package com.jalnelix.hotline.bitmapcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.jalnelix.hotline.utils.AppLog;
import com.jalnelix.hotline.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * The avatar bitmaps: an in-memory cache of an eighth of the heap, backed by the disk cache folder
 * "avatars". flushCache writes the bitmaps that are not on disk yet; closeCache flushes and then
 * empties the memory cache.
 */
public class AvatarImageFetcher {
    private final LruCache<String, Bitmap> mMemoryCache;
    private final File mDiskCacheDir;

    private AvatarImageFetcher(Context context) {
        // The budget is an eighth of the heap limit in KB, matching the KB units that sizeOf
        // returns.
        mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Integer division rounds down, so a bitmap under 1024 bytes counts as 0 KB.
                return bitmap.getByteCount() / 1024;
            }
        };
        mDiskCacheDir = FileUtils.getDiskCacheDir(context, "avatars");
    }

    /**
     * Each call returns a new instance, so the memory cache is not shared between callers.
     */
    public static AvatarImageFetcher getAvatarImageFetcher(Context context) {
        return new AvatarImageFetcher(context);
    }

    public void flushCache() {
        // A snapshot copy is iterated, so the live cache may change during the loop.
        for (Map.Entry<String, Bitmap> entry : mMemoryCache.snapshot().entrySet()) {
            mDiskCacheDir.mkdirs();
            // Two keys with the same hashCode share one file name, and only the first is written.
            File file = new File(mDiskCacheDir, String.valueOf(entry.getKey().hashCode()));
            // An existing file is never overwritten, so a newer bitmap under the same key does not
            // replace it on disk.
            if (file.exists()) {
                continue;
            }
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect.
                entry.getValue().compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } catch (IOException e) {
                // A failed write is logged and the loop moves on to the next entry.
                AppLog.e("avatar cache write failed", e);
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    AppLog.e("avatar cache close failed", e);
                }
            }
        }
    }

    public void closeCache() {
        // Flushing first keeps what is in memory on disk before the memory cache is emptied.
        flushCache();
        mMemoryCache.evictAll();
    }
}
