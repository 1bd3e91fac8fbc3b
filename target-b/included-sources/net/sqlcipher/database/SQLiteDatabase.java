// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (native library, Android-only
// .so files). Only the static members the app calls; the database itself is the framework's.
package net.sqlcipher.database;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Stand-in: the native SQLCipher library is not loaded, and passphrases are turned into bytes. */
public class SQLiteDatabase {

    private SQLiteDatabase() {
    }

    /** Nothing to load: the stand-in uses the framework SQLite that Android already has. */
    public static void loadLibs(Context context) {
    }

    /** The passphrase as UTF-8 bytes. */
    public static byte[] getBytes(char[] data) {
        ByteBuffer encoded = StandardCharsets.UTF_8.encode(CharBuffer.wrap(data));
        return Arrays.copyOfRange(encoded.array(), encoded.position(), encoded.limit());
    }
}
