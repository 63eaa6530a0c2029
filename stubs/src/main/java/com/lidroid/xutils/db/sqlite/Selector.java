package com.lidroid.xutils.db.sqlite;

/** Stand-in for xUtils 2 (com.lidroid.xutils): a DbUtils query; toString() is its WHERE and ORDER BY part. */
public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy = "";

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector and(String column, String op, Object value) {
        where.and(column, op, value);
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = " ORDER BY \"" + column + (desc ? "\" DESC" : "\"");
        return this;
    }

    @Override
    public String toString() {
        return (where == null ? "" : " WHERE " + where) + orderBy;
    }
}
