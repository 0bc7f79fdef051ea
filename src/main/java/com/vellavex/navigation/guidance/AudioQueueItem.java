/*
 * Holds a batch of prompt messages together with an audio format, a timestamp and the
 * PromptManager that owns it. The shorter constructors set the timestamp to 0. The owner-only
 * constructor starts with an empty message list and takes the format from the lowercased
 * audio.format build constant.
 */
package com.vellavex.navigation.guidance;

import com.vellavex.navigation.build.BuildConstants;
import com.vellavex.navigation.platform.audio.AudioFormat;

import java.util.Vector;

public final class AudioQueueItem
{
	final Vector<String> messages;
	final AudioFormat format;
	final long timestamp;
	final PromptManager owner;

	public AudioQueueItem(PromptManager owner, Vector messages, AudioFormat format, long timestamp)
	{
		this.owner = owner;
		// The caller's Vector is stored directly, so later changes to it show up in this item.
		this.messages = messages;
		this.format = format;
		this.timestamp = timestamp;
	}

	AudioQueueItem(PromptManager owner, Vector messages, AudioFormat format)
	{
		this.owner = owner;
		this.messages = messages;
		this.format = format;
		this.timestamp = 0;
	}

	AudioQueueItem(PromptManager owner)
	{
		this.owner = owner;
		this.messages = new Vector<String>();
		this.format = AudioFormat.fromString(BuildConstants.audioFormat.toLowerCase());
		this.timestamp = 0;
	}

	public final String toString()
	{
		return this.format + "-" + this.messages + "-" + this.timestamp;
	}
}
