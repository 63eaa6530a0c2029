package com.tencent.tauth;

/** Stand-in for QQ Connect (com.tencent.tauth): a failed QQ call (none fail here). */
public class UiError {
}
