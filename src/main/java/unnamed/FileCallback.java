/*
 * Receives saved files together with a scene id, and supplies a Context.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public interface FileCallback {
    void onFilesSaved(File[] files, String sceneId);
    Context getContext();
}
