/*
 * Keeps files flat in one directory under the app's private files area and uses each key directly
 * as the file name. The constructor creates the directory and trims it once with cleanupSimple.
 * After that, exists, getFile and getInputStream look files up by key, store writes a stream to
 * one, and invalidate and clear delete them.
 */
package txke.engine;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NullDiskCache implements DiskCache {
        
        private static final String TAG = "NullDiskCache";
        private File mFilesCache;
        
        public NullDiskCache(Context context, final String dir, final String cacheName) 
        {
                // The path is filesDir/dir/cacheName; RemoteResRefresh passes "pic" and "cache".
                File dataDir = new File(context.getFilesDir()
                                .getAbsolutePath(), dir);
                
                File cachePath = new File(dataDir, cacheName);
                
                Log.i(TAG,cachePath.getAbsolutePath());
                
                createDirectory(cachePath);
                mFilesCache = cachePath;
                // Runs only here, after the directory exists, so the cache is trimmed once each
                // time an instance is created.
                cleanupSimple(); 
        }

        public boolean exists(String filename) 
        {
                File file = getFile(filename);
                return file.exists();
        }

                
        public File getFile(String hash) 
        {
                // The key is joined to the path unchanged, so it must be a valid single file name;
                // RemoteResRefresh passes hash strings.
                File file = new File(mFilesCache.toString() + File.separator + hash);
                return file;
        }

        public InputStream getInputStream(String filename) 
                throws IOException 
        {
                InputStream is = null;
                // Returns null rather than throwing when the file is absent, so callers must
                // check.
                if (exists(filename)) 
                {
                        is = new FileInputStream(getFile(filename));
                }
                return is;
        }

        /**
         * Overwrites any existing file of that name and leaves the caller's stream open. An
         * IOException is logged and not rethrown, so a caller cannot tell a failed store from a
         * good one.
         */
        public void store(String filename, InputStream is) 
        {
                InputStream in = null;
                OutputStream out = null;
                try 
                {
                        in = new BufferedInputStream(is);
                        out = new BufferedOutputStream(new FileOutputStream(getFile(filename)));
                        byte[] buffer = new byte[2048];
                        int sofar = 0;
                        int n = 0;
                        while ((n = in.read(buffer)) > 0) 
                        {
                                out.write(buffer, 0, n);
                                sofar += n;
                        }
                        // Closing flushes the buffered output; the code reaches it only when the
                        // copy finishes without error.
                        out.close();
                        Log.d(TAG, "store complete: " + filename);
                } 
                catch (IOException e) 
                {
                        Log.d(TAG, "store failed to store: " + filename, e);
                }
        }
        
        public void invalidate(String filename) 
        {
                File file = getFile(filename);
                file.delete();
        }

        /**
         * Does nothing; trimming happens only through cleanupSimple.
         */
        public void cleanup() 
        {
        }
        
        public void cleanupSimple() 
        {
                // list returns null if the directory is missing or unreadable, and its order is
                // not guaranteed, so which files get removed depends on that order rather than on
                // file age.
                String[] files = mFilesCache.list();
                
                if (files == null)
                        return;
                
                Log.d(TAG, "Found disk cache length to be: " + files.length);
                
                final int max = 100;
                final int deleteAmount = 50;
                
                // Trimming starts only above 100 files and removes at most 50, counting down from
                // the last listed entry while the index stays above 50: 120 files lose indices 119
                // to 70, leaving 70, and 101 files lose 100 to 51, leaving 51.
                if (files.length > max) 
                {                       
                        Log.d(TAG, "Disk cache found to : " + files);
                        int count = 0;
                        for (int i=files.length-1; 
                                                count < deleteAmount && i>max-deleteAmount; 
                                                        count++, i--) 
                        {       
                                File file = new File(mFilesCache, files[i]);
                                Log.d(TAG, "  deleting: " + file.getName());
                                file.delete();                  
                        }
                }
        }
        
        /**
         * Deletes every file in the cache directory but leaves the directory itself.
         */
        public void clear()
        {
                String[] files = mFilesCache.list();
                if (files != null) 
                {
                        for (int i=0;i<files.length;i++) 
                        {
                                File file = new File(mFilesCache, files[i]);
                                file.delete();
                        }
                }
        }
        
        private static final void createDirectory(File path) 
        {
                if (!path.exists())
                        path.mkdirs();
        }
        
}
