// Stand-in for the GeTui push SDK (com.igexin.sdk.message.GTCmdMessage, not served): the result of a
// command sent to the push server; the app uses only the type.
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {
}
