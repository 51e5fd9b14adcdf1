/*
 * A push payload with public fields filled directly; typushid is the id that
 * TYPushManager.feedback reports back.
 */
package com.alritra.gamesdk.notify.model;

import java.io.Serializable;

/**
 * A push message's payload; it rides in intent extras, so it is Serializable.
 */
public class PushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public String typushid;
	public String packageName;
	public String alert;
	public String content;
}
