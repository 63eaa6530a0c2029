package com.lidroid.xutils.exception;

/** Stand-in for xUtils 2 (com.lidroid.xutils): a failed database operation. */
public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}
