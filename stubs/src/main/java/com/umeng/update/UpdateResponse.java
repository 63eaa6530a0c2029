package com.umeng.update;

/** Stand-in for Umeng update (com.umeng.update): a newer version found by a check (never, here). */
public class UpdateResponse {
}
