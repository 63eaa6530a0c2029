package com.umeng.socialize.media;

/** Stand-in for the Umeng social SDK (com.umeng.socialize): content shared to QZone. */
public class QZoneShareContent extends BaseShareContent {
}
