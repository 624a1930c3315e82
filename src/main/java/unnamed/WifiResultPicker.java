/*
 * Picks one Wi-Fi scan result from a list, or returns null when none is chosen.
 */
package unnamed;

import android.net.wifi.ScanResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface WifiResultPicker {
    @Nullable
    ScanResult pickBestResult(@NonNull List<ScanResult> results);
}
