package com.umeng.socialize.media;

/** Stand-in for the Umeng social SDK (com.umeng.socialize): content shared to Sina. */
public class SinaShareContent extends BaseShareContent {
}
