package com.lidroid.xutils.db.sqlite;

import android.database.DatabaseUtils;

/** Stand-in for xUtils 2 (com.lidroid.xutils): the WHERE part of a DbUtils query or delete, values written inline. */
public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().and(column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        sql.append(sql.length() > 0 ? " AND \"" : "\"").append(column).append('"');
        if (value == null) {
            sql.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
        } else if (value instanceof Boolean) {
            sql.append(' ').append(op).append((Boolean) value ? " 1" : " 0");
        } else {
            // Collections become one quoted string in this stub, unlike xUtils, which expands IN
            // and BETWEEN values into lists.
            sql.append(' ').append(op).append(' ').append(value instanceof Number ? value.toString() : DatabaseUtils.sqlEscapeString(value.toString()));
        }
        return this;
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
