package com.umeng.socialize.bean;

/** Stand-in for the Umeng social SDK (com.umeng.socialize): the share state handed to a SnsPostListener. */
public class SocializeEntity {
}
