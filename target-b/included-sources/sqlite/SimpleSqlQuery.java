package sqlite;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * A simple SqlQuery that takes a query and bind args.
 */
public final class SimpleSqlQuery implements SupportSQLiteQuery {
    /**
     * Returned unchanged by getSql.
     */
    private final String sql;
    /**
     * May be null, which means no bind arguments.
     */
    private final Object[] args;

    public SimpleSqlQuery(String query) {
        this(query, null);
    }

    public SimpleSqlQuery(String query, Object[] args) {
        this.sql = query;
        this.args = args;
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindTo(SupportSQLiteProgram statement) {
        bindArgs(statement, args);
    }

    @Override
    public int getArgCount() {
        // Null args counts as zero, which matches bindArgs binding nothing.
        return args == null ? 0 : args.length;
    }

    /**
     * Binds each argument at its 1-based index.
     *
     * @param statement The statement to bind the args
     * @param args      The list of bind arguments
     */
    public static void bindArgs(SupportSQLiteProgram statement, Object[] args) {
        if (args == null) {
            return;
        }

        // SQLite parameters are 1-based, so args[0] binds to index 1 and args[2] to index 3.
        for (int i = 0, limit = args.length; i < limit; ++i) {
            final Object arg = args[i];
            bindArg(statement, i + 1, arg);
        }
    }

    private static void bindArg(SupportSQLiteProgram statement, int i,
                                Object arg) {
        if (arg == null) {
            statement.bindNull(i);
        } else if (arg instanceof byte[]) {
            statement.bindBlob(i, (byte[]) arg);
        } else if (arg instanceof Float) {
            // Float is widened to double, since the statement only binds doubles.
            statement.bindDouble(i, (Float) arg);
        } else if (arg instanceof Double) {
            statement.bindDouble(i, (Double) arg);
        } else if (arg instanceof Long) {
            statement.bindLong(i, (Long) arg);
        } else if (arg instanceof Integer) {
            // Integer, Short and Byte are widened to long. A Long keeps its full range.
            statement.bindLong(i, (Integer) arg);
        } else if (arg instanceof Short) {
            statement.bindLong(i, (Short) arg);
        } else if (arg instanceof Byte) {
            statement.bindLong(i, (Byte) arg);
        } else if (arg instanceof String) {
            statement.bindString(i, (String) arg);
        } else if (arg instanceof Boolean) {
            // Booleans are bound as 1 or 0
            boolean bool = (Boolean) arg;
            statement.bindLong(i, bool ? 1 : 0);
        } else {
            // Any other type, for example Character or a List, is rejected rather than bound
            // through toString.
            throw new IllegalArgumentException("Cannot bind " + arg + " at index " + i
                    + " Supported types: null, byte[], float, double, long, int, short, byte,"
                    + " string");
        }
    }
}
