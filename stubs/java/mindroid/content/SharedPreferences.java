// Stand-in for the Mindroid runtime's SharedPreferences, written from its callers: string values
// kept in a properties file, written when an editor commits.
package mindroid.content;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

public class SharedPreferences {

    private final File mFile;
    private final Properties mValues = new Properties();

    public SharedPreferences(File file) {
        mFile = file;
        if (file.exists()) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                mValues.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
    }

    public synchronized String getString(String key, String defValue) {
        return mValues.getProperty(key, defValue);
    }

    public Editor edit() {
        return new Editor();
    }

    public class Editor {
        private final Properties mChanges = new Properties();

        public Editor putString(String key, String value) {
            // A null value throws NullPointerException in this stub, because Properties refuses
            // nulls, while the Android and Mindroid editors take a null value as removing the key.
            mChanges.setProperty(key, value);
            return this;
        }

        public boolean commit() {
            synchronized (SharedPreferences.this) {
                mValues.putAll(mChanges);
                mFile.getAbsoluteFile().getParentFile().mkdirs();
                try (OutputStream out = Files.newOutputStream(mFile.toPath())) {
                    mValues.store(out, null);
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }
        }
    }
}
