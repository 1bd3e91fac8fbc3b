package sqlite;

import android.annotation.SuppressLint;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Stub helpers: {@code isSupported} always reports false and {@code execute} is unsupported.
 */
public final class SupportDatabaseStub {
    /**
     * Always false, whatever db is.
     */
    public static boolean isSupported(SupportSQLiteDatabase db) {
        return false;
    }

    /**
     * Always throws. Nothing is executed or bound.
     */
    public static void execute(SupportSQLiteDatabase db, String sql, @SuppressLint("ArrayReturn") Object[] args) {
        throw new UnsupportedOperationException();
    }
}
