/*
 * An empty subclass of the Getui PushService, giving the app its own service class.
 */
package com.brarelix.novel;

import com.igexin.sdk.PushService;

public class MyPushService extends PushService {
}
