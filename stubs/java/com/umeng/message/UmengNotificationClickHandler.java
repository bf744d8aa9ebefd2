package com.umeng.message;

/**
 * Stand-in for the Umeng push SDK's notification click handler, which can't be had here. No push
 * server exists, so no notification ever arrives and the app's default handler has nothing to do.
 */
public class UmengNotificationClickHandler {
}
