/*
 * Loads a document by filename, reusing an already parsed XML element from the shared file cache
 * when present, else reading the internal file.
 */
package ixbevik.svg;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.XmlReader;

import ixbevik.lib.MaFileCache;
import ixbevik.lib.simple.MsiLog;

public abstract class SoveryCached extends Sovery {
    @Override
    public void load(String filename) {
        if (MaFileCache.has(filename)){
            MsiLog.log("fromString:"+filename);
            long time = System.currentTimeMillis();
            // The cached value is cast to an XmlReader element, so any other type stored under
            // this filename throws ClassCastException.
            loadFromElement((XmlReader.Element) MaFileCache.get(filename));
            MsiLog.log("loadedIn:"+(System.currentTimeMillis() - time));
        } else {
            // Cache miss: hands an internal file handle to the file-handle overload.
            load(Gdx.files.internal(filename));
        }
    }
}
