/*
 * Database operations the app relies on: saving a bundle into a table, storing and reading image
 * bytes by path, clearing the image cache, and checking or closing the connection.
 */
package net.wellenia.db;

import android.os.Bundle;

public abstract interface DbOperator {
    public abstract void close();
    public abstract int saveBundle(String tableName, Bundle bundle);
    public abstract boolean ifOpen();
    public abstract boolean saveImage(String pactName, String path, byte[] data);
    public abstract byte[] getImage(String path);
    public abstract void clearImageCache();
}
