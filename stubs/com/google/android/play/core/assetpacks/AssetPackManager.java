// Stand-in for Play asset delivery (not served here): serves packs from the folder named by the
// system property assetpacks.dir, one subfolder per pack name holding assets/.
package com.google.android.play.core.assetpacks;

import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AssetPackManager {
    private final Set<AssetPackStateUpdateListener> listeners = new LinkedHashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    AssetPackManager() {
    }

    public synchronized void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public synchronized void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    public AssetPackLocation getPackLocation(String packName) {
        File assets = findPackAssets(packName);
        return assets == null ? null : new AssetPackLocation(assets.getPath());
    }

    public void fetch(List<String> packNames) {
        for (String packName : packNames) {
            File assets = findPackAssets(packName);
            if (assets == null) {
                notifyListeners(new AssetPackState(packName, AssetPackStatus.FAILED, AssetPackErrorCode.PACK_UNAVAILABLE, 0, 0));
            } else {
                long size = sizeOf(assets);
                notifyListeners(new AssetPackState(packName, AssetPackStatus.DOWNLOADING, AssetPackErrorCode.NO_ERROR, 0, size));
                notifyListeners(new AssetPackState(packName, AssetPackStatus.COMPLETED, AssetPackErrorCode.NO_ERROR, size, size));
            }
        }
    }

    private void notifyListeners(AssetPackState state) {
        handler.post(() -> {
            List<AssetPackStateUpdateListener> current;
            synchronized (this) {
                current = new ArrayList<>(listeners);
            }
            for (AssetPackStateUpdateListener listener : current) {
                listener.onStateUpdate(state);
            }
        });
    }

    private static File findPackAssets(String packName) {
        String root = System.getProperty("assetpacks.dir");
        File assets = new File(new File(String.valueOf(root), packName), "assets");
        return root != null && assets.isDirectory() ? assets : null;
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
