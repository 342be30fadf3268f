package com.Mileno.lagunatalterbaru2018dan2019;

/**
 * How the screens' player plays its tracks. This app has one kind: AudioService streams each
 * track (an asset, a remote file or a live stream) through its MediaPlayer.
 */
public enum PlayerType
{
	STREAM
}
